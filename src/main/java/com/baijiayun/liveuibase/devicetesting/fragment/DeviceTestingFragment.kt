/*
 * Runs a four-step device check (network, camera, speaker, microphone) by swapping one child
 * fragment at a time into a single container and updating a title, step icons, result icons and
 * connector lines around it. All state comes from an activity-scoped DeviceTestingViewModel: its
 * testStepChange value moves the flow forward, and its per-step boolean results set the enabled
 * state of the result icons. initView must run before initAction, and it always opens the network
 * step first. On a repeat check every earlier result is shown and every step icon is clickable.
 * Otherwise results stay hidden and each step is enabled only when the flow reaches it.
 */
package com.baijiayun.liveuibase.devicetesting.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.baijiayun.bjyutils.reactivex.RxUtils
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.devicetesting.DeviceTestingViewModel
import com.growingio.android.sdk.autoburry.VdsAgent

import io.reactivex.disposables.Disposable

class DeviceTestingFragment : Fragment() {

    /**
     * Assigned in onViewCreated before initView and initAction run, and both depend on it.
     */
    private lateinit var viewModel: DeviceTestingViewModel
    /**
     * Released in onPause, so anything held here ends when the fragment pauses.
     */
    private var disposableOfTime: Disposable? = null
    /**
     * Each child is created once and then reused, so a later replace puts back the same instance,
     * and the isVisible checks in the click listeners test that same object.
     */
    private val testNetFragment by lazy { DeviceTestingNetFragment() }
    private val testCameraFragment by lazy { DeviceTestingCameraFragment() }
    private val testSpeakerFragment by lazy { DeviceTestingSpeakerFragment() }
    private val testMicFragment by lazy { DeviceTestingMicFragment() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bjy_base_fragment_device_testing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the host activity rather than this fragment, so the instance and its stored
        // results outlive this fragment's view.
        viewModel = ViewModelProvider(requireActivity()).get(DeviceTestingViewModel::class.java)
        // initView ends by opening the network step, which needs the inflated view, so this call
        // belongs here and not in onCreateView.
        initView()
        initAction()
    }

    private fun initView() {
        // On a repeat check, show the previous results and let every step be opened directly
        if (viewModel.isRepeatCheck) {
            // isEnabled carries the stored pass/fail result, so the icon's enabled state, not its
            // visibility, tells the two apart.
            view!!.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_net_check_result_iv).apply {
                visibility = View.VISIBLE
                isEnabled = viewModel.netResult
            }
            view!!.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_camera_check_result_iv).apply {
                visibility = View.VISIBLE
                isEnabled = viewModel.cameraResult
            }
            view!!.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_speaker_check_result_iv).apply {
                visibility = View.VISIBLE
                isEnabled = viewModel.speakerResult
            }
            view!!.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_mic_check_result_iv).apply {
                visibility = View.VISIBLE
                isEnabled = viewModel.micResult
            }
            view!!.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_net_check_iv).apply {
                setOnClickListener {
                    VdsAgent.lambdaOnClick(it)
                    // Tapping the step already on screen does nothing, so the same fragment is
                    // never replaced with itself.
                    if (testNetFragment.isVisible) return@setOnClickListener
                    onTestNet()
                }
                isEnabled = true
            }
            view!!.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_camera_check_iv).apply {
                setOnClickListener {
                    VdsAgent.lambdaOnClick(it)
                    if (testCameraFragment.isVisible) return@setOnClickListener
                    onTestCamera()
                }
                isEnabled = true
            }
            view!!.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_speaker_check_iv).apply {
                setOnClickListener {
                    VdsAgent.lambdaOnClick(it)
                    if (testSpeakerFragment.isVisible) return@setOnClickListener
                    onTestSpeaker()}
                isEnabled = true
            }
            view!!.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_mic_check_iv).apply {
                setOnClickListener {
                    VdsAgent.lambdaOnClick(it)
                    if (testMicFragment.isVisible) return@setOnClickListener
                    onTestMic()
                }
                isEnabled = true
            }
            // All three connector lines take the main text colour at once, drawing the whole path
            // as already travelled.
            view!!.findViewById<View>(R.id.bjy_base_fragment_device_testing_line_1).apply {
                setBackgroundColor(ContextCompat.getColor(this@DeviceTestingFragment.context!!, R.color.bjy_base_device_testing_main_text_color))
            }
            view!!.findViewById<View>(R.id.bjy_base_fragment_device_testing_line_2).apply {
                setBackgroundColor(ContextCompat.getColor(this@DeviceTestingFragment.context!!, R.color.bjy_base_device_testing_main_text_color))
            }
            view!!.findViewById<View>(R.id.bjy_base_fragment_device_testing_line_3).apply {
                setBackgroundColor(ContextCompat.getColor(this@DeviceTestingFragment.context!!, R.color.bjy_base_device_testing_main_text_color))
            }
        } else {
            // INVISIBLE rather than GONE keeps each icon's layout space, so nothing shifts when
            // the step handlers later reveal them.
            view!!.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_net_check_result_iv).visibility = View.INVISIBLE
            view!!.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_camera_check_result_iv).visibility = View.INVISIBLE
            view!!.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_speaker_check_result_iv).visibility = View.INVISIBLE
            view!!.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_mic_check_result_iv).visibility = View.INVISIBLE
            // Step icons start disabled and get no click listener on a first run. Each onTestX
            // handler enables its own icon as the flow reaches it.
            view!!.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_net_check_iv).isEnabled = false
            view!!.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_camera_check_iv).isEnabled = false
            view!!.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_speaker_check_iv).isEnabled = false
            view!!.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_mic_check_iv).isEnabled = false
        }
        // Both branches start at the network step. Later steps are reached through testStepChange
        // or, on a repeat check, through the icon listeners.
        onTestNet()
    }

    private fun initAction() {
        // Maps each step value to its handler. Values not listed fall to the empty else branch and
        // change nothing, so the network step is entered only from initView or its icon.
        viewModel.testStepChange.observe(viewLifecycleOwner) {
            when (it) {
                DeviceTestingViewModel.TestStep.TestCamera -> onTestCamera()
                DeviceTestingViewModel.TestStep.TestSpeaker -> onTestSpeaker()
                DeviceTestingViewModel.TestStep.TestMic -> onTestMic()
                DeviceTestingViewModel.TestStep.TestEnd -> onTestEnd()
                else -> {
                }
            }
        }
    }

    /**
     * Shows the network child and enables its step icon. It reveals no earlier result, because no
     * step comes before it.
     */
    private fun onTestNet() {
        view!!.findViewById<TextView>(R.id.bjy_base_fragment_device_testing_title_tv).text = getText(R.string.bjy_base_device_testing_check_net)
        val transaction = childFragmentManager.beginTransaction()
        val replaced = transaction.replace(R.id.bjy_base_fragment_device_testing_container, testNetFragment)
        // VdsAgent is handed the same transaction and its replace result before the commit.
        VdsAgent.onFragmentTransactionReplace(transaction, R.id.bjy_base_fragment_device_testing_container, testNetFragment, replaced)
        // commit() only schedules the swap, so the new child appears after this method returns.
        replaced.commit()
        view!!.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_net_check_iv).isEnabled = true
    }

    /**
     * Each step handler first reveals the previous step's result and then shows its own child. For
     * example, moving to the camera step shows the network result icon with isEnabled = netResult,
     * then replaces the container with the camera child.
     */
    private fun onTestCamera() {
        view!!.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_net_check_result_iv).apply {
            this.visibility = View.VISIBLE
            isEnabled = viewModel.netResult
        }
        view!!.findViewById<TextView>(R.id.bjy_base_fragment_device_testing_title_tv).text = getText(R.string.bjy_base_device_testing_check_camera)
        val transaction = childFragmentManager.beginTransaction()
        val replaced = transaction.replace(R.id.bjy_base_fragment_device_testing_container, testCameraFragment)
        VdsAgent.onFragmentTransactionReplace(transaction, R.id.bjy_base_fragment_device_testing_container, testCameraFragment, replaced)
        replaced.commit()
        view!!.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_camera_check_iv).isEnabled = true
        // line_1 joins the network and camera steps and takes the main colour once the camera step
        // is reached. line_2 and line_3 follow in the next two handlers.
        view!!.findViewById<View>(R.id.bjy_base_fragment_device_testing_line_1).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bjy_base_device_testing_main_text_color))
    }

    /**
     * Reveals the camera result from cameraResult, then shows the speaker child and colours
     * line_2.
     */
    private fun onTestSpeaker() {
        view!!.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_camera_check_result_iv).apply {
            visibility = View.VISIBLE
            isEnabled = viewModel.cameraResult
        }
        view!!.findViewById<TextView>(R.id.bjy_base_fragment_device_testing_title_tv).text = getText(R.string.bjy_base_device_testing_check_speaker)
        val transaction = childFragmentManager.beginTransaction()
        val replaced = transaction.replace(R.id.bjy_base_fragment_device_testing_container, testSpeakerFragment)
        VdsAgent.onFragmentTransactionReplace(transaction, R.id.bjy_base_fragment_device_testing_container, testSpeakerFragment, replaced)
        replaced.commit()
        view!!.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_speaker_check_iv).isEnabled = true
        view!!.findViewById<View>(R.id.bjy_base_fragment_device_testing_line_2).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bjy_base_device_testing_main_text_color))
    }

    /**
     * Reveals the speaker result from speakerResult, then shows the microphone child and colours
     * line_3.
     */
    private fun onTestMic() {
        view!!.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_speaker_check_result_iv).apply {
            visibility = View.VISIBLE
            isEnabled = viewModel.speakerResult
        }
        view!!.findViewById<TextView>(R.id.bjy_base_fragment_device_testing_title_tv).text = getText(R.string.bjy_base_device_testing_check_mic)
        val transaction = childFragmentManager.beginTransaction()
        val replaced = transaction.replace(R.id.bjy_base_fragment_device_testing_container, testMicFragment)
        VdsAgent.onFragmentTransactionReplace(transaction, R.id.bjy_base_fragment_device_testing_container, testMicFragment, replaced)
        replaced.commit()
        view!!.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_mic_check_iv).isEnabled = true
        view!!.findViewById<View>(R.id.bjy_base_fragment_device_testing_line_3).setBackgroundColor(ContextCompat.getColor(context!!, R.color.bjy_base_device_testing_main_text_color))
    }

    /**
     * Only reveals the microphone result. The container keeps showing the microphone child, and
     * the title is left unchanged.
     */
    private fun onTestEnd() {
        view!!.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_mic_check_result_iv).apply {
            visibility = View.VISIBLE
            isEnabled = viewModel.micResult
        }
    }

    /**
     * VdsAgent is notified before super.onPause. The disposal after it ends anything held in
     * disposableOfTime whenever the fragment pauses, not only when it is destroyed.
     */
    override fun onPause() {
        VdsAgent.onFragmentPause(this)
        super.onPause()
        RxUtils.dispose(disposableOfTime)
    }

    /**
     * Reports hide and show changes to VdsAgent after the framework has handled them.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        VdsAgent.onFragmentHiddenChanged(this, hidden)
    }

    /**
     * Reports resume to VdsAgent after super.onResume, the reverse of the order used in onPause.
     */
    override fun onResume() {
        super.onResume()
        VdsAgent.onFragmentResume(this)
    }

    /**
     * Forwards the visibility hint to VdsAgent after the base class has recorded it.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser)
    }

}

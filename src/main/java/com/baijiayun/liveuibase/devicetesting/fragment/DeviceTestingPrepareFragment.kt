/*
 * Runs a readiness check for network, camera, speaker and microphone before device testing starts,
 * and lets the user retry, grant permissions or move on. onViewCreated takes the activity-scoped
 * DeviceTestingViewModel and calls initView, which resets the screen and, after a 200 ms timer,
 * calls checkPermission. That method fills deviceCheckResult at once and plays a one-second
 * progress animation; the animation's last frame calls showPermissionResult, which draws the four
 * results and picks what the positive button does. A permission request returns through
 * onRequestPermissionsResult, which updates the same list and draws the results again.
 */
package com.baijiayun.liveuibase.devicetesting.fragment

import android.Manifest
import android.animation.ValueAnimator
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.baijiayun.bjyutils.reactivex.RxUtils
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.devicetesting.DeviceTestingViewModel
import com.baijiayun.liveuibase.utils.NetworkUtils
import com.growingio.android.sdk.autoburry.VdsAgent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class DeviceTestingPrepareFragment : Fragment() {

    /**
     * Taken from the activity's ViewModelProvider, so every fragment of that activity asking for
     * this class gets the same instance, and setTestStep here is seen by them.
     */
    private lateinit var viewModel: DeviceTestingViewModel
    /**
     * The pending 200 ms start timer; it is disposed in onDestroyView so its callback cannot reach
     * requireView after the view is gone, where requireView would throw.
     */
    private var disposableOfTime: Disposable? = null
    private var valueAnimator: ValueAnimator? = null
    /**
     * Fixed order: 0 network, 1 camera, 2 speaker, 3 microphone. showPermissionResult and
     * onRequestPermissionsResult index it directly, so the order must not change. It holds exactly
     * four entries only after checkPermission has run.
     */
    private val deviceCheckResult = mutableListOf<Boolean>()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.bjy_base_fragment_device_testing_prepare, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(requireActivity()).get(DeviceTestingViewModel::class.java)
        initView()
    }

    /**
     * Puts the screen back in its "checking" state and starts a new check. The retry buttons also
     * call it, so it must reset everything that showPermissionResult changes.
     */
    private fun initView() {
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_net_check_result_iv).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_camera_check_result_iv).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_speaker_check_result_iv).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_mic_check_result_iv).visibility = View.INVISIBLE
        // The button stays disabled until showPermissionResult sets its text, colour and click
        // listener, so it cannot be pressed halfway through a check.
        requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn).isEnabled = false
        requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn).setTextColor(
                ContextCompat.getColor(requireContext(), R.color.bjy_base_window_loading_tip_text_color)
        )
        requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn).setText(R.string.bjy_base_device_testing_start)
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_net_check_iv).isEnabled = false
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_camera_check_iv).isEnabled = false
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_speaker_check_iv).isEnabled = false
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_mic_check_iv).isEnabled = false

        requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_progress_description_tv)
                .text = getString(R.string.bjy_base_device_testing_try_to_connect)

        requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_progress_description_tv).setTextColor(
                ContextCompat.getColor(requireContext(), R.color.bjy_base_device_testing_main_text_color)
        )
        // Observable.timer emits on RxJava's computation scheduler by default, so observeOn moves
        // the callback to the main thread before it touches views.
        disposableOfTime = Observable.timer(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val bar = requireView().findViewById<ProgressBar>(R.id.bjy_base_device_testing_progress_bar)
                    bar.visibility = View.VISIBLE
                    // Every visibility change is also passed to VdsAgent. Keep the two calls
                    // together.
                    VdsAgent.onSetViewVisibility(bar, View.VISIBLE)
                    checkPermission()
                }
    }

    /**
     * Starts the progress animation first and then fills deviceCheckResult in the same main-thread
     * call. The list is therefore complete before any animation frame reaches 100.
     */
    private fun checkPermission() {
        requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_progress_description_tv)
                .text = getString(R.string.bjy_base_device_testing_check_permission)
        // Animates 0 to 100 over 1000 ms. Because ofInt ends exactly on its end value, the final
        // frame reports 100 and triggers showPermissionResult once.
        valueAnimator = ValueAnimator.ofInt(0, 100)
        valueAnimator?.duration = 1000L
        valueAnimator?.addUpdateListener {
            // Skips the frame when no progress bar with this id is found.
            requireView().findViewById<ProgressBar>(R.id.bjy_base_device_testing_progress_bar) ?: return@addUpdateListener
            requireView().findViewById<ProgressBar>(R.id.bjy_base_device_testing_progress_bar).progress = it.animatedValue as Int
            // animatedValue is typed Any, so this compares the boxed value against 100. Earlier
            // frames, such as 0 or 57, only move the bar.
            if (it.animatedValue == 100) {
                showPermissionResult()
            }
        }
        valueAnimator?.start()
        // Cleared first because a retry runs this method again. Without it, entries would be
        // appended after the old four and the indices would read stale results.
        deviceCheckResult.clear()
        // Network counts as present when NetworkUtils.getIPAddress returns a non-empty string.
        // Null and "" both give false through TextUtils.isEmpty.
        deviceCheckResult.add(!TextUtils.isEmpty(NetworkUtils.getIPAddress(activity)))
        deviceCheckResult.add(ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
        // The speaker slot is always true; nothing is checked for it.
        deviceCheckResult.add(true)
        deviceCheckResult.add(ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * Reached from the animation's last frame and again after a permission result. Cancelling the
     * animator stops any run still in progress before the views are redrawn.
     */
    private fun showPermissionResult() {
        valueAnimator?.cancel()
        val bar = requireView().findViewById<ProgressBar>(R.id.bjy_base_device_testing_progress_bar)
        bar.visibility = View.INVISIBLE
        VdsAgent.onSetViewVisibility(bar, View.INVISIBLE)

        // Each check icon is enabled exactly when its entry passed. The result icons below get the
        // same state once they are made visible.
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_net_check_iv).isEnabled = deviceCheckResult[0]
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_camera_check_iv).isEnabled = deviceCheckResult[1]
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_speaker_check_iv).isEnabled = deviceCheckResult[2]
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_mic_check_iv).isEnabled = deviceCheckResult[3]

        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_net_check_result_iv).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_camera_check_result_iv).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_speaker_check_result_iv).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_mic_check_result_iv).visibility = View.VISIBLE

        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_net_check_result_iv).isEnabled = deviceCheckResult[0]
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_camera_check_result_iv).isEnabled = deviceCheckResult[1]
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_speaker_check_result_iv).isEnabled = deviceCheckResult[2]
        requireView().findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_mic_check_result_iv).isEnabled = deviceCheckResult[3]

        // The branches are tested in order. Because index 2 is always true, the first branch means
        // no network plus a missing camera or microphone permission. Example: [false, false, true,
        // true] goes here. [false, true, true, true] falls to the network-only branch. [true,
        // true, true, true] passes. [true, true, true, false] asks for authorization.
        if (!deviceCheckResult[0] && (!deviceCheckResult[1] || !deviceCheckResult[2] || !deviceCheckResult[3])) {
            requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_progress_description_tv)
                    .text = getString(R.string.bjy_base_device_testing_device_and_net_fail)
            requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_progress_description_tv)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.bjy_base_window_loading_device_check_failed_text_color))
            requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn)
                    .text = getString(R.string.bjy_base_window_loading_retry)
            requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn).isEnabled = true
            requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.base_white))
            // Retry runs initView again, which resets the views and repeats every check, including
            // the network.
            requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn).setOnClickListener { v ->
                VdsAgent.lambdaOnClick(v)
                initView()
            }
        } else if (!deviceCheckResult[0]) { // 网络没连接
            requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_progress_description_tv)
                    .text = getString(R.string.bjy_base_device_testing_net_fail)
            requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_progress_description_tv)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.bjy_base_window_loading_device_check_failed_text_color))
            requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn)
                    .text = getString(R.string.bjy_base_window_loading_retry)
            requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn).isEnabled = true
            requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.base_white))
            requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn).setOnClickListener { v ->
                VdsAgent.lambdaOnClick(v)
                initView()
            }
        } else if (deviceCheckResult[1] && deviceCheckResult[2] && deviceCheckResult[3]) { // 设备检测通过
            requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_progress_description_tv)
                    .text = getString(R.string.bjy_base_device_testing_result_ok)
            requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_progress_description_tv)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.bjy_base_device_testing_description_color))
            requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn)
                    .text = getString(R.string.bjy_base_device_testing_start)
            requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn).isEnabled = true
            requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.base_white))
            requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn).setOnClickListener { v ->
                VdsAgent.lambdaOnClick(v)
                // The only way forward from this screen: the shared view model moves to
                // TestStep.Start.
                viewModel.setTestStep(DeviceTestingViewModel.TestStep.Start)
            }
        } else {
            requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_progress_description_tv)
                    .text = getString(R.string.bjy_base_device_testing_device_fail)
            requireView().findViewById<TextView>(R.id.bjy_base_fragment_device_testing_progress_description_tv)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.bjy_base_window_loading_device_check_failed_text_color))
            requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn)
                    .text = getString(R.string.bjy_base_device_testing_to_authorize)
            requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn).isEnabled = true
            requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.base_white))
            requireView().findViewById<Button>(R.id.bjy_base_fragment_device_testing_positive_btn).setOnClickListener { v ->
                VdsAgent.lambdaOnClick(v)
                // Asks only for the permissions still missing. Example: camera granted and
                // microphone denied gives [RECORD_AUDIO]. Request code 0 is what
                // onRequestPermissionsResult checks for.
                val request = arrayListOf<String>()
                if (!deviceCheckResult[1]) {
                    request.add(Manifest.permission.CAMERA)
                }
                if (!deviceCheckResult[3]) {
                    request.add(Manifest.permission.RECORD_AUDIO)
                }
                // Fragment.requestPermissions sends the answer to this fragment's
                // onRequestPermissionsResult.
                requestPermissions(request.toTypedArray(), 0)
            }
        }
    }

    /**
     * Only ever turns entries from false to true; a denial leaves the entry false. Network is not
     * checked again and no animation runs; the stored results are simply redrawn. grantResults is
     * read at the same index as permissions. If permissions comes back empty, nothing changes and
     * the screen is redrawn as it was.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 0) {
            permissions.forEachIndexed { index, s ->
                if (s == Manifest.permission.CAMERA && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    deviceCheckResult[1] = true
                }
                if (s == Manifest.permission.RECORD_AUDIO && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    deviceCheckResult[3] = true
                }
            }
            showPermissionResult()
        }
    }

    /**
     * Disposes the start timer and cancels the progress animation so a callback still pending
     * cannot call requireView on a destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        RxUtils.dispose(disposableOfTime)
        valueAnimator?.cancel()
    }

    /**
     * This and the following lifecycle overrides call the superclass and then pass the same event
     * to VdsAgent. They do not change any state of the check.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        VdsAgent.onFragmentHiddenChanged(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        VdsAgent.onFragmentPause(this)
    }

    override fun onResume() {
        super.onResume()
        VdsAgent.onFragmentResume(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser)
    }
}

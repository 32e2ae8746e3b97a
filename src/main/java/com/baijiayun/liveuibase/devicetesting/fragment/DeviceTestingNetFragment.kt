/*
 * Runs the network step of the device check. On view creation it gets the activity-scoped
 * DeviceTestingViewModel and subscribes to its network state, upload speed, download speed and IP
 * LiveData. It then puts spinning placeholders on every result row and, if a connection exists,
 * asks the view model to run upload and download tests against two cache files. Each observer
 * replaces one spinner with its value and paints failures (0 Mbps or the unknown-IP string) red.
 * Once both speed results are in, the done message and an enabled next button appear; pressing the
 * button records whether all three results passed and moves the shared view model to the camera
 * step.
 */
package com.baijiayun.liveuibase.devicetesting.fragment

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.bjyutils.PackageInfoUtils
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.devicetesting.DeviceTestingViewModel
import com.baijiayun.liveuibase.utils.NetworkEnum
import com.baijiayun.liveuibase.utils.NetworkUtils
import com.growingio.android.sdk.autoburry.VdsAgent

/**
 *  View Name      DeviceTestingNetFragment
 *
 *  Description    手机器检测-网络检测-引导 Fragment
 *
 */
class DeviceTestingNetFragment : Fragment() {

    /**
     * Lazy, so the cache directory is read on first use, which is testNetworkSpeed after the view
     * exists; the path is handed to the view model's upload test.
     */
    private val uploadFilePath by lazy { "${context?.cacheDir?.absolutePath.orEmpty()}/upload_net_test.txt" }
    private val downloadFilePath by lazy { "${context?.cacheDir?.absolutePath.orEmpty()}/download_net_test.txt" }

    // Spins the loading icons around their centre
    private val rotateAnimator by lazy {
        // One full turn with the pivot at 0.5 of the view's own width and height; duration and
        // repeat are set in startLoading. A single instance is shared by all four spinners, so
        // they rotate in step.
        RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
    }

    /**
     * Taken from the activity's ViewModelProvider in onViewCreated, so it is shared with the other
     * testing steps of the same activity; it must be assigned before initAction or initView runs.
     */
    private lateinit var viewModel: DeviceTestingViewModel

    /**
     * None restarts the spinners; Wifi or Mobile refreshes the network type row and hides the done
     * message and next button; any other state is ignored.
     */
    private val netStateObserver by lazy {
        Observer<DeviceTestingViewModel.NetState> { netState ->
            when (netState) {
                DeviceTestingViewModel.NetState.None -> startLoading()
                DeviceTestingViewModel.NetState.Wifi,
                DeviceTestingViewModel.NetState.Mobile -> onNetworkChange()
                else -> {
                }
            }
        }
    }

    /**
     * Handles an upload result by hiding the upload spinner and showing the speed in Mbps, in red
     * when it is exactly 0f (shown as "0.0 Mbps").
     */
    private val netUploadSpeedObserver by lazy {
        Observer<Float> { uploadSpeed ->

            view!!.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_upload_loading).run {
                clearAnimation()
                visibility = View.GONE
            }

            view!!.findViewById<TextView>(R.id.bjy_base_fragment_device_testing_upload_tv).run {
                if (uploadSpeed == 0f) {
                    setTextColor(Color.RED)
                } else {
                    setTextColor(ContextCompat.getColor(context, R.color.bjy_base_device_testing_main_text_color))
                }
                text = "$uploadSpeed Mbps"
                visibility = View.VISIBLE
                VdsAgent.onSetViewVisibility(this, View.VISIBLE)
            }

            // A GONE download spinner means the download result has already arrived. If upload
            // lands first, nothing finishes here and the download observer later calls testFinish;
            // startLoading makes the spinner VISIBLE again, so an older result does not count
            // after a reset.
            if (view!!.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_download_loading).visibility == View.GONE) {
                testFinish()
            }
        }
    }

    private val netDownloadSpeedObserver by lazy {
        // Mirror of the upload observer; whichever of the two speed results arrives second
        // triggers testFinish.
        Observer<Float> { downloadSpeed ->

            view!!.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_download_loading).run {
                clearAnimation()
                visibility = View.GONE
            }

            view!!.findViewById<TextView>(R.id.bjy_base_fragment_device_testing_download_tv).run {
                if (downloadSpeed == 0f) {
                    setTextColor(Color.RED)
                } else {
                    setTextColor(ContextCompat.getColor(context, R.color.bjy_base_device_testing_main_text_color))
                }
                text = "$downloadSpeed Mbps"
                visibility = View.VISIBLE
                VdsAgent.onSetViewVisibility(this, View.VISIBLE)
            }

            if (view!!.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_upload_loading).visibility == View.GONE) {
                testFinish()
            }
        }
    }

    private val netIpObserver by lazy {
        // A value equal to the unknown-IP resource string is the failure case and is painted red.
        // Unlike the speed observers this one never calls testFinish, so the next button does not
        // wait for the IP.
        Observer<String> { ip ->

            view!!.findViewById<TextView>(R.id.bjy_base_fragment_device_testing_net_ip_tv).run {
                if (getString(R.string.bjy_base_device_testing_ip_unknown) == ip) {
                    setTextColor(Color.RED)
                } else {
                    setTextColor(ContextCompat.getColor(context, R.color.bjy_base_device_testing_main_text_color))
                }
                visibility = View.VISIBLE
                VdsAgent.onSetViewVisibility(this, View.VISIBLE)
                text = ip
            }

            view!!.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_net_ip_loading).run {
                clearAnimation()
                visibility = View.GONE
            }
        }
    }


    // Life Cycle Function
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.bjy_base_fragment_device_testing_net, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(requireActivity())[DeviceTestingViewModel::class.java]
        // Needs viewModel assigned above. observeForever hands any value the LiveData already
        // holds to the observer at once, and the observers look up views, so the layout has to be
        // inflated already, which it is by this point.
        initAction()
        initView()
    }

    /**
     * Hides the description and next button, fills the OS and client version rows, wires the
     * button and starts the spinners. It then either shows the reconnect message or starts the
     * speed tests and reads the network type.
     */
    private fun initView() {

        view!!.findViewById<Button>(R.id.bjy_base_fragment_device_testing_net_next_step_btn).run {
            visibility = View.INVISIBLE
            VdsAgent.onSetViewVisibility(this, View.INVISIBLE)
        }

        view!!.findViewById<TextView>(R.id.bjy_base_fragment_device_testing_net_description_tv).run {
            visibility = View.INVISIBLE
            VdsAgent.onSetViewVisibility(this, View.INVISIBLE)
        }


        view!!.findViewById<TextView>(R.id.bjy_base_fragment_device_testing_operating_system_tv).run {
            // Build.VERSION.RELEASE is the user-visible Android version, for example "Android 13".
            text = "Android ${Build.VERSION.RELEASE}"
        }

        view!!.findViewById<TextView>(R.id.bjy_base_fragment_device_testing_client_tv).run {
            text = "V ${PackageInfoUtils.getVersionName(this@DeviceTestingNetFragment.context)}"
        }

        view!!.findViewById<Button>(R.id.bjy_base_fragment_device_testing_net_next_step_btn).run {
            setOnClickListener { clickedView ->
                VdsAgent.lambdaOnClick(clickedView)
                // Stores whether all three results passed before switching steps, so the net
                // result is already set when the camera step starts.
                viewModel.setNetResult(isNetworkFine())
                viewModel.setTestStep(DeviceTestingViewModel.TestStep.TestCamera)
            }
        }

        // Spinners go up before the connection check, so every row shows loading even when the
        // tests are not started.
        startLoading()

        // Without a connection the speed tests are never started. The reconnect message shows in
        // the failure colour, and the next button is visible but disabled, so the user cannot move
        // on from here.
        if (!NetworkUtils.isNetConnected(context)) {
            view!!.findViewById<TextView>(R.id.bjy_base_fragment_device_testing_net_description_tv).run {
                text = getText(R.string.bjy_base_device_testing_net_reconnect)
                setTextColor(ContextCompat.getColor(context, R.color.bjy_base_window_loading_device_check_failed_text_color))
                visibility = View.VISIBLE
                VdsAgent.onSetViewVisibility(this, View.VISIBLE)
            }
            view!!.findViewById<Button>(R.id.bjy_base_fragment_device_testing_net_next_step_btn).run {
                visibility = View.VISIBLE
                VdsAgent.onSetViewVisibility(this, View.VISIBLE)
                isEnabled = false
                setTextColor(ContextCompat.getColor(context, R.color.bjy_base_window_loading_tip_text_color))
            }
            return
        }

        // Upload and download tests are started together; their results come back through the
        // speed observers.
        testNetworkSpeed()

        // Fills the network type row right away, because a netState change may never arrive for a
        // connection that already exists.
        onNetworkChange()

    }

    private fun isNetworkFine(): Boolean {
        val noneIp = getString(R.string.bjy_base_device_testing_ip_unknown)
        return (viewModel.netIp.value != noneIp && viewModel.uploadSpeed.value != 0f && viewModel.downloadSpeed.value != 0f)
    }

    private fun initAction() {
        // observeForever is not tied to this fragment's lifecycle, so onDestroy removes each
        // observer. The lazy observer instances are the same objects in both places, which is what
        // lets removeObserver find them.
        viewModel.netState.observeForever(netStateObserver)

        viewModel.uploadSpeed.observeForever(netUploadSpeedObserver)

        viewModel.downloadSpeed.observeForever(netDownloadSpeedObserver)

        viewModel.netIp.observeForever(netIpObserver)
    }


    private fun startLoading() {
        // 500 ms per turn, repeating until clearAnimation is called on a spinner; fillAfter keeps
        // the last rotation frame applied.
        rotateAnimator.duration = 500
        rotateAnimator.repeatCount = Animation.INFINITE
        rotateAnimator.fillAfter = true

        // Hides all four result rows and shows their spinners. The speed observers read spinner
        // visibility to decide when both results are in, so this reset also resets that check.
        view!!.findViewById<TextView>(R.id.bjy_base_fragment_device_testing_net_ip_tv).run {
            visibility = View.GONE
            VdsAgent.onSetViewVisibility(this, View.GONE)
        }

        view!!.findViewById<TextView>(R.id.bjy_base_fragment_device_testing_net_type_tv).run {
            visibility = View.GONE
            VdsAgent.onSetViewVisibility(this, View.GONE)
        }

        view!!.findViewById<TextView>(R.id.bjy_base_fragment_device_testing_upload_tv).run {
            visibility = View.GONE
            VdsAgent.onSetViewVisibility(this, View.GONE)
        }

        view!!.findViewById<TextView>(R.id.bjy_base_fragment_device_testing_download_tv).run {
            visibility = View.GONE
            VdsAgent.onSetViewVisibility(this, View.GONE)
        }

        view!!.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_net_ip_loading).run {
            visibility = View.VISIBLE
            startAnimation(rotateAnimator)
        }

        view!!.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_net_type_loading).run {
            visibility = View.VISIBLE
            startAnimation(rotateAnimator)
        }

        view!!.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_upload_loading).run {
            visibility = View.VISIBLE
            startAnimation(rotateAnimator)
        }

        view!!.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_download_loading).run {
            visibility = View.VISIBLE
            startAnimation(rotateAnimator)
        }
    }

    private fun onNetworkChange() {
        // Reads the connection type from NetworkUtils rather than from the netState value, so the
        // label reflects the device at call time.
        view!!.findViewById<TextView>(R.id.bjy_base_fragment_device_testing_net_description_tv).run {
            visibility = View.INVISIBLE
            VdsAgent.onSetViewVisibility(this, View.INVISIBLE)
        }

        view!!.findViewById<Button>(R.id.bjy_base_fragment_device_testing_net_next_step_btn).run {
            visibility = View.INVISIBLE
            VdsAgent.onSetViewVisibility(this, View.INVISIBLE)
        }
        view!!.findViewById<ImageView>(R.id.bjy_base_fragment_device_testing_net_type_loading).run {
            clearAnimation()
            visibility = View.GONE
        }
        view!!.findViewById<TextView>(R.id.bjy_base_fragment_device_testing_net_type_tv).run {
            visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(this, View.VISIBLE)
            // Anything other than WIFI, 3G, 4G or 5G falls back to the unknown-network resource
            // text.
            text = when (NetworkUtils.getNetworkState(context)) {
                NetworkEnum.NETWORK_STATE_WIFI -> {
                    "WIFI"
                }
                NetworkEnum.NETWORK_STATE_3G -> {
                    "3G"
                }
                NetworkEnum.NETWORK_STATE_4G -> {
                    "4G"
                }
                NetworkEnum.NETWORK_STATE_5G -> {
                    "5G"
                }
                else -> {
                    getText(R.string.bjy_base_device_testing_net_unknown)
                }
            }
            // Stores the label just shown in the shared view model.
            viewModel.setNetType(text as String)
        }
    }

    private fun testNetworkSpeed() {
        // Both paths point into the app cache directory.
        viewModel.uploadNetTest(uploadFilePath)
        viewModel.downloadTest(downloadFilePath)
    }

    private fun testFinish() {
        // Reached only from the speed observers, once both spinners are gone. It re-enables the
        // button that the no-connection path disables and turns its text white.
        view!!.findViewById<TextView>(R.id.bjy_base_fragment_device_testing_net_description_tv).run {
            text = getText(R.string.bjy_base_device_testing_net_check_done)
            setTextColor(ContextCompat.getColor(context, R.color.bjy_base_device_testing_main_text_color))
            visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(this, View.VISIBLE)
        }
        view!!.findViewById<Button>(R.id.bjy_base_fragment_device_testing_net_next_step_btn).run {
            visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(this, View.VISIBLE)
            isEnabled = true
            setTextColor(ContextCompat.getColor(context, R.color.base_white))
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Removed in onDestroy rather than onDestroyView, so the observers stay attached for as
        // long as the fragment object lives.
        viewModel.netState.removeObserver(netStateObserver)

        viewModel.uploadSpeed.removeObserver(netUploadSpeedObserver)

        viewModel.downloadSpeed.removeObserver(netDownloadSpeedObserver)

        viewModel.netIp.removeObserver(netIpObserver)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // This override and the three below it only forward hidden, pause, resume and user-visible
        // events to VdsAgent after the default handling.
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

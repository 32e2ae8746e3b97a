/*
 * Drives the screen shown before joining a live room. checkDevice first runs a network, camera,
 * speaker and microphone check and paints the results onto the lazily inflated view. It then
 * either calls EnterRoomListener directly or shows buttons to retry, exit, leave or enter anyway.
 * After that the caller uses an enterRoom overload or reconnect, and all of these share one
 * LPLaunchListener. That listener animates the percentage text, uploads stored device info on
 * success, and forwards steps, errors and completion to the most recently supplied
 * OnLoadingCompleteListener.
 */
package com.baijiayun.liveuibase.loading

import android.Manifest
import android.animation.ValueAnimator
import android.content.pm.PackageManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.livebase.base.BaseViewModelFactory
import com.baijiayun.livebase.context.LPError
import com.baijiayun.livecore.LiveSDK
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.livecore.listener.LPLaunchListener
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel
import com.baijiayun.livecore.models.LPSignEnterRoomModel
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.utils.NetworkUtils
import com.baijiayun.liveuibase.viewmodel.RouterViewModel
import com.tencent.mmkv.MMKV

/**
 * The activity passed in supplies the context, strings, colors, the ViewModel scope and the
 * finish() used by the exit buttons.
 */
class LoadingWindow(private val activity: FragmentActivity) {

    /**
     * The instance is looked up in the activity's ViewModel store, so other lookups of
     * RouterViewModel on the same activity get this same instance; only isTvMode is read here.
     */
    private val routerViewModel by lazy {
        val routerViewModelFactoryFunction: (() -> RouterViewModel)? = { RouterViewModel() }
        routerViewModelFactoryFunction?.let {
            ViewModelProvider(activity, BaseViewModelFactory(it))[RouterViewModel::class.java]
        } ?: kotlin.run {
            ViewModelProvider(activity)[RouterViewModel::class.java]
        }
    }

    /**
     * The default store is read only in onLaunchSuccess, for the three device status flags and the
     * os, client and ip strings.
     */
    private val mmkv: MMKV by lazy { MMKV.defaultMMKV() }

    /**
     * The view is inflated with no parent, so the caller must add it to a container. Every method
     * below finds its children on this view, so the first such access forces inflation.
     */
    val view by lazy {
        LayoutInflater.from(activity).inflate(R.layout.bjy_base_fragment_loading, null)
    }

    /**
     * The list is reused and cleared at the start of each check; the index reads in checkDevice
     * rely on it holding exactly four entries by then.
     */
    private val deviceCheckResult = mutableListOf<Boolean>()

    interface EnterRoomListener {
        fun onEnterRoom()
    }

    /**
     * This is a single slot: each enterRoom or reconnect call replaces it. Because launchListener
     * is shared, callbacks from any launch reach whichever listener was set last.
     */
    private var onLoadingCompleteListener: OnLoadingCompleteListener? = null

    private val launchListener = object : LPLaunchListener {
        override fun onLaunchSteps(step: Int, totalStep: Int) {
            // lastProgress is read before cancelAnimator, which zeroes the field when an animation
            // is still running, so the new animation starts from the last shown value.
            val lastProgress = loadingProgress
            // The percentage uses integer division: step 2 of 5 gives 40, and step 1 of 3 gives
            // 33. A totalStep of 0 would throw ArithmeticException.
            val currentProgress = step * 100 / totalStep
            cancelAnimator()
            // The animation runs for 300 ms and rewrites the text on every frame. This keeps
            // loadingProgress equal to the shown value, so the next step animates on from there.
            valueAnimator = ValueAnimator.ofInt(lastProgress, currentProgress).apply {
                duration = 300
                addUpdateListener {
                    loadingProgress = it.animatedValue as Int
                    view.findViewById<TextView>(R.id.bjy_base_window_loading_progress_tv).text =
                        activity.getString(R.string.bjy_base_window_loading_progress, loadingProgress)
                }
            }.also {
                it.start()
            }
            // Steps are forwarded immediately, without waiting for the animation to finish.
            onLoadingCompleteListener?.onLoadingSteps(step, totalStep)
        }

        override fun onLaunchError(error: LPError) {
            onLoadingCompleteListener?.onLoadingError(error)
        }

        override fun onLaunchSuccess(liveRoom: LiveRoom) {
            // Device info is uploaded only when a non-empty ip is stored. Each status flag
            // defaults to true when absent and is sent as "1" or "0".
            if (!TextUtils.isEmpty(mmkv.decodeString("ip"))) {
                liveRoom.uploadDeviceInfo(mutableMapOf<String, String>().apply {
                    put("camera_status", if (mmkv.decodeBool("camera_status", true)) "1" else "0")
                    put("mic_status", if (mmkv.decodeBool("mic_status", true)) "1" else "0")
                    put("speaker_status", if (mmkv.decodeBool("speaker_status", true)) "1" else "0")
                    put("os", mmkv.decodeString("os"))
                    put("client", mmkv.decodeString("client"))
                    put("ip", mmkv.decodeString("ip"))
                })
            }
            // Completion is reported after the upload call, whether or not an upload took place.
            onLoadingCompleteListener?.onLoadingComplete(liveRoom)
        }
    }

    /**
     * 进入直播间
     */
    fun enterRoom(room: LiveRoom? = null, url: String?, onLoadingCompleteListener: OnLoadingCompleteListener): LiveRoom {
        this.onLoadingCompleteListener = onLoadingCompleteListener
        // With no room given, a new one is created from the URL. Otherwise the given room is
        // reconnected with the shared launch listener and returned as it is.
        liveRoom = if (room == null) {
            LiveSDK.enterRoom(activity, url, launchListener)
        } else {
            room.apply {
                reconnect(launchListener)
            }
        }
        return liveRoom!!
    }

    /**
     * This overload always creates a new room from a join-code model and never reuses an existing
     * one.
     */
    fun enterRoom(joinCodeEnterRoomModel: LPJoinCodeEnterRoomModel, onLoadingCompleteListener: OnLoadingCompleteListener): LiveRoom {
        this.onLoadingCompleteListener = onLoadingCompleteListener
        liveRoom = LiveSDK.enterRoom(activity, joinCodeEnterRoomModel, launchListener)
        return liveRoom!!
    }

    /**
     * The sign-model variant follows the same flow as the join-code overload.
     */
    fun enterRoom(signEnterRoomModel: LPSignEnterRoomModel, onLoadingCompleteListener: OnLoadingCompleteListener): LiveRoom {
        this.onLoadingCompleteListener = onLoadingCompleteListener
        liveRoom = LiveSDK.enterRoom(activity, signEnterRoomModel, launchListener)
        return liveRoom!!
    }

    /**
     * This holds the last room returned by an enterRoom overload; reconnect does not update it.
     */
    private var liveRoom: LiveRoom? = null

    /**
     * A null room is skipped, but the listener is still replaced.
     */
    fun reconnect(room: LiveRoom?, onLoadingCompleteListener: OnLoadingCompleteListener) {
        this.onLoadingCompleteListener = onLoadingCompleteListener
        room?.reconnect(launchListener)
    }

    /**
     * The view is reset before the checks run. Only the network, camera and microphone results
     * decide the branch below, because the speaker entry is always true.
     */
    fun checkDevice(enterRoomListener: EnterRoomListener) {
        prepareWindowView()
        deviceCheckResult.clear()

        // 结果顺序：网络、摄像头、音箱、麦克风
        deviceCheckResult.add(!TextUtils.isEmpty(NetworkUtils.getIPAddress(activity)))
        // In TV mode, camera, speaker and microphone are counted as passing without any permission
        // check.
        if (routerViewModel.isTvMode) {
            deviceCheckResult.add(true)
            deviceCheckResult.add(true)
            deviceCheckResult.add(true)
        } else {
            deviceCheckResult.add(ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            // 音箱检测默认为true
            deviceCheckResult.add(true)
            deviceCheckResult.add(ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
        }
        val netCheckIv = view.findViewById<ImageView>(R.id.bjy_base_window_loading_net_check_iv)
        // Each check's flag is applied to both its icon and its result marker, and the marker,
        // hidden by prepareWindowView, is shown again.
        netCheckIv.isEnabled = deviceCheckResult[0]
        val netCheckResultIv = view.findViewById<ImageView>(R.id.bjy_base_window_loading_net_check_result_iv)
        netCheckResultIv.visibility = View.VISIBLE
        netCheckResultIv.isEnabled = deviceCheckResult[0]

        val cameraCheckIv = view.findViewById<ImageView>(R.id.bjy_base_window_loading_camera_check_iv)
        cameraCheckIv.isEnabled = deviceCheckResult[1]
        val cameraCheckResultIv = view.findViewById<ImageView>(R.id.bjy_base_window_loading_camera_check_result_iv)
        cameraCheckResultIv.visibility = View.VISIBLE
        cameraCheckResultIv.isEnabled = deviceCheckResult[1]

        val speakerCheckIv = view.findViewById<ImageView>(R.id.bjy_base_window_loading_speaker_check_iv)
        speakerCheckIv.isEnabled = deviceCheckResult[2]
        val speakerCheckResultIv = view.findViewById<ImageView>(R.id.bjy_base_window_loading_speaker_check_result_iv)
        speakerCheckResultIv.visibility = View.VISIBLE
        speakerCheckResultIv.isEnabled = deviceCheckResult[2]

        val micCheckIv = view.findViewById<ImageView>(R.id.bjy_base_window_loading_mic_check_iv)
        micCheckIv.isEnabled = deviceCheckResult[3]
        val micCheckResultIv = view.findViewById<ImageView>(R.id.bjy_base_window_loading_mic_check_result_iv)
        micCheckResultIv.visibility = View.VISIBLE
        micCheckResultIv.isEnabled = deviceCheckResult[3]

        if (!deviceCheckResult[0]) {
            // 网络检测不通过
            val deviceCheckResultTv = view.findViewById<TextView>(R.id.bjy_base_window_loading_device_check_result_tv)
            // The message also depends on the devices: if camera and mic pass, the network-only
            // text is shown; otherwise the combined text is shown.
            deviceCheckResultTv.text =
                if (deviceCheckResult[1]
                    && deviceCheckResult[3]
                ) {
                    activity.getString(R.string.bjy_base_window_loading_net_fail)
                } else {
                    activity.getString(R.string.bjy_base_window_loading_net_and_device_fail)
                }
            deviceCheckResultTv.setTextColor(ContextCompat.getColor(activity, R.color.bjy_base_window_loading_device_check_failed_text_color))
            view.findViewById<LinearLayout>(R.id.bjy_base_window_loading_check_fail_button_container).visibility = View.VISIBLE
            view.findViewById<Button>(R.id.bjy_base_window_loading_positive_button).apply {
                text = activity.getString(R.string.bjy_base_window_loading_retry)
                // Retry reruns the whole check with the same EnterRoomListener.
                setOnClickListener {
                    prepareWindowView()
                    checkDevice(enterRoomListener)
                }
            }
            view.findViewById<Button>(R.id.bjy_base_window_loading_negative_button).apply {
                text = activity.getString(R.string.bjy_base_window_loading_exit)
                setOnClickListener {
                    activity.finish()
                }
            }
        } else {
            // The progress text is set to 0 before onEnterRoom, so launch steps animate up from a
            // visible starting value.
            if (deviceCheckResult[1] && deviceCheckResult[3]) {
                // 设备检测通过
                view.findViewById<TextView>(R.id.bjy_base_window_loading_device_check_result_tv).apply {
                    text = activity.getString(R.string.bjy_base_window_loading_device_check_path)
                    setTextColor(ContextCompat.getColor(activity, R.color.bjy_base_window_loading_device_checking_text_color))
                }
                val progressTv = view.findViewById<TextView>(R.id.bjy_base_window_loading_progress_tv)
                progressTv.visibility = View.VISIBLE
                progressTv.text = activity.getString(R.string.bjy_base_window_loading_progress, 0)
                loadingProgress = 0
                enterRoomListener.onEnterRoom()
            } else {
                // 设备检测不通过
                val deviceCheckResultTv = view.findViewById<TextView>(R.id.bjy_base_window_loading_device_check_result_tv)
                deviceCheckResultTv.text = activity.getString(R.string.bjy_base_window_loading_device_fail)
                deviceCheckResultTv.setTextColor(ContextCompat.getColor(activity, R.color.bjy_base_window_loading_device_check_failed_text_color))
                view.findViewById<LinearLayout>(R.id.bjy_base_window_loading_check_fail_button_container).visibility = View.VISIBLE
                // Here the positive button leaves and the negative button enters, which is the
                // reverse of the network-failure branch.
                view.findViewById<Button>(R.id.bjy_base_window_loading_positive_button).apply {
                    text = activity.getString(R.string.base_live_leave_room)
                    setOnClickListener {
                        activity.finish()
                    }
                }
                view.findViewById<Button>(R.id.bjy_base_window_loading_negative_button).apply {
                    text = activity.getString(R.string.bjy_base_window_loading_enter_room)
                    setOnClickListener {
                        // Entering despite a failed device check clears the message and hides the
                        // buttons, then starts the room just as the passing path does.
                        view.findViewById<TextView>(R.id.bjy_base_window_loading_device_check_result_tv).text = ""
                        view.findViewById<LinearLayout>(R.id.bjy_base_window_loading_check_fail_button_container).visibility = View.INVISIBLE
                        val progressTv = view.findViewById<TextView>(R.id.bjy_base_window_loading_progress_tv)
                        progressTv.visibility = View.VISIBLE
                        progressTv.text = activity.getString(R.string.bjy_base_window_loading_progress, 0)
                        loadingProgress = 0
                        enterRoomListener.onEnterRoom()
                    }
                }
            }
        }
    }

    /**
     * Every indicator returns to the checking state: icons are disabled, result markers, buttons
     * and progress are hidden, and the checking message is shown. INVISIBLE is used so the views
     * keep their layout space.
     */
    private fun prepareWindowView() {
        view.findViewById<ImageView>(R.id.bjy_base_window_loading_net_check_iv).apply {
            isEnabled = false
        }
        view.findViewById<ImageView>(R.id.bjy_base_window_loading_camera_check_iv).apply {
            isEnabled = false
        }
        view.findViewById<ImageView>(R.id.bjy_base_window_loading_speaker_check_iv).apply {
            isEnabled = false
        }
        view.findViewById<ImageView>(R.id.bjy_base_window_loading_mic_check_iv).apply {
            isEnabled = false
        }
        view.findViewById<ImageView>(R.id.bjy_base_window_loading_net_check_result_iv).apply {
            visibility = View.INVISIBLE
        }
        view.findViewById<ImageView>(R.id.bjy_base_window_loading_camera_check_result_iv).apply {
            visibility = View.INVISIBLE
        }
        view.findViewById<ImageView>(R.id.bjy_base_window_loading_speaker_check_result_iv).apply {
            visibility = View.INVISIBLE
        }
        view.findViewById<ImageView>(R.id.bjy_base_window_loading_mic_check_result_iv).apply {
            visibility = View.INVISIBLE
        }
        view.findViewById<TextView>(R.id.bjy_base_window_loading_device_check_result_tv).apply {
            text = activity.getString(R.string.bjy_base_window_loading_device_checking)
            setTextColor(ContextCompat.getColor(activity, R.color.bjy_base_window_loading_device_checking_text_color))
        }
        view.findViewById<LinearLayout>(R.id.bjy_base_window_loading_check_fail_button_container).visibility = View.INVISIBLE
        view.findViewById<TextView>(R.id.bjy_base_window_loading_progress_tv).visibility = View.INVISIBLE
    }

    /**
     * 加载进度
     */
    private var loadingProgress = 0

    /**
     * 加载进度动画
     */
    private var valueAnimator: ValueAnimator? = null

    /**
     * 取消动画并将进度归零
     */
    private fun cancelAnimator() {
        // Only a running animator is cancelled and has loadingProgress reset; a finished one
        // leaves the last value in place.
        valueAnimator?.takeIf {
            it.isRunning
        }?.also {
            it.cancel()
            loadingProgress = 0
        }
    }
}

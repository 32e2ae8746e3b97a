/*
 * Moves a video view out of its activity into a floating window when the activity stops, and puts
 * it back when the activity resumes. The host activity must forward onStop with the view,
 * onResume, onActivityResult and onDestroy. onStop asks for the draw-over-apps permission if it is
 * missing; otherwise min saves the view's parent, index and layout params in view tags, moves the
 * view into the inflated layout and shows the FloatingView. onResume dismisses the window, and max
 * puts the view back using those tags. While the window is open, player listeners keep the play
 * button and seek bar in step, and a one-second ticker hides the controls after six seconds
 * without a touch.
 */
package com.baijiayun.videoplayer.ui.utils

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.baijiayun.BJYPlayerSDK
import com.baijiayun.bjyutils.drawable.DrawableBuilder
import com.baijiayun.bjyutils.kt.dp
import com.baijiayun.bjyutils.screen.DisplayUtils
import com.baijiayun.videoplayer.IBJYVideoPlayer
import com.baijiayun.videoplayer.player.PlayerStatus
import com.baijiayun.videoplayer.ui.R
import com.baijiayun.videoplayer.ui.databinding.BjyPbLayoutPipBinding
import com.baijiayun.videoplayer.ui.widget.BJYVideoView
import com.baijiayun.videoplayer.ui.widget.FloatingView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Handles one window and one moved view. isInPiP guards min and max, so repeated onStop or
 * onResume calls do nothing until the state flips.
 */
class PiPHelper(private val activity: AppCompatActivity, private val player: IBJYVideoPlayer) {

    companion object {
        const val TAG = "PiPHelper"

        /**
         * Seconds without a touch before the controls hide; noTouchTime is compared against this
         * value.
         */
        const val AUTO_HIDE_TIME = 6L

        /**
         * Request code for the overlay settings screen, matched again in onActivityResult.
         */
        const val OVERLAY_PERMISSION_REQ_CODE = 66
    }

    private val am by lazy { activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager }
    /**
     * Inflated with no parent. The FloatingView wraps its root, and videoContainer inside it
     * receives the moved video view.
     */
    private val binding = BjyPbLayoutPipBinding.bind(View.inflate(activity, R.layout.bjy_pb_layout_pip, null))
    // 浮窗view
    private var floatingView: FloatingView = FloatingView(activity.applicationContext, binding.root)
    // if isInPiP == true, videoView is shown in the floating view
    private var isInPiP = false
    private var videoView: View? = null
    /**
     * Built by the first openOverlayDialog call, so every other use checks isInitialized first.
     */
    private lateinit var dialog : AlertDialog
    private var disposeOfAutoHide: Disposable? = null
    // 无操作时间
    private var noTouchTime: Int = 0
    private var isClearScreen = false
    /**
     * Set before show and cleared by the dismiss listener, so repeated requests never stack
     * dialogs.
     */
    private var isDialogShowing = false


    init {
        floatingView.background = DrawableBuilder().solidColor(ContextCompat.getColor(activity, R.color.pb_half_black))
                .cornerRadius(10.dp).build()
        DisplayUtils.setRoundCorner(floatingView, 10f.dp)


        binding.closeIv.setOnClickListener {
            player.pause()
            onResume()
        }

        // Brings this activity's task forward through both ActivityManager and the matching
        // AppTask, then restores the view the same way onResume does.
        binding.backIv.setOnClickListener {
            am.moveTaskToFront(activity.taskId, ActivityManager.MOVE_TASK_WITH_HOME)
            for (task in am.appTasks) {
                if (task.taskInfo.id == activity.taskId) {
                    task.moveToFront()
                    break
                }
            }
            onResume()
        }

        binding.playIv.setOnClickListener {
            // A selected button means paused. setPlayingWhenPause records whether min should
            // resume playback next time.
            binding.playIv.isSelected = !binding.playIv.isSelected
            if (binding.playIv.isSelected) {
                player.pause()
                player.setPlayingWhenPause(false)
            } else {
                player.play()
                player.setPlayingWhenPause(true)
            }
        }

        binding.playerSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags seek. Setting progress from the playing-time listener also fires
                // this callback, but with fromUser false.
                if (fromUser) {
                    player.seek(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

        player.addOnPlayingTimeChangeListener { cur, _ ->
            binding.playerSeekBar.progress = cur
        }
        // Any status other than STATE_STARTED shows the button as paused; only min or a click
        // clears it again.
        player.addOnPlayerStatusChangeListener { state ->
            Log.d(TAG, state.name)
            if (state != PlayerStatus.STATE_STARTED) {
                binding.playIv.isSelected = true
            }
        }

        // Ticks for the helper's whole life, but the filter drops ticks outside PiP. Six untouched
        // ticks bring noTouchTime to 6, which reaches AUTO_HIDE_TIME and hides the controls.
        disposeOfAutoHide = Observable.interval(1, TimeUnit.SECONDS)
                .filter { isInPiP }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    noTouchTime += 1
                    if (!isClearScreen) {
                        if (noTouchTime >= AUTO_HIDE_TIME) {
                            clearScreen(true)
                        }
                    }
                }
        // A touch shows the controls and restarts the count. Returning false passes the event on,
        // so the buttons still get their clicks.
        binding.root.setOnTouchListener { _, _ ->
            clearScreen(false)
            noTouchTime = 0
            false
        }
    }

    private fun openOverlayDialog() {
        if (isDialogShowing) return
        if (!::dialog.isInitialized) {
            dialog = AlertDialog.Builder(activity).apply {
                setTitle(activity.getString(R.string.bjy_player_floating_window_tip))
                setNegativeButton(activity.getString(R.string.bjy_player_open_later)) { dialog, _ ->
                    dialog.dismiss()
                    // Declining turns off the SDK-wide supportPiP flag.
                    BJYPlayerSDK.supportPiP = false
                }
                // Opens the overlay-permission page for this package; the result returns through
                // onActivityResult.
                setPositiveButton(activity.getString(R.string.bjy_player_open_now)) { _, _ ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(activity)) {
                            val intent = Intent(
                                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:${activity.packageName}")
                            )
                            activity.startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE)
                        }
                    }
                }
                setOnDismissListener {
                    isDialogShowing = false
                }
            }.create()
        }
        isDialogShowing = true
        dialog.show()
    }

    /**
     * Records the state so the ticker does not try to hide controls that are already hidden.
     */
    private fun clearScreen(clearScreen: Boolean) {
        isClearScreen = clearScreen
        val visibility = if (clearScreen) View.GONE else View.VISIBLE
        binding.playIv.visibility = visibility
        binding.closeIv.visibility = visibility
        binding.backIv.visibility = visibility
        binding.playerSeekBar.visibility = visibility
    }

    private fun requestDrawOverLays() {
        // Before Android M there is no runtime overlay permission, so the view is moved at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
            openOverlayDialog()
        } else {
            min(videoView)
        }
    }

    private fun showFloatingView() {
        if (!floatingView.isShown) {
            // Shows the window only once. With the shorter screen side at 1080px and a density of
            // 3, the third argument is 1080 − 636 = 444.
            floatingView.show(224.dp, 126.dp,
                    Math.min(DisplayUtils.getScreenWidthPixels(activity), DisplayUtils.getScreenHeightPixels(activity)) - 212.dp, 0)
        }
    }

    private fun min(view: View?) {
        if (isInPiP || view == null) return
        isInPiP = true
        if (player.isPlayingWhenPause) {
            player.play()
            binding.playIv.isSelected = false
        } else {
            binding.playIv.isSelected = true
        }
        binding.playerSeekBar.max = player.duration
        binding.playerSeekBar.progress = player.currentPosition
        // A parent that is a View is cast to ViewGroup; any other parent gives null and an index
        // of −1.
        val parent = (if (view.parent is View) view.parent else null) as ViewGroup?
        val index = parent?.indexOfChild(view) ?: -1
        // The tags let max put the view back in the same slot. When the view has no parent,
        // nothing is stored.
        if (index != -1) {
            view.setTag(R.id.pip_index_of_parent, index)
            view.setTag(R.id.pip_parent, parent)
            view.setTag(R.id.pip_child_params, view.layoutParams)
            parent?.removeView(view)
        }

        binding.videoContainer.removeAllViews()
        binding.videoContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // The video view's own components stay hidden while it is shown in the small window.
        if (view is BJYVideoView) {
            view.setComponentVisibility(View.GONE)
        }

        showFloatingView()
    }

    private fun max(view: View?) {
        if (!isInPiP || view == null) {
            return
        }
        isInPiP = false
        // Detaches the view from videoContainer first, because a view cannot be added while it
        // still has a parent.
        removeViewFromParent(view)
        val preIndex = view.getTag(R.id.pip_index_of_parent)
        val preParent: Any? = view.getTag(R.id.pip_parent)
        val preParams: Any? = view.getTag(R.id.pip_child_params)
        // Reinserts the view only when all three tags hold the expected types.
        if (preParent != null && preParent is ViewGroup && preIndex is Int && preParams is ViewGroup.LayoutParams) {
            preParent.addView(view, preIndex, preParams)
        }

        if (view is BJYVideoView) {
            view.setComponentVisibility(View.VISIBLE)
        }
    }

    private fun removeViewFromParent(view: View?) {
        val parent = view?.parent ?: return
        (parent as ViewGroup).removeView(view)
    }

    fun onResume() {
        if (floatingView.isShown) {
            floatingView.dismiss()
        }
        max(videoView)
    }

    /**
     * Stores the view so that onResume restores the same one.
     */
    fun onStop(view: View) {
        this.videoView = view
        requestDrawOverLays()
    }

    fun onDestroy() {
        if (floatingView.isShown)
            floatingView.dismiss()

        if (::dialog.isInitialized)
            dialog.dismiss()

        // Disposing stops the one-second ticker.
        if (disposeOfAutoHide != null) {
            disposeOfAutoHide?.dispose()
        }
    }

    /**
     * Closes the dialog and, if the permission is still missing, shows a toast. It never moves the
     * view itself; that happens on the next onStop.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            OVERLAY_PERMISSION_REQ_CODE -> {
                if (::dialog.isInitialized) {
                    dialog.dismiss()
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(activity)) {
                        Toast.makeText(activity, activity.getString(R.string.bjy_player_floating_window_permission_toast), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}

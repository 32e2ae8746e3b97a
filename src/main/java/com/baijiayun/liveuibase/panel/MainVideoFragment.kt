/*
 * The pad room's main video pane: the teacher's video while the teacher publishes, else a
 * placeholder naming who will appear. It is the room's main video item (routerViewModel.mainVideoItem)
 * and can move to the max screen or the speaker list and back.
 */
package com.baijiayun.liveuibase.panel

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.baijiayun.livebase.context.LPConstants
import com.baijiayun.livecore.wrapper.impl.LPVideoView
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.base.BasePadFragment
import com.baijiayun.liveuibase.speaklist.Switchable
import com.baijiayun.liveuibase.speaklist.SwitchableStatus
import io.reactivex.android.schedulers.AndroidSchedulers

class MainVideoFragment : BasePadFragment(), Switchable {
    override fun getLayoutId() = R.layout.bjy_pad_panel
    override var switchableStatus = SwitchableStatus.MainVideo
    /**
     * Read from the speak queue each time, so it turns false as soon as a teacher with video is
     * active.
     */
    override val isPlaceholderItem get() = teacherVideo() == null
    private var videoView: LPVideoView? = null

    override fun init(view: View) {
        routerViewModel.mainVideoItem = this
        show()
        // Each speak response redraws the pane on the main thread, as show touches views.
        compositeDisposable.add(routerViewModel.liveRoom.speakQueueVM.observableOfSpeakResponse
                .observeOn(AndroidSchedulers.mainThread()).subscribe { show() })
    }

    /**
     * The first active user who is a teacher with video on; null means the placeholder is shown.
     */
    private fun teacherVideo() = routerViewModel.liveRoom.speakQueueVM.activeUserList
            .firstOrNull { it.user.type == LPConstants.LPUserType.Teacher && it.isVideoOn }

    private fun show() {
        // A speak response arriving when there is no view is ignored.
        val view = view ?: return
        val media = teacherVideo()
        val content = view.findViewById<FrameLayout>(R.id.bjy_pad_panel_content)
        // Old content is cleared, so each show with a teacher builds and plays into a new
        // LPVideoView.
        content.removeAllViews()
        if (media == null) {
            view.findViewById<TextView>(R.id.bjy_pad_panel_title).text = getString(R.string.bjy_pad_main_video_placeholder)
        } else {
            view.findViewById<TextView>(R.id.bjy_pad_panel_title).text = media.user.name
            videoView = LPVideoView(requireContext()).also { content.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) }
            routerViewModel.liveRoom.player.playVideo(media.mediaId, videoView)
        }
    }

    /**
     * Only returning to the main pane redraws; the max screen and speaker list moves just record
     * the status.
     */
    override fun switchToMainScreen() {
        switchableStatus = SwitchableStatus.MainVideo
        routerViewModel.mainVideoItem = this
        show()
    }

    override fun switchToMaxScreen() {
        switchableStatus = SwitchableStatus.MaxScreen
    }

    override fun switchToSpeakList() {
        switchableStatus = SwitchableStatus.SpeakList
    }

    companion object {
        @JvmStatic
        fun newInstance() = MainVideoFragment()
    }
}

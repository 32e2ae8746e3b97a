/*
 * The pad room's speaker strip: a tile for each user on stage besides the teacher (whose video
 * is the main pane), the user's video when it is on, and its name. It follows the room's stage.
 */
package com.baijiayun.live.ui.speakpanel

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.baijiayun.livebase.context.LPConstants
import com.baijiayun.livecore.models.imodels.IMediaModel
import com.baijiayun.livecore.wrapper.impl.LPVideoView
import com.baijiayun.live.ui.R
import com.baijiayun.liveuibase.base.BasePadFragment
import io.reactivex.android.schedulers.AndroidSchedulers

open class SpeakFragment : BasePadFragment() {
    override fun getLayoutId() = R.layout.bjy_pad_panel

    override fun init(view: View) {
        view.findViewById<TextView>(R.id.bjy_pad_panel_title).visibility = View.GONE
        show()
        compositeDisposable.add(routerViewModel.liveRoom.speakQueueVM.observableOfSpeakResponse
                .observeOn(AndroidSchedulers.mainThread()).subscribe { show() })
    }

    /** The users whose tiles are shown. */
    protected open fun speakers(): List<IMediaModel> = routerViewModel.liveRoom.speakQueueVM.activeUserList
            .filter { it.user.type != LPConstants.LPUserType.Teacher }

    private fun show() {
        val list = view?.findViewById<LinearLayout>(R.id.bjy_pad_panel_list) ?: return
        list.removeAllViews()
        for (media in speakers()) {
            if (media.isVideoOn) {
                val videoView = LPVideoView(requireContext())
                list.addView(videoView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.bjy_pad_speaker_height)))
                routerViewModel.liveRoom.player.playVideo(media.mediaId, videoView)
            }
            list.addView(TextView(requireContext()).apply { text = media.user.name })
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = SpeakFragment()
    }
}

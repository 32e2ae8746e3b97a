/*
 * The teacher's camera preview before class: the camera view is handed to the recorder as its
 * preview; the activity removes this panel when class starts.
 */
package com.baijiayun.live.ui.preview

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.baijiayun.livecore.wrapper.impl.LPCameraView
import com.baijiayun.live.ui.R
import com.baijiayun.liveuibase.base.BasePadFragment

class VideoPreviewFragment : BasePadFragment() {
    override fun getLayoutId() = R.layout.bjy_pad_panel

    override fun init(view: View) {
        view.findViewById<TextView>(R.id.bjy_pad_panel_title).setText(R.string.bjy_pad_video_preview)
        val cameraView = LPCameraView(requireContext())
        view.findViewById<FrameLayout>(R.id.bjy_pad_panel_content).addView(cameraView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        routerViewModel.liveRoom.recorder.setPreview(cameraView)
    }

    companion object {
        @JvmStatic
        fun newInstance() = VideoPreviewFragment()
    }
}

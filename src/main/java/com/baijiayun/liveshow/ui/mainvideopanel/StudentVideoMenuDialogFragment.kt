/*
 * Shows a full-width menu pinned to the bottom of the screen for one student's video, with the
 * student's name at the top. The close button calls controlRemoteUser with the student's userId
 * and false for both flags, then dismisses the dialog. The publish button, the cancel button and a
 * tap on the surrounding container only dismiss the dialog. In a mix-stream class, the publish
 * button and its divider are hidden.
 */
package com.baijiayun.liveshow.ui.mainvideopanel

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.baijiayun.livebase.base.BaseDialogFragment
import com.baijiayun.livecore.models.imodels.IMediaModel
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.base.LiveShowRouterViewModel

class StudentVideoMenuDialogFragment(private val routerViewModel: LiveShowRouterViewModel, private val mediaModel: IMediaModel) : BaseDialogFragment() {
    override fun getLayoutId(): Int {
        return R.layout.bjy_show_student_video_menu_fragment
    }

    override fun init(savedInstanceState: Bundle?, arguments: Bundle?) {
        hideTitleBar()
        // The dialog background is made transparent, so only the layout's own panel is drawn and
        // the rest of the window shows through.
        contentBackgroundColor(ContextCompat.getColor(contextReference, R.color.base_transparent))
    }

    /**
     * The window spans the full width and sits at the bottom, and it enters and leaves with the
     * given animation style.
     */
    override fun setWindowParams(windowParams: WindowManager.LayoutParams) {
        windowParams.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            gravity = Gravity.BOTTOM
            windowAnimations = R.style.BJYShowLiveBaseSendMsgDialogAnim
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The divider is hidden along with the publish button, so no stray separator line is left
        // where the button was.
        if (routerViewModel.liveRoom.speakQueueVM.isMixStreamClass) {
            requireView().findViewById<Button>(R.id.student_video_menu_publish_button).visibility = View.GONE
            requireView().findViewById<View>(R.id.student_video_menu_divider_line_3).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.student_video_menu_user_name_tv).text = mediaModel.user.name
        // This button has no action other than closing the dialog.
        requireView().findViewById<Button>(R.id.student_video_menu_publish_button).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<Button>(R.id.student_video_menu_close_button).setOnClickListener {
            routerViewModel.liveRoom.speakQueueVM.controlRemoteUser(mediaModel.user.userId, false, false)
            dismissAllowingStateLoss()
        }
        requireView().findViewById<Button>(R.id.student_video_menu_cancel_button).setOnClickListener {
            dismissAllowingStateLoss()
        }
        // The container fills the window, so tapping anywhere outside the menu buttons dismisses
        // the dialog.
        requireView().findViewById<ConstraintLayout>(R.id.student_video_menu_container).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }
}

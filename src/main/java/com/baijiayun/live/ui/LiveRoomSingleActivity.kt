/*
 * Lays out a single-speaker pad room on top of the triple-view activity's behaviour. initView
 * moves the shared PPT container into this layout and mounts all panel fragments synchronously. It
 * also seeds the eye-care flag from the layout's visibility. afterNavigateToMain forbids private
 * chat, makes the chat header open the chat and clear the unread count, and sizes both video panes
 * to 9:16. afterObserveSuccess binds routerViewModel LiveData to the views: the unread count goes
 * into the chat title, action2Chat toggles the interaction panel, and isShowEyeCare toggles the
 * eye-care layer.
 */
package com.baijiayun.live.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView

import com.baijiayun.bjyutils.kt.removeViewFromParent
import com.baijiayun.live.ui.pptpanel.PPTFragment
import com.baijiayun.live.ui.speakpanel.SingleSpeakFragment
import com.baijiayun.live.ui.topmenu.TopMenuFragment
import com.baijiayun.liveuibase.chat.ChatPadFragment
import com.baijiayun.liveuibase.panel.MainVideoFragment

class LiveRoomSingleActivity : LiveRoomTripleActivity() {

    override fun initView() {
        // The fragment transaction below replaces into pptContainer.id, so the container needs an
        // id. It must be detached first because Android throws if a view that already has a parent
        // is added again.
        pptContainer.id = View.generateViewId()
        pptContainer.removeViewFromParent()

        toolboxLayer = findViewById(R.id.activity_live_toolbox)

        topMenuLayout = findViewById(R.id.activity_live_room_pad_room_top_container)
        pptContainerViewGroup = findViewById(R.id.activity_live_room_pad_room_ppt_container)
        // The PPT container fills its group.
        pptContainerViewGroup?.addView(pptContainer, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        setResponderButtonContainer(toolboxLayer)

        // commitNow makes every fragment attached before initView returns. The state-loss variant
        // avoids a crash if this runs after the state has been saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.activity_live_room_pad_room_top_container, TopMenuFragment.newInstance())
            .replace(R.id.activity_live_room_pad_room_main_video_container, MainVideoFragment.newInstance())
            .replace(R.id.activity_live_room_pad_room_interaction_container, ChatPadFragment.newInstance())
            .replace(pptContainer.id, PPTFragment.newInstance())
            .replace(R.id.activity_live_room_pad_room_speaker_video_container, SingleSpeakFragment.newInstance())
            .commitNowAllowingStateLoss()
        // This copies the layout's initial eye-care visibility into the flag; the observer in
        // afterObserveSuccess then drives the layer from the flag.
        routerViewModel.isShowEyeCare.value = findViewById<View>(R.id.activity_class_eye_care_layer).visibility == View.VISIBLE
    }

    override fun afterNavigateToMain() {
        super.afterNavigateToMain()
        routerViewModel.setForbidPrivateChat(true)

        findViewById<RelativeLayout>(R.id.activity_live_room_pad_room_chat_container)?.apply {
            setOnClickListener {
                // Opening the chat also resets the unread count, and the redPointNumber observer
                // turns that back into the plain title.
                routerViewModel.action2Chat.value = true
                routerViewModel.redPointNumber.value = 0
            }
        }

        val mainVideoLayoutParams = findViewById<View>(R.id.activity_live_room_pad_room_main_video_container).layoutParams
        val speakVideoLayoutParams = findViewById<View>(R.id.activity_live_room_pad_room_speaker_video_container).layoutParams
        // 9:16
        mainVideoLayoutParams.height = resources.getDimensionPixelSize(R.dimen.main_video_single_width) * 9 / 16
        // The speaker pane copies the main pane's height, so the two panes always match.
        speakVideoLayoutParams.height = mainVideoLayoutParams.height
    }

    override fun afterObserveSuccess() {
        super.afterObserveSuccess()
        routerViewModel.redPointNumber.observe(this) {
            if (it == null) return@observe
            var title = getString(R.string.chat)
            // Only a positive count is appended, so 3 shows as "Chat(3)", while 0 leaves the plain
            // string.
            if (it > 0) {
                title = "$title($it)"
            }
            findViewById<AppCompatTextView>(R.id.tv_chat_name)?.text = title
        }

        routerViewModel.action2Chat.observe(this) {
            if (it == null) return@observe
            // The interaction panel uses GONE rather than INVISIBLE, so a hidden chat takes no
            // layout space.
            if (it) {
                findViewById<FrameLayout>(R.id.activity_live_room_pad_room_interaction_container).visibility = View.VISIBLE
            } else {
                findViewById<FrameLayout>(R.id.activity_live_room_pad_room_interaction_container).visibility = View.GONE
            }
        }

        routerViewModel.isShowEyeCare.observe(this) {
            if (it == null) return@observe
            findViewById<View>(R.id.activity_class_eye_care_layer).visibility = if (it) View.VISIBLE else View.GONE
        }
    }

    override fun getContentResId() = R.layout.activity_live_room_pad_single

}

/*
 * Room control for a teacher or assistant: chat forbidden for all, raising hands forbidden.
 */
package com.baijiayun.liveuibase.widgets.setting.fragment

import android.os.Bundle
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.widgets.setting.BaseSettingFragment

class SettingRoomControlFragment : BaseSettingFragment() {
    override fun getLayoutId() = R.layout.bjy_base_layout_setting_switches

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        // Each switch starts from the state read when init runs, and its callback passes the value
        // it receives straight into the matching request on the chat view model.
        addSwitch(R.string.bjy_base_setting_forbid_all_chat, liveRoom.chatVM.forbidAllChatStatus) {
            liveRoom.chatVM.requestForbidAllChat(it)
        }
        // Forbidding raised hands works the same way through speakQueueVM.
        addSwitch(R.string.bjy_base_setting_forbid_raise_hand, liveRoom.speakQueueVM.isForbidRaiseHand) {
            liveRoom.speakQueueVM.requestForbidRaiseHand(it)
        }
    }
}

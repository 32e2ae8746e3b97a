/*
 * Courseware settings for a teacher or assistant: whether students may draw on the slides (the
 * room's config changes; its other switches stay as they are).
 */
package com.baijiayun.liveuibase.widgets.setting.fragment

import android.os.Bundle
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.widgets.setting.BaseSettingFragment

class SettingPPTFragment : BaseSettingFragment() {
    override fun getLayoutId() = R.layout.bjy_base_layout_setting_switches

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        val server = liveRoom.server
        addSwitch(R.string.bjy_base_setting_students_draw, server.isStudentsDraw) { draw ->
            liveRoom.requestChangeConfig(server.isItemsOpen, server.isStudentsControlCamera, draw,
                    !server.isChatForbiddenAll, !server.isRaiseHandForbidden)
        }
    }
}

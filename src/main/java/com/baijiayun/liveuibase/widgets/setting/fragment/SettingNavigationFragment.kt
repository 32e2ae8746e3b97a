/*
 * The settings navigation: one entry per settings page (room control and courseware only for a
 * teacher or assistant), each asking the window for its page.
 */
package com.baijiayun.liveuibase.widgets.setting.fragment

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.baijiayu.liveuiee.setting.Navigation2OtherFragmentListener
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.utils.isAdmin
import com.baijiayun.liveuibase.widgets.setting.BaseSettingFragment

/**
 * Builds its rows once, in init, from the listener given at construction; each row only calls one
 * listener method, and which page opens is up to the listener.
 */
class SettingNavigationFragment(private val listener: Navigation2OtherFragmentListener) : BaseSettingFragment() {
    override fun getLayoutId() = R.layout.bjy_base_layout_setting_navigation

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        // Row order follows this list: camera, mic, room beauty, then for an admin room control
        // and courseware, and other last; a non-admin gets four rows and an admin six.
        val entries = mutableListOf(
                R.string.bjy_base_setting_type_camera to listener::toCamera,
                R.string.bjy_base_setting_type_mic to listener::toMic,
                R.string.bjy_base_setting_type_room_beauty to listener::toRoomBeauty)
        // isAdmin is asked only when init runs, so the two admin rows match the role at that
        // moment.
        if (isAdmin(liveRoom)) {
            entries.add(R.string.bjy_base_setting_type_room_control to listener::toRoomControl)
            entries.add(R.string.bjy_base_setting_type_courseware_related to listener::toCoursewareRelated)
        }
        entries.add(R.string.bjy_base_setting_type_other to listener::toOther)
        val list = view.findViewById<LinearLayout>(R.id.bjy_base_setting_navigation_list)
        for ((title, open) in entries) {
            list.addView(TextView(requireContext()).apply {
                setText(title)
                // These padding values are pixels, not dp.
                setPadding(24, 16, 24, 16)
                setOnClickListener { open() }
            })
        }
    }

    override fun dispose() {}
}

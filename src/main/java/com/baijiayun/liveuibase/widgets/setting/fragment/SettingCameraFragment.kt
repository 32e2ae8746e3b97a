/*
 * Camera settings: the camera on or off (the recorder attaches or detaches the video).
 */
package com.baijiayun.liveuibase.widgets.setting.fragment

import android.os.Bundle
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.widgets.setting.BaseSettingFragment

class SettingCameraFragment : BaseSettingFragment() {
    override fun getLayoutId() = R.layout.bjy_base_layout_setting_switches

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        val recorder = liveRoom.recorder
        addSwitch(R.string.bjy_base_setting_camera, recorder.isVideoAttached) { on ->
            if (on) recorder.attachVideo() else recorder.detachVideo()
        }
    }
}

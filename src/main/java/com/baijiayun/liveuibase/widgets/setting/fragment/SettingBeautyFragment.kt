/*
 * Beauty settings: the camera's beauty filter on (half strength) or off.
 */
package com.baijiayun.liveuibase.widgets.setting.fragment

import android.os.Bundle
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.widgets.setting.BaseSettingFragment

class SettingBeautyFragment : BaseSettingFragment() {
    override fun getLayoutId() = R.layout.bjy_base_layout_setting_switches

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        val recorder = liveRoom.recorder
        // The switch starts on for any level above 0. Turning it on always sets 0.5, so an earlier
        // level such as 0.8 is replaced; off sets 0.
        addSwitch(R.string.bjy_base_setting_beauty, recorder.beautyLevel > 0) { on ->
            recorder.beautyLevel = if (on) 0.5f else 0f
        }
    }

    companion object {
        /**
         * Exposes newInstance as a static method for Java callers.
         */
        @JvmStatic
        fun newInstance() = SettingBeautyFragment()
    }
}

package com.baijiayun.liveuibase.widgets.setting

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.baijiayun.livebase.utils.ThemeDataUtil
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.base.BaseComplexWindow
import com.baijiayun.liveuibase.widgets.setting.fragment.SettingBeautyFragment
import com.baijiayun.liveuibase.widgets.setting.fragment.SettingCameraFragment
import com.baijiayun.liveuibase.widgets.setting.fragment.SettingMicFragment
import com.baijiayun.liveuibase.widgets.setting.fragment.SettingNavigationFragment
import com.baijiayun.liveuibase.widgets.setting.fragment.SettingOtherFragment
import com.baijiayun.liveuibase.widgets.setting.fragment.SettingPPTFragment
import com.baijiayun.liveuibase.widgets.setting.fragment.SettingRoomControlFragment
import com.baijiayu.liveuiee.setting.Navigation2OtherFragmentListener

class SettingWindow(
    context: Context,
    fragmentManager: FragmentManager
) : BaseComplexWindow(context, fragmentManager), Navigation2OtherFragmentListener {
    private lateinit var clipboardManager: ClipboardManager
    private lateinit var settingNavigationFragment: SettingNavigationFragment
    private lateinit var settingCameraFragment: SettingCameraFragment
    private lateinit var settingMicFragment: SettingMicFragment
    private lateinit var settingRoomControlFragment: SettingRoomControlFragment
    private lateinit var settingPPTFragment: SettingPPTFragment
    private lateinit var settingBeautyFragment: SettingBeautyFragment
    private lateinit var settingOtherFragment: SettingOtherFragment
    private var lastFragment: Fragment? = null

    override fun setExitListener() {
        `$`.id(R.id.iv_complex_window_exit).clicked { routerListener.onDismissSetting() }
    }

    override fun setBackListener() {
        `$`.id(R.id.iv_complex_window_back).clicked {
            toNavigation()
        }
    }

    override fun getDefaultWindowTitle(): String {
        return getString(R.string.bjy_base_setting_title)
    }

    override fun onCreateContainerView(context: Context) {
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.uibase_setting_fragment, complexContainer)
        if (isLiveEE) {
            val background = ThemeDataUtil.getBiggerHalfCornerWindowBg(context)
            view.background = background
        }
        allowTouch = false
    }

    private fun initFragment() {
        settingNavigationFragment = SettingNavigationFragment(this).apply {
            setRouterViewModel(mRouterViewModel)
        }

        settingCameraFragment = SettingCameraFragment().apply { setRouterViewModel(mRouterViewModel) }
        settingMicFragment = SettingMicFragment().apply { setRouterViewModel(mRouterViewModel) }
        settingRoomControlFragment = SettingRoomControlFragment().apply { setRouterViewModel(mRouterViewModel) }
        settingPPTFragment = SettingPPTFragment().apply { setRouterViewModel(mRouterViewModel) }
        settingBeautyFragment = SettingBeautyFragment.newInstance().apply { setRouterViewModel(mRouterViewModel) }
        settingOtherFragment = SettingOtherFragment().apply { setRouterViewModel(mRouterViewModel) }

    }

    override fun initView() {
        initFragment()
        clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        showNavigationFragment()
        val numberView = `$`.id(R.id.bjy_base_setting_room_id_textview).view() as TextView
        numberView.text =
            context.resources.getString(R.string.bjy_base_setting_class_id, getRoomId())

        `$`.id(R.id.bjy_base_setting_copy_room_id).clicked {
            val clipData = ClipData.newPlainText("roomId", numberView.text.toString())
            clipboardManager.setPrimaryClip(clipData)
            showToastMessage(context.resources.getString(R.string.bjy_base_setting_copy_class_id))
        }
    }

    fun setMusicModeChangeListener(musicModeChangeListener: SettingOtherFragment.MusicModeChangeListener) {
        settingOtherFragment.setMusicModeChangeListener(musicModeChangeListener)
    }

    private fun getRoomId(): String {
        return "${mRouterViewModel.liveRoom.roomInfo.roomId}"
    }

    override fun toNavigation() {
        if (isLiveEE || isPortrait) {
            showNavigationFragment()
        }

        setBackBtnVisibility(View.GONE)
        setTitle(R.string.bjy_base_setting_title)
        removeFragment(lastFragment)
    }

    override fun toCamera() {
        showContainer(settingCameraFragment, R.string.bjy_base_setting_type_camera)
    }

    override fun toMic() {
        showContainer(settingMicFragment, R.string.bjy_base_setting_type_mic)
    }

    override fun toRoomControl() {
        showContainer(settingRoomControlFragment, R.string.bjy_base_setting_type_room_control)
    }

    override fun toCoursewareRelated() {
        showContainer(settingPPTFragment, R.string.bjy_base_setting_type_courseware_related)
    }

    override fun toRoomBeauty() {
        showContainer(settingBeautyFragment, R.string.bjy_base_setting_type_room_beauty)
    }

    override fun toOther() {
        showContainer(settingOtherFragment, R.string.bjy_base_setting_type_other)
    }

    override fun isShowRefreshBtn(): Boolean {
        return false
    }

    override fun isShowBackBtn(): Boolean {
        return false
    }

    private fun showContainer(fragment: Fragment, resId: Int) {
        if (isLiveEE) {
            `$`.id(R.id.bjy_base_setting_type_container).visibility(View.GONE)
        }
        `$`.id(R.id.bjy_base_setting_container).visibility(View.VISIBLE)

        showFragment(fragment)
        setBackBtnVisibility(View.VISIBLE)
        setTitle(resId)
        this.lastFragment = fragment
    }

    private fun showNavigationFragment() {
        val supportFragmentManager = mFragmentManager

        val beginTransaction = supportFragmentManager.beginTransaction()

        if (isLiveEE || isPortrait) {
            beginTransaction.replace(
                R.id.fl_setting_container,
                settingNavigationFragment
            ).commit()
        } else {
            beginTransaction.replace(R.id.fl_navigation_container, settingNavigationFragment)
                .commit()
        }
    }

    override fun showFragment(fragment: Fragment?) {
        val supportFragmentManager = mFragmentManager

        val beginTransaction = supportFragmentManager.beginTransaction()

        beginTransaction.replace(R.id.fl_setting_container, fragment!!).commit()
    }

    override fun removeFragment(fragment: Fragment?) {
        if (fragment == null) {
            return
        }
        val supportFragmentManager = mFragmentManager

        val beginTransaction = supportFragmentManager.beginTransaction()

        beginTransaction.remove(fragment)
        beginTransaction.commitAllowingStateLoss()
    }
}

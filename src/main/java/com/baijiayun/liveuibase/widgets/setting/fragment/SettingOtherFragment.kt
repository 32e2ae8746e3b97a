package com.baijiayun.liveuibase.widgets.setting.fragment

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android_serialport_api.ZXYBDeviceInfo
import com.baijiahulian.common.permission.AppPermissions
import com.baijiayun.livebase.utils.ThemeDataUtil
import com.baijiayun.livecore.models.LPBleDevice
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.widgets.SettingSwitch
import com.baijiayun.liveuibase.widgets.setting.BaseSettingFragment
import com.baijiayun.liveuibase.widgets.switchCompat.MultiSwitchCompat

class SettingOtherFragment : BaseSettingFragment() {

    override fun getLayoutId(): Int {
        return R.layout.bjy_base_layout_setting_other
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        initOtherContainer()
    }

    /************************************************
     * 其他设备设置
     ***********************************************/
    private val requestBluetoothCode = 1001
    private fun initOtherContainer() {
        `$`.clearRefCache()
        //上方的设置
        if (partnerConfig.liveEnableUseHandWritingBoard && !routerViewModel.isLiveEE) {
            setWritingBoardVisible(View.VISIBLE)

            val recentBleDevices = recentBleDevices
            if (recentBleDevices.isNotEmpty()) {
                `$`.id(R.id.bjy_base_setting_connected_device_tv).text(recentBleDevices[0].name)
                //连接状态
                if (connectedDevice == null) {
                    `$`.id(R.id.bjy_base_setting_connected_device_tv).textColor(R.color.base_live_bluetooth_gray)
                    `$`.id(R.id.bjy_base_setting_connected_checkbox).visibility(View.GONE)
                } else {
                    `$`.id(R.id.bjy_base_setting_connected_device_tv).setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_main_text_color))
                    `$`.id(R.id.bjy_base_setting_connected_checkbox).visibility(View.VISIBLE)
                }
            } else {
                `$`.id(R.id.bjy_base_setting_connected_device_tv).visibility(View.GONE)
                `$`.id(R.id.bjy_base_setting_connected_checkbox).visibility(View.GONE)
            }
            `$`.id(R.id.bjy_base_setting_connect_tv).view<View>().isSelected = true
            `$`.id(R.id.bjy_base_setting_connect_tv).enable(true)
            `$`.id(R.id.bjy_base_setting_connect_tv).clicked {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    BluetoothAdapter.getDefaultAdapter()?.let {
                        if (!it.isEnabled) {
                            // 获得权限后请求开启蓝牙
                            AppPermissions.newPermissions(activity).request(Manifest.permission.BLUETOOTH_CONNECT).subscribe { granted ->
                                if (granted) {
                                    startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestBluetoothCode)
                                }
                            }
                        } else {
                            showBleDialog()
                        }
                    }
                } else {
                    showBleDialog()
                }
            }
        } else {
            setWritingBoardVisible(View.GONE)
        }
        // 音乐模式变换
        setMusicModeVisible(View.VISIBLE)
        `$`.id(R.id.bjy_base_setting_music_mode_debug_tv).visibility(View.GONE)
        (`$`.id(R.id.bjy_base_setting_music_mode_switch).view() as SettingSwitch).setCheckedStatus(isMusicModeOn)
        (`$`.id(R.id.bjy_base_setting_music_mode_switch).view() as SettingSwitch).setOnCheckedChangeListener(MultiSwitchCompat.OnCheckedChangeListener { buttonView, curID ->
            if (isMusicModeOn && curID == 0) {
                return@OnCheckedChangeListener
            } else if (isMusicModeOn || curID != 1) {
                if (checkClickable(requireContext().getString(R.string.bjy_base_frequent_music_mode))) {
                    changeMusicMode(curID == 0)
                    musicModeChangeListener?.onMusicModeChange(isMusicModeOn)
                } else {
                    (`$`.id(R.id.bjy_base_setting_music_mode_switch).view() as SettingSwitch).setCheckedStatus(isMusicModeOn, false)
                }
            }
        })
    }

    private fun setWritingBoardVisible(curVisible: Int) {
        `$`.id(R.id.bjy_base_setting_connected_device_tv).visibility(curVisible)
        `$`.id(R.id.bjy_base_setting_connected_checkbox).visibility(curVisible)
        `$`.id(R.id.bjy_base_setting_bluetooth_text).visibility(if (isPortrait) View.GONE else curVisible)
        `$`.id(R.id.bjy_base_setting_connect_tv).visibility(if (isPortrait) View.GONE else curVisible)
    }

    /**
     * 音乐模式相关
     */
     private fun setMusicModeVisible(curVisible: Int) {
        `$`.id(R.id.bjy_base_setting_music_mode_text).visibility(curVisible)
        `$`.id(R.id.bjy_base_setting_music_mode_debug_tv).visibility(curVisible)
        `$`.id(R.id.bjy_base_setting_music_mode_switch).visibility(curVisible)
    }

    private val recentBleDevices: List<LPBleDevice>
        get() = routerViewModel.liveRoom.zxybvm.recentBleDevices

    private val connectedDevice: ZXYBDeviceInfo?
        get() = routerViewModel.liveRoom.zxybvm.connectedDevice

    private var musicModeChangeListener: MusicModeChangeListener? = null
    fun setMusicModeChangeListener(musicModeChangeListener: MusicModeChangeListener) {
        this.musicModeChangeListener = musicModeChangeListener
    }

    fun interface MusicModeChangeListener {
        fun onMusicModeChange(isOpen: Boolean)
    }

    override fun dispose() {
        musicModeChangeListener = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == requestBluetoothCode) {
            showBleDialog()
        }
    }
}

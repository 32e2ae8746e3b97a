/*
 * Ties one handwriting-board connection, driven through liveRoom.zxybvm, to a single status icon
 * and the actions behind it. Construction subscribes to the SDK's scan-status, scanned-device and
 * connect-status streams and relays each event on the main thread to the optional callbacks and to
 * the icon. Setting config draws the starting disconnected icon and installs the click listener.
 * Until a config with all six resource ids is set, the icon is left alone and status changes are
 * not forwarded to connectStateCallback. Each click picks a dialog, toast, wake-up or connect step
 * from the current connect type and status, and onDestroy ends every subscription.
 */
package com.baijiayun.liveuibase.toolbox.zxyb

import android.Manifest
import android.annotation.SuppressLint
import android.os.Build
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.baijiahulian.common.permission.AppPermissions
import com.baijiayun.bjyutils.log.LPLogger
import com.baijiayun.bjyutils.reactivex.RxUtils
import com.baijiayun.bjyutils.toast.ToastCompat
import com.baijiayun.livebase.context.LPConstants
import com.baijiayun.livebase.widgets.dialog.CommonDialog
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.widgets.dialog.BluetoothDeviceDialog
import com.zxyb.zxybbaselib.ble.entity.BleDevice
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class WritingBoardWrapper(private val context: AppCompatActivity, private val liveRoom: LiveRoom, private val icon: ImageView) {

    val tag = "zyxb-ble"

    interface DeviceScanCallback {

        fun onStartScan()

        fun onStopScan()

        fun onScanDevice(bleDevice: BleDevice)
    }

    /**
     * Gets scan start, scan stop and each found device on the main thread; when it is null these
     * events are only logged, and a scan stop is not even logged.
     */
    var deviceScanCallback:DeviceScanCallback? = null

    /**
     * Holds only the most recent permission request, since each call to
     * showBleDialogWithPermission overwrites it; onDestroy disposes that one.
     */
    private var permissionDisposable:Disposable?=null

    /**
     * Collects the three SDK subscriptions made in init plus every delayed dialog task, so all of
     * them end together in onDestroy.
     */
    private val disposables = CompositeDisposable()

    /**
     * Built on first use and then reused, so the isAdded check in showBluetoothDevicesDialog
     * always looks at the same instance.
     */
    private val bleDialog: BluetoothDeviceDialog by lazy {
        BluetoothDeviceDialog(liveRoom)
    }

    var config: Config? = null
        set(value) {
            field = value
            initView()
        }

    interface ConnectStateCallback{
        fun onConnectState(connectState: LPConstants.ZXYBConnectStatus)
    }

    var connectStateCallback:ConnectStateCallback?=null

    init {
        // Runs before any config can be set, so status events that arrive first hit the guard in
        // the subscriber and are dropped.
        subscribeZXYBSDK()
    }

    /**
     * Six drawable ids where -1 means unset; leaving any one at -1 turns off both initView and all
     * connect-status handling.
     */
    class Config {
        var bleConnectResId = -1
        var bleDisconnectResId = -1
        var bleSleepResId = -1
        var usbConnectResId = -1
        var usbDisconnectResId = -1
        var usbSleepResId = -1
    }

    @SuppressLint("MissingPermission")
    fun showBleDialogWithPermission() {
        // From API S (Android 12) the two Bluetooth runtime permissions CONNECT and SCAN are
        // requested too; below it, fine location and BLUETOOTH_ADMIN are enough. The subscriber
        // gets one combined granted flag.
        permissionDisposable = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            AppPermissions.newPermissions(context)
                    .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_ADMIN)
        } else {
            AppPermissions.newPermissions(context)
                    .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        }.subscribe({ granted ->
            if (granted) {
                showBluetoothDevicesDialog()
            } else {
                // Refused permissions lead to an info dialog whose only button closes it, and no
                // scan starts.
                CommonDialog(context, CommonDialog.ChoiceMode.Double_Blue)
                        .setMainDisplayText(context.resources.getString(R.string.base_live_ble_open_tips))
                        .setPositive(context.resources.getString(R.string.base_live_i_know_ok)) { d, i ->
                            d.dismiss()
                        }.show()
            }
        })

    }

    private fun showBluetoothDevicesDialog() {
        // initZXYB is called on every opening; the device dialog appears one second later on the
        // main thread.
        liveRoom.zxybvm.initZXYB(context)
        disposables.add(Observable.just("")
                .delay(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // A dialog that is still added is refreshed rather than shown again, so the
                    // same fragment instance is never added twice.
                    if (bleDialog.isAdded) {
                        bleDialog.refresh()
                    } else {
                        // The device list is whatever recentBleDevices holds at the moment the
                        // delay ends.
                        bleDialog.setData(liveRoom.zxybvm.recentBleDevices).show(context.supportFragmentManager, "BluetoothDeviceDialog")
                    }
                }
        )
    }

    private fun initView() {
        val mConfig = config ?: return
        // Same all-six-ids guard as the connect-status subscriber; with any id unset, no icon is
        // drawn and no click listener is set.
        if (mConfig.bleConnectResId == -1 || mConfig.bleDisconnectResId == -1 || mConfig.bleSleepResId == -1 || mConfig.usbConnectResId == -1 || mConfig.usbDisconnectResId == -1 || mConfig.usbSleepResId == -1) {
            return
        }

        // Only the connect type chooses the starting icon, and it is always a disconnected one
        // whatever the current status.
        when (liveRoom.zxybvm.connectType) {
            LPConstants.ZXYBConnectType.TYPE_BLE -> {
                icon.setImageResource(mConfig.bleDisconnectResId)
            }
            LPConstants.ZXYBConnectType.TYPE_USB, LPConstants.ZXYBConnectType.TYPE_SERIALPORT -> {
                icon.setImageResource(mConfig.usbDisconnectResId)
            }
        }

        icon.setOnClickListener {
            // Type and status are read at click time, so the action follows the SDK state, not the
            // state when config was set.
            if (liveRoom.zxybvm.connectType == LPConstants.ZXYBConnectType.TYPE_BLE) {
                when (liveRoom.zxybvm.connectStatus) {
                    LPConstants.ZXYBConnectStatus.CONNECT_STATUS_SUCCESS -> {
                        //提示用户手动断开蓝牙连接
                        CommonDialog(context, CommonDialog.ChoiceMode.Double_Blue)
                                .setMainDisplayText(context.resources.getString(R.string.base_live_ble_disconnect_by_hand))
                                .setPositive(context.resources.getString(R.string.base_confirm)) { dialog, _ ->
                                    dialog?.dismiss()
                                    // After closeZXYB the icon is switched to disconnected at
                                    // once, without waiting for a status event.
                                    liveRoom.zxybvm.closeZXYB()
                                    config?.bleDisconnectResId?.run {
                                        icon.setImageResource(this)
                                    }
                                }
                                .setNegative(context.resources.getString(R.string.base_cancel)) { dialog, _ ->
                                    dialog?.dismiss()
                                }.show()
                    }
                    // Clicks while a connection is in progress are ignored.
                    LPConstants.ZXYBConnectStatus.CONNECT_STATUS_CONNECTING -> {

                    }
                    LPConstants.ZXYBConnectStatus.CONNECT_STATUS_SLEEP -> {
                        // On BLE a sleeping board only gets a wake-up hint; nothing is sent to the
                        // device.
                        ToastCompat.showToast(context, context.getString(R.string.base_live_usb_awake_tips), Toast.LENGTH_SHORT)
                    }
                    else -> {
                        //打开蓝牙连接弹窗
                        showBleDialogWithPermission()
                    }
                }
            } else {
                // This branch covers both USB and serial-port types.
                when (liveRoom.zxybvm.connectStatus) {
                    LPConstants.ZXYBConnectStatus.CONNECT_STATUS_SUCCESS -> {
                        //提示用户手动断开usb连接
                        CommonDialog(context, CommonDialog.ChoiceMode.Double_Blue)
                                .setMainDisplayText(context.resources.getString(R.string.base_live_usb_disconnect_by_hand))
                                .setPositive(context.resources.getString(R.string.base_confirm)) { dialog, _ ->
                                    dialog?.dismiss()
                                    liveRoom.zxybvm.closeZXYB()
                                    config?.usbDisconnectResId?.run {
                                        icon.setImageResource(this)
                                    }
                                }
                                .setNegative(context.resources.getString(R.string.base_cancel)) { dialog, _ ->
                                    dialog?.dismiss()
                                }.show()
                    }
                    LPConstants.ZXYBConnectStatus.CONNECT_STATUS_SLEEP -> {
                        //如果是串口连接，模拟手动唤醒操作
                        if (liveRoom.zxybvm.connectType == LPConstants.ZXYBConnectType.TYPE_SERIALPORT) {
                            // Only the serial port can be woken from code; a USB board gets the
                            // hint toast instead.
                            liveRoom.zxybvm.setWorkState(true)
                        } else if (liveRoom.zxybvm.connectType == LPConstants.ZXYBConnectType.TYPE_USB) {
                            //如果是usb连接，提示用户要手动唤醒开启任务，才能够用手写板画图
                            ToastCompat.showToast(context, context.getString(R.string.base_live_usb_awake_tips), Toast.LENGTH_SHORT)
                        }
                    }
                    LPConstants.ZXYBConnectStatus.CONNECT_STATUS_UNKOWN -> {
                        // An unknown status connects directly with no dialog; every status not
                        // matched here does nothing on click.
                        liveRoom.zxybvm.connectZXYB()
                    }
                    else -> {
                    }
                }
            }
        }

    }

    private fun subscribeZXYBSDK() {
        //订阅蓝牙扫描状态
        disposables.add(liveRoom.zxybvm.observableOfScanStatus
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { it ->
                    if(it==true){
                        LPLogger.d(tag,"observableOfScanStatus=$it")
                        deviceScanCallback?.onStartScan()
                    }else{
                        deviceScanCallback?.onStopScan()
                    }


                }
        )
        //有设备添加进来
        disposables.add(liveRoom.zxybvm.observableOfScanDevice
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Each found device is logged, then passed on only if a scan callback is set.
                    LPLogger.d(tag,"onScanDevice name=${it.name}, address=${it.address}")
                    deviceScanCallback?.onScanDevice(it)

                }
        )
        //订阅蓝牙连接状态
        disposables.add(liveRoom.zxybvm.observableOfConnectStatus
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    LPLogger.d(tag,"connectStatus=$it")
                    // Returning here skips both the icon update and connectStateCallback, so
                    // listeners hear nothing until config is complete.
                    val mConfig = config ?: return@subscribe
                    if (mConfig.bleConnectResId == -1 || mConfig.bleDisconnectResId == -1 || mConfig.bleSleepResId == -1 || mConfig.usbConnectResId == -1 || mConfig.usbDisconnectResId == -1 || mConfig.usbSleepResId == -1) {
                        return@subscribe
                    }

                    // The icon is updated before the outside callback runs.
                    onConnectStatus(it)
                    connectStateCallback?.onConnectState(it)
                }
        )
    }

    /**
     * The config!! reads rely on the caller's guard having just found config non-null with every
     * id set.
     */
    private fun onConnectStatus(connectStatus: LPConstants.ZXYBConnectStatus) {
        when (connectStatus) {
            LPConstants.ZXYBConnectStatus.CONNECT_STATUS_SLEEP -> {
                (if (liveRoom.zxybvm.connectType == LPConstants.ZXYBConnectType.TYPE_BLE) {
                    // The type picks the icon family: BLE uses the ble ids, and USB and serial
                    // port share the usb ids.
                    config!!.bleSleepResId
                } else {
                    config!!.usbSleepResId
                }).run {
                    icon.setImageResource(this)
                }

                // The sleep hint shows for every connect type here, as a long toast.
                ToastCompat.showToast(context, context.getString(R.string.base_live_usb_awake_tips), Toast.LENGTH_LONG)
            }
            LPConstants.ZXYBConnectStatus.CONNECT_STATUS_SUCCESS -> {
                (if (liveRoom.zxybvm.connectType == LPConstants.ZXYBConnectType.TYPE_BLE) {
                    config!!.bleConnectResId
                } else {
                    config!!.usbConnectResId
                }).run {
                    icon.setImageResource(this)
                }
                // A success toast shows on each SUCCESS event, so repeated events show it again.
                ToastCompat.showToast(context, context.getString(R.string.base_live_writing_board_connect_success), Toast.LENGTH_SHORT)
            }

            LPConstants.ZXYBConnectStatus.CONNECT_STATUS_FAIL -> {
                // A failure only gets a reconnect dialog on BLE; for USB or serial the icon keeps
                // its last image.
                if (liveRoom.zxybvm.connectType == LPConstants.ZXYBConnectType.TYPE_BLE) {
                    // The reconnect button sends the user back through showBluetoothDevicesDialog,
                    // which calls initZXYB again.
                    CommonDialog(context, CommonDialog.ChoiceMode.Double_Blue)
                            .setMainDisplayText(context.resources.getString(R.string.base_live_writing_board_lose_connection))
                            .setSubtitleDisplayText(context.resources.getString(R.string.base_live_writing_board_lose_connection_tips))
                            .setSubtitleTextColor(ContextCompat.getColor(context, R.color.base_live_bluetooth_disconnected_tips))
                            .setNegative(context.resources.getString(R.string.base_cancel)) { dialog, i ->
                                dialog?.dismiss()
                            }
                            .setPositive(context.resources.getString(R.string.base_live_reconnect)) { dialog, i ->
                                showBluetoothDevicesDialog()
                            }
                            .show()
                }
            }
            else -> {
                (if (liveRoom.zxybvm.connectType == LPConstants.ZXYBConnectType.TYPE_BLE) {
                    // Every other status, such as CONNECT_STATUS_UNKOWN or CONNECTING, shows the
                    // disconnected icon for the current type.
                    config!!.bleDisconnectResId
                } else {
                    config!!.usbDisconnectResId
                }).run {
                    icon.setImageResource(this)
                }
            }
        }
    }

    fun onDestroy() {
        // After both are disposed, no more SDK events reach the icon or the callbacks; bleDialog
        // is not dismissed here.
        RxUtils.dispose(disposables)
        RxUtils.dispose(permissionDisposable)
    }
}

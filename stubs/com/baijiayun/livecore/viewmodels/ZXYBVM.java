/*
 * Stand-in for the live SDK's handwriting-board view model. The board is a device: the stand-in
 * keeps only whether the room allows one, how it connects, and the Bluetooth boards met before
 * (none until one connects).
 */
package com.baijiayun.livecore.viewmodels;

import android.content.Context;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.zxyb.zxybbaselib.ble.entity.BleDevice;

import java.util.ArrayList;
import java.util.List;

import com.baijiayun.livecore.models.LPBleDevice;
import android_serialport_api.ZXYBDeviceInfo;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class ZXYBVM {
    private final LiveRoom room;
    private final List<LPBleDevice> recentBleDevices = new ArrayList<>();
    private final LPConstants.ZXYBConnectType connectType = LPConstants.ZXYBConnectType.TYPE_BLE;

    public ZXYBVM(LiveRoom room) {
        this.room = room;
    }

    public boolean enableUseHandWritingBoard() {
        return room.getPartnerConfig().liveEnableUseHandWritingBoard;
    }

    public LPConstants.ZXYBConnectType getConnectType() {
        return connectType;
    }

    public List<LPBleDevice> getRecentBleDevices() {
        return recentBleDevices;
    }

    // toolbox: the board's scan and connection, as the device reports them

    private final List<BleDevice> scannedDevices = new ArrayList<>();
    private final PublishSubject<Boolean> scanStatus = PublishSubject.create();
    private boolean scanning;
    private final PublishSubject<BleDevice> scanDevice = PublishSubject.create();
    private final PublishSubject<LPConstants.ZXYBConnectStatus> connectStatusSubject = PublishSubject.create();
    private LPConstants.ZXYBConnectStatus connectStatus = LPConstants.ZXYBConnectStatus.CONNECT_STATUS_UNKOWN;

    /** Starts the board SDK, which scans for Bluetooth boards until one connects. */
    public void initZXYB(Context context) {
        scannedDevices.clear();
        setScanning(true);
    }

    /** The scan finds a board (device side: the stand-in's tests and starts call it). */
    public void onDeviceFound(BleDevice device) {
        if (!scanning) return;
        scannedDevices.add(device);
        scanDevice.onNext(device);
    }

    private void setScanning(boolean scanning) {
        if (this.scanning == scanning) return;
        this.scanning = scanning;
        scanStatus.onNext(scanning);
    }

    public List<BleDevice> getScannedDevices() {
        return new ArrayList<>(scannedDevices);
    }

    /** Connects a board the scan found or one met before; the scan stops. */
    public void connectBleDevice(BleDevice device) {
        setScanning(false);
        setConnectStatus(LPConstants.ZXYBConnectStatus.CONNECT_STATUS_CONNECTING);
        boolean known = false;
        for (BleDevice d : scannedDevices) known |= d.getAddress().equals(device.getAddress());
        for (BleDevice d : recentBleDevices) known |= d.getAddress().equals(device.getAddress());
        if (known && !recentBleDevices.contains(LPBleDevice.of(device))) recentBleDevices.add(0, LPBleDevice.of(device));
        setConnectStatus(known ? LPConstants.ZXYBConnectStatus.CONNECT_STATUS_SUCCESS : LPConstants.ZXYBConnectStatus.CONNECT_STATUS_FAIL);
    }

    /** Connects a cable board: it succeeds when one was met before. */
    public void connectZXYB() {
        setConnectStatus(recentBleDevices.isEmpty() ? LPConstants.ZXYBConnectStatus.CONNECT_STATUS_FAIL : LPConstants.ZXYBConnectStatus.CONNECT_STATUS_SUCCESS);
    }

    /** Disconnects the board by hand. */
    public void closeZXYB() {
        setScanning(false);
        setConnectStatus(LPConstants.ZXYBConnectStatus.CONNECT_STATUS_UNKOWN);
    }

    /** Wakes a sleeping board (true) or sends it to sleep. */
    public void setWorkState(boolean awake) {
        if (connectStatus == LPConstants.ZXYBConnectStatus.CONNECT_STATUS_SUCCESS || connectStatus == LPConstants.ZXYBConnectStatus.CONNECT_STATUS_SLEEP) {
            setConnectStatus(awake ? LPConstants.ZXYBConnectStatus.CONNECT_STATUS_SUCCESS : LPConstants.ZXYBConnectStatus.CONNECT_STATUS_SLEEP);
        }
    }

    /** The board's state changes (device side: also when it sleeps or the link drops). */
    public void setConnectStatus(LPConstants.ZXYBConnectStatus status) {
        connectStatus = status;
        connectStatusSubject.onNext(status);
    }

    public LPConstants.ZXYBConnectStatus getConnectStatus() {
        return connectStatus;
    }

    public Observable<Boolean> getObservableOfScanStatus() {
        return scanStatus;
    }

    public Observable<BleDevice> getObservableOfScanDevice() {
        return scanDevice;
    }

    public Observable<LPConstants.ZXYBConnectStatus> getObservableOfConnectStatus() {
        return connectStatusSubject;
    }

    // live room (pad)
    /** The board now connected (awake or asleep), or null. */
    public ZXYBDeviceInfo getConnectedDevice() {
        return connectStatus == LPConstants.ZXYBConnectStatus.CONNECT_STATUS_SUCCESS
                || connectStatus == LPConstants.ZXYBConnectStatus.CONNECT_STATUS_SLEEP ? new ZXYBDeviceInfo() : null;
    }
}

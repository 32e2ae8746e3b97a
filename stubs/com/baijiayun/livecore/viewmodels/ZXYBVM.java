/*
 * Stand-in for the live SDK's handwriting-board view model. The board is a device: the stand-in
 * keeps only whether the room allows one, how it connects, and the Bluetooth boards met before
 * (none until one connects).
 */
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.zxyb.zxybbaselib.ble.entity.BleDevice;

import java.util.ArrayList;
import java.util.List;

public class ZXYBVM {
    private final LiveRoom room;
    private final List<BleDevice> recentBleDevices = new ArrayList<>();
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

    public List<BleDevice> getRecentBleDevices() {
        return recentBleDevices;
    }
}

/*
 * Stand-in for the live SDK's record of a Bluetooth writing board met before: the board's name
 * and address, kept in ZXYBVM's recent devices.
 */
package com.baijiayun.livecore.models;

import com.zxyb.zxybbaselib.ble.entity.BleDevice;

public class LPBleDevice extends BleDevice {
    public LPBleDevice(String name, String address) {
        super(name, address);
    }

    /** The device itself when it is one already, else a record of its name and address. */
    public static LPBleDevice of(BleDevice device) {
        return device instanceof LPBleDevice ? (LPBleDevice) device : new LPBleDevice(device.getName(), device.getAddress());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BleDevice && getAddress().equals(((BleDevice) o).getAddress());
    }

    @Override
    public int hashCode() {
        return getAddress().hashCode();
    }
}

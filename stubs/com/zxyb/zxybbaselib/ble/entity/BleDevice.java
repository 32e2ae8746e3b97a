/*
 * Stand-in for the handwriting-board SDK's BleDevice (a device part): a Bluetooth board found in a
 * scan, by name and address.
 */
package com.zxyb.zxybbaselib.ble.entity;

public class BleDevice {
    private final String name;
    private final String address;

    public BleDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}

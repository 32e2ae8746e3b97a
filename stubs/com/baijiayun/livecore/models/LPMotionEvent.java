/*
 * Stand-in for the live SDK's pen event from the handwriting board, handed to a PPTView.
 */
package com.baijiayun.livecore.models;

import android_serialport_api.XYDataPacket;

public class LPMotionEvent {
    private XYDataPacket xyDataPacket;

    public XYDataPacket getXyDataPacket() {
        return xyDataPacket;
    }

    public void setXyDataPacket(XYDataPacket xyDataPacket) {
        this.xyDataPacket = xyDataPacket;
    }
}

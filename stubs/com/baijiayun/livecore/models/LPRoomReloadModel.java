/*
 * Stand-in for the live SDK's reload notice: the server asks clients to enter again, for the
 * reason named by eventType (for example "webrtc_type_change").
 */
package com.baijiayun.livecore.models;

public class LPRoomReloadModel {
    public String eventType;

    public LPRoomReloadModel(String eventType) {
        this.eventType = eventType;
    }
}

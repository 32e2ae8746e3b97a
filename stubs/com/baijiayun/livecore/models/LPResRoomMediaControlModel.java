/*
 * Stand-in for the live SDK's media command: a teacher turns a user's audio and video on or off.
 */
package com.baijiayun.livecore.models;

public class LPResRoomMediaControlModel {
    public String userId;
    public boolean audioOn;
    public boolean videoOn;

    public LPResRoomMediaControlModel(String userId, boolean audioOn, boolean videoOn) {
        this.userId = userId;
        this.audioOn = audioOn;
        this.videoOn = videoOn;
    }

    public boolean isAudioOn() {
        return audioOn;
    }

    public boolean isVideoOn() {
        return videoOn;
    }
}

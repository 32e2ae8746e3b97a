/*
 * Stand-in for the live SDK's study-room re-entry notice: the join code to enter again with.
 */
package com.baijiayun.livecore.models;

public class LPStudyRoomReEnterInfo {
    public String code;

    public LPStudyRoomReEnterInfo(String code) {
        this.code = code;
    }
}

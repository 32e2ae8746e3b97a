/*
 * Stand-in for the live SDK's study-room note shown on entry.
 */
package com.baijiayun.livecore.models;

public class LPStudyRoomNote {
    public String title;
    public String content;
}

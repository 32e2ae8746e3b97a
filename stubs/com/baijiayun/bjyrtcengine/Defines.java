/*
 * Stand-in for the RTC engine's constants: which of a sender's two video streams (dual-stream
 * mode) a receiver pulls.
 */
package com.baijiayun.bjyrtcengine;

public class Defines {
    public static class BJYRtcCommon {
        public enum DualStreamType {VIDEO_STREAM_HIGH, VIDEO_STREAM_LOW}
    }
}

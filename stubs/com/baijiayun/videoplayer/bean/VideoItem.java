/*
 * Stand-in for the player SDK's video description; only the watermark part is used.
 */
package com.baijiayun.videoplayer.bean;

public class VideoItem {

    public static class WaterMark {
        /**
         * Image of the mark.
         */
        public String url;
        /**
         * Corner: "1" top left, "2" top right, "3" bottom right, "4" bottom left; "0" or empty
         * means none.
         */
        public String pos;
    }
}

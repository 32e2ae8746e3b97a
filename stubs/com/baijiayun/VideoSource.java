/*
 * Stand-in for the RTC engine's VideoSource: only its target aspect ratio.
 */
package com.baijiayun;

public class VideoSource {
    public static class AspectRatio {
        public final int width;
        public final int height;

        public AspectRatio(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}

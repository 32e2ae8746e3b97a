/*
 * Stand-in for the live SDK's laser-pointer layer of a whiteboard (a renderer: nothing is drawn).
 * Only its position info is used: where the page sits in the view.
 */
package com.baijiayun.livecore.ppt.whiteboard;

public class LaserShapeLayer {
    /** The page's offset inside the view and its size, in pixels. */
    public static class PositionInfo {
        public float offsetWidth;
        public float offsetHeight;
        public float width;
        public float height;
    }
}

/*
 * Stand-in for the live SDK's whiteboard shape: a drawn item with an id. The whiteboard renderer
 * is not rebuilt; shapes keep their data only.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

public abstract class Shape {
    public String id;

    // gc-toolbox
    /** A trace shown while the pen hovers, before anything is drawn. */
    public boolean isHoverTrace;
    private final android.graphics.Paint paint = new android.graphics.Paint();

    /** The paint the shape is drawn with (its colour and stroke width). */
    public android.graphics.Paint getPaint() {
        return paint;
    }
}

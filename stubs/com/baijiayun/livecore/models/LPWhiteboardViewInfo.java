/*
 * Stand-in for the live SDK's description of the whiteboard view a shape was drawn on: the page's
 * size and offset in the view (pixels), the stroke's dash type, and whether the stroke was sent in
 * appended pieces and this is the last one.
 */
package com.baijiayun.livecore.models;

public class LPWhiteboardViewInfo {
    public int viewWidth;
    public int viewHeight;
    public float offsetWidth;
    public float offsetHeight;
    public int dashType;
    public boolean hasAppend;
    public boolean isEnd;
}

/*
 * Stand-in for the live SDK's image shape on the whiteboard: an image placed by URL, with the
 * scale the bitmap settings' slider gave it (50: as placed).
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

public class BitmapShape extends Shape {
    public String url;
    public int scale = 50;
}

/*
 * Stand-in for the live SDK's image shape on the whiteboard: an image placed by URL.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

public class BitmapShape extends Shape {
    public String url;
}

/*
 * Stand-in for the live SDK's whiteboard shape: a drawn item with an id. The whiteboard renderer
 * is not rebuilt; shapes keep their data only.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

public abstract class Shape {
    public String id;
}

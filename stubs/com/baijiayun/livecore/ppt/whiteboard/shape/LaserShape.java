/*
 * Stand-in for the live SDK's laser pointer on the whiteboard: where it points, in view pixels.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

public class LaserShape extends Shape {
    public float x, y;
}

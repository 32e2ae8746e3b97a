/*
 * Stand-in for the live SDK's free-hand stroke on the whiteboard: its points, in view pixels.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class DoodleShape extends Shape {
    public final List<PointF> points = new ArrayList<>();
}

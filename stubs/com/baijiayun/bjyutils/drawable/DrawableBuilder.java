/*
 * Stand-in for the BJY utility library's DrawableBuilder: a fluent builder that turns the shape,
 * colours, stroke, corners and size set on it into a GradientDrawable.
 */
package com.baijiayun.bjyutils.drawable;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public class DrawableBuilder {
    private int shape = GradientDrawable.RECTANGLE;
    private int solidColor = Color.TRANSPARENT;
    private int strokeColor = Color.TRANSPARENT;
    private int strokeWidth;
    private int width = -1, height = -1;
    // top-left, top-right, bottom-right, bottom-left
    private final float[] radii = new float[4];

    public DrawableBuilder shape(int shape) {
        this.shape = shape;
        return this;
    }

    public DrawableBuilder rectangle() {
        return shape(GradientDrawable.RECTANGLE);
    }

    public DrawableBuilder oval() {
        return shape(GradientDrawable.OVAL);
    }

    public DrawableBuilder line() {
        return shape(GradientDrawable.LINE);
    }

    public DrawableBuilder size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public DrawableBuilder solidColor(int color) {
        solidColor = color;
        return this;
    }

    public DrawableBuilder strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public DrawableBuilder strokeWidth(int width) {
        strokeWidth = width;
        return this;
    }

    public DrawableBuilder cornerRadius(int radius) {
        return cornerRadii(radius, radius, radius, radius);
    }

    public DrawableBuilder cornerRadii(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        radii[0] = topLeft;
        radii[1] = topRight;
        radii[2] = bottomRight;
        radii[3] = bottomLeft;
        return this;
    }

    public DrawableBuilder bottomRightRadius(int radius) {
        radii[2] = radius;
        return this;
    }

    public GradientDrawable build() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        drawable.setColor(solidColor);
        if (strokeWidth > 0) drawable.setStroke(strokeWidth, strokeColor);
        drawable.setCornerRadii(new float[]{radii[0], radii[0], radii[1], radii[1],
                radii[2], radii[2], radii[3], radii[3]});
        if (width >= 0 || height >= 0) drawable.setSize(width, height);
        return drawable;
    }
}

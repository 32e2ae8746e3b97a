/*
 * Stand-in for the live SDK's shape as sent to the room: its id, type, colour, text, the
 * drawer's role and its points relative to the page (0..1 of the page's width and height).
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livebase.context.LPConstants;

import java.util.ArrayList;
import java.util.List;

public class LPShapeModel {
    public String id;
    private LPConstants.ShapeType shapeType;
    public String strokeStyle;
    public String text;
    public LPConstants.LPUserType userType;
    public List<float[]> points = new ArrayList<>();
    /** The order of a stroke's appended pieces, and whether this piece is the last. */
    public int index;
    public boolean isEnd;
    public int dashType;

    public LPConstants.ShapeType getShapeType() {
        return shapeType;
    }

    public void setShapeType(LPConstants.ShapeType shapeType) {
        this.shapeType = shapeType;
    }
}

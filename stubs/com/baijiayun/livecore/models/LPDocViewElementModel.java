/*
 * Stand-in for the live SDK's placement of one open document window on the board: position and
 * size as fractions of the board (text, as the server sends them), maximised or full screen.
 */
package com.baijiayun.livecore.models;

public class LPDocViewElementModel {
    public String docId;
    public String x;
    public String y;
    public String width;
    public String height;
    public int max;
    public int full;

    // gc-toolbox
    /** The owner's name shown on a small-blackboard window ("" for none). */
    public String name;
}

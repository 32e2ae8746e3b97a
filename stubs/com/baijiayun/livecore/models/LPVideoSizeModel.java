/*
 * Stand-in for the live SDK's video size notice: the resolution of a user's stream.
 */
package com.baijiayun.livecore.models;

public class LPVideoSizeModel {
    public String userId;
    public int width;
    public int height;
}

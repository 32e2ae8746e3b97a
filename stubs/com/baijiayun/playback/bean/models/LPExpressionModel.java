/*
 * Stand-in for the playback SDK's expression (emoji) model: written into a comment as "[key]".
 */
package com.baijiayun.playback.bean.models;

public class LPExpressionModel {
    public String key;
    public String name;
    public String url;
}

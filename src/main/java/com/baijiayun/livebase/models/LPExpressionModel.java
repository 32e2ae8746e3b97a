/*
 * One chat expression of a room: its key (sent as "[key]" in an emoji message), its name, the box
 * name typed into a draft (such as "[smile]") and the picture's URL.
 */
package com.baijiayun.livebase.models;

public class LPExpressionModel {
    public String key;
    public String name;
    public String boxName;
    public String url;

    public LPExpressionModel() {
    }

    public LPExpressionModel(String key, String name, String boxName, String url) {
        this.key = key;
        this.name = name;
        this.boxName = boxName;
        this.url = url;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getBoxName() {
        return boxName;
    }

    public String getUrl() {
        return url;
    }
}

/*
 * One group of a small class: its id (0 means no group), name and colour as "#RRGGBB".
 */
package com.baijiayun.livebase.models;

import java.io.Serializable;

public class GroupItem implements Serializable {
    public int id;
    public String name;
    public String color;

    public GroupItem() {
    }

    public GroupItem(int id, String name, String color) {
        this.id = id;
        this.name = name;
        this.color = color;
    }

    public GroupItem(int id) {
        this.id = id;
    }
}

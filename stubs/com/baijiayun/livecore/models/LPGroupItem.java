/*
 * Stand-in for the live SDK's group entry: a group and the online users in it.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livebase.models.GroupItem;
import com.baijiayun.livebase.models.LPUserModel;

import java.util.ArrayList;
import java.util.List;

public class LPGroupItem {
    public int id;
    public GroupItem groupItemModel;
    public List<LPUserModel> userModelList = new ArrayList<>();

    public LPGroupItem(GroupItem groupItemModel) {
        this.id = groupItemModel.id;
        this.groupItemModel = groupItemModel;
    }

    // toolbox

    /** An entry for a group id alone, without its model. */
    public LPGroupItem(int id) {
        this.id = id;
    }

    // gc-courseware-ppt
    /** How many users are in the group. */
    public int count;
}

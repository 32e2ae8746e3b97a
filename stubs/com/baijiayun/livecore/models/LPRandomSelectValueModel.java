/*
 * Stand-in for the live SDK's random-select signal: the names that scroll past and the user the
 * server selected.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livebase.models.LPUserModel;

public class LPRandomSelectValueModel {
    public String[] nameList;
    public LPUserModel selectUser;

    public LPRandomSelectValueModel() {
    }

    public LPRandomSelectValueModel(String[] nameList, LPUserModel selectUser) {
        this.nameList = nameList;
        this.selectUser = selectUser;
    }
}

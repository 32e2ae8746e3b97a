package com.baijiayun.groupclassui.model;

import android.text.TextUtils;

import com.baijiayun.livebase.models.imodels.IUserModel;

/**
 * One roster entry of the teacher's small-blackboard review list: the user and whether the user
 * only joined (NORMAL), submitted (COMMIT) or has been looked at (READ). Entries are the same
 * when their users' numbers are.
 */
public class SbbStatusModel {
    public enum SbbStatus {NORMAL, COMMIT, READ}

    public IUserModel user;
    public SbbStatus sbbStatus;

    public SbbStatusModel(IUserModel user) {
        this(user, SbbStatus.NORMAL);
    }

    public SbbStatusModel(IUserModel user, SbbStatus sbbStatus) {
        this.user = user;
        this.sbbStatus = sbbStatus;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SbbStatusModel && TextUtils.equals(user.getNumber(), ((SbbStatusModel) o).user.getNumber());
    }

    @Override
    public int hashCode() {
        return user.getNumber() == null ? 0 : user.getNumber().hashCode();
    }
}

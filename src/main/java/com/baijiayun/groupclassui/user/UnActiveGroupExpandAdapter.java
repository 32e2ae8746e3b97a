package com.baijiayun.groupclassui.user;

/**
 * The off-stage users by group: the same rows as the on-stage list, without camera and microphone
 * switches and with the other per-user switches disabled.
 */
public class UnActiveGroupExpandAdapter extends ActiveGroupExpandAdapter {

    public UnActiveGroupExpandAdapter(OnlineUserPresenter presenter, IUserContract listener) {
        super(presenter, listener);
    }

    @Override
    protected boolean isActiveGroup() {
        return false;
    }
}

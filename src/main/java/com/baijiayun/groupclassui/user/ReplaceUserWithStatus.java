package com.baijiayun.groupclassui.user;

import com.baijiayun.livebase.models.imodels.IUserModel;

/**
 * A user to bring on stage while every seat is taken, with whether the user raised a hand and
 * whether the teacher answered that (a responder is invited with camera and microphone).
 */
public class ReplaceUserWithStatus {
    public final IUserModel iUserModel;
    public boolean isHandsUp;
    public boolean isResponder;

    public ReplaceUserWithStatus(IUserModel iUserModel) {
        this.iUserModel = iUserModel;
    }
}

/*
 * The user record of a live room. The room file lists users in this form (Gson reads the field
 * names), the sign model carries one, and the screens read and update the public fields directly.
 */
package com.baijiayun.livebase.models;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.imodels.IUserModel;

import java.io.Serializable;

public class LPUserModel implements IUserModel, Serializable {
    public String userId;
    public String number;
    public String name;
    public String avatar;
    public LPConstants.LPUserType type = LPConstants.LPUserType.Student;
    public LPConstants.LPEndType endType = LPConstants.LPEndType.Android;
    public int groupId;
    public GroupItem groupItem;
    public boolean isForbidChat;
    /** Device states other clients see; null when not reported. */
    public LPConstants.MediaState audioState;
    public LPConstants.MediaState videoState;
    /** Image shown while the user's camera is off. */
    public String cameraCover;
    /** 0 fills the tile with the video, 1 fits the whole video into it. */
    public int videoFit;

    public LPUserModel() {
    }

    public LPUserModel(String userId, String number, String name, LPConstants.LPUserType type) {
        this.userId = userId;
        this.number = number;
        this.name = name;
        this.type = type;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar == null ? "" : avatar;
    }

    @Override
    public LPConstants.LPUserType getType() {
        return type;
    }

    @Override
    public LPConstants.LPEndType getEndType() {
        return endType;
    }

    @Override
    public int getGroup() {
        return groupId;
    }
}

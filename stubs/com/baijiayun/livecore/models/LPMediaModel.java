/*
 * Stand-in for the live SDK's media model: one user's published stream. The media id is the user
 * id followed by "_" and the source's value for sources other than the main camera.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;

public class LPMediaModel implements IMediaModel {
    public IUserModel user;
    public LPConstants.MediaSourceType mediaSourceType = LPConstants.MediaSourceType.MainCamera;
    public boolean audioOn;
    public boolean videoOn;

    public LPMediaModel(IUserModel user, boolean audioOn, boolean videoOn) {
        this.user = user;
        this.audioOn = audioOn;
        this.videoOn = videoOn;
    }

    @Override
    public String getMediaId() {
        return mediaSourceType == LPConstants.MediaSourceType.MainCamera ? user.getUserId()
                : user.getUserId() + "_" + mediaSourceType.getValue();
    }

    @Override
    public IUserModel getUser() {
        return user;
    }

    @Override
    public LPConstants.MediaSourceType getMediaSourceType() {
        return mediaSourceType;
    }

    @Override
    public boolean isAudioOn() {
        return audioOn;
    }

    @Override
    public boolean isVideoOn() {
        return videoOn;
    }

    @Override
    public boolean isScreenShare() {
        return mediaSourceType == LPConstants.MediaSourceType.ScreenShare;
    }
}

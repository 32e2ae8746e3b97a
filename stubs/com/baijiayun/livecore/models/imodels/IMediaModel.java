/*
 * Stand-in for the live SDK's media stream description: whose stream, which source, and whether
 * its audio and video are on.
 */
package com.baijiayun.livecore.models.imodels;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.imodels.IUserModel;

public interface IMediaModel {
    String getMediaId();

    IUserModel getUser();

    LPConstants.MediaSourceType getMediaSourceType();

    boolean isAudioOn();

    boolean isVideoOn();

    boolean isScreenShare();
}

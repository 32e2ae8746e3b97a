/*
 * Stand-in for the live SDK's broadcast state of the media courseware a teacher plays: which
 * video, whether it plays, its speed and its time in seconds.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livebase.context.LPConstants;

public class LPCloudVideoStateModel {
    public String fid;
    public LPConstants.LPCloudVideoStatus status = LPConstants.LPCloudVideoStatus.NOT_PLAY;
    public float speed = 1f;
    public int time;
}

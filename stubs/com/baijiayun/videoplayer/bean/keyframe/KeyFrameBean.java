/*
 * Stand-in for the player SDK's key frame item: a point of the video, as "HH:mm:ss", and its title.
 */
package com.baijiayun.videoplayer.bean.keyframe;

import java.io.Serializable;

public class KeyFrameBean implements Serializable {
    public String timeOffset;
    public String title;
}

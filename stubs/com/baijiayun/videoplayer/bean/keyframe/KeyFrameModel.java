/*
 * Stand-in for the player SDK's key frame list of a video.
 */
package com.baijiayun.videoplayer.bean.keyframe;

import java.io.Serializable;
import java.util.List;

public class KeyFrameModel implements Serializable {
    public List<KeyFrameBean> list;
}

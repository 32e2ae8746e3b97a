/*
 * Stand-in for the live SDK's play mode of one H5 courseware.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livebase.context.LPConstants;

public class LPH5DocPlayModeModel {
    private final String docId;
    private final LPConstants.H5PlayMode playMode;

    public LPH5DocPlayModeModel(String docId, LPConstants.H5PlayMode playMode) {
        this.docId = docId;
        this.playMode = playMode;
    }

    public String getDocId() {
        return docId;
    }

    public LPConstants.H5PlayMode getPlayMode() {
        return playMode;
    }
}

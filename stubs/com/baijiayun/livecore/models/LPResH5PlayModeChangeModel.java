/*
 * Stand-in for the live SDK's notice of H5 courseware play modes: the mode of each H5 document.
 */
package com.baijiayun.livecore.models;

import java.util.List;

public class LPResH5PlayModeChangeModel {
    private final List<LPH5DocPlayModeModel> playModeModels;

    public LPResH5PlayModeChangeModel(List<LPH5DocPlayModeModel> playModeModels) {
        this.playModeModels = playModeModels;
    }

    public List<LPH5DocPlayModeModel> getPlayModeModels() {
        return playModeModels;
    }
}

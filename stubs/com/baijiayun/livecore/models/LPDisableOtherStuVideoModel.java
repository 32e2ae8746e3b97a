/*
 * Stand-in for the live SDK's notice that students may not see each other's video.
 */
package com.baijiayun.livecore.models;

public class LPDisableOtherStuVideoModel {
    private final boolean disable;

    public LPDisableOtherStuVideoModel(boolean disable) {
        this.disable = disable;
    }

    public boolean isDisable() {
        return disable;
    }
}

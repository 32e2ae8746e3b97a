/*
 * Stand-in for the live SDK's bonus-points answer: whether the last award went through and the
 * points left to give.
 */
package com.baijiayun.livecore.models;

public class LPBonusPointsRemainModel {
    public boolean success;
    public int remain;

    public LPBonusPointsRemainModel(boolean success, int remain) {
        this.success = success;
        this.remain = remain;
    }
}

/*
 * Stand-in for the live SDK's answer to a raised hand: whose hand, and whether it was agreed.
 */
package com.baijiayun.livecore.models;

public class LPSpeakApplyResResultModel {
    public String userId;
    public boolean agreed;

    public LPSpeakApplyResResultModel(String userId, boolean agreed) {
        this.userId = userId;
        this.agreed = agreed;
    }

    public boolean isApplyAgreed() {
        return agreed;
    }
}

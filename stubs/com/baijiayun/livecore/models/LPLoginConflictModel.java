/*
 * Stand-in for the live SDK's login-conflict notice: the same account entered the room elsewhere,
 * from the client end given here.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livebase.context.LPConstants;

public class LPLoginConflictModel {
    private final LPConstants.LPEndType conflictEndType;

    public LPLoginConflictModel(LPConstants.LPEndType conflictEndType) {
        this.conflictEndType = conflictEndType;
    }

    public LPConstants.LPEndType getConflictEndType() {
        return conflictEndType;
    }
}

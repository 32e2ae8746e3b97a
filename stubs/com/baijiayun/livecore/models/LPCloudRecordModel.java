/*
 * Stand-in for the live SDK's cloud-recording notice.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livebase.context.LPConstants;

public class LPCloudRecordModel {

    public static class LPRecordValueModel {
        /** 1 recording, 0 stopped, 2 paused. */
        public int status;
        /** The role of the user who changed it. */
        public LPConstants.LPUserType operator;

        public LPRecordValueModel(int status, LPConstants.LPUserType operator) {
            this.status = status;
            this.operator = operator;
        }
    }
}

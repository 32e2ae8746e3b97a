/*
 * Stand-in for the live SDK's switch letting students hand in homework.
 */
package com.baijiayun.livecore.models.roomresponse;

public class LPAllowUploadHomeworkModel {
    public final boolean allowUpload;

    public LPAllowUploadHomeworkModel(boolean allowUpload) {
        this.allowUpload = allowUpload;
    }
}

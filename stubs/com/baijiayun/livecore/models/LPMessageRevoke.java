/*
 * Stand-in for the live SDK's recall notice: which message was recalled and who had sent it.
 */
package com.baijiayun.livecore.models;

public class LPMessageRevoke {
    public String messageId;
    public String fromId;

    public LPMessageRevoke(String messageId, String fromId) {
        this.messageId = messageId;
        this.fromId = fromId;
    }
}

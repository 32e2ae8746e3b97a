/*
 * Stand-in for the live SDK's removed-user notice: who removed (from) whom (to), by user id.
 */
package com.baijiayun.livecore.models;

public class LPBlockedUserModel {
    public String from;
    public String to;

    public LPBlockedUserModel(String from, String to) {
        this.from = from;
        this.to = to;
    }
}

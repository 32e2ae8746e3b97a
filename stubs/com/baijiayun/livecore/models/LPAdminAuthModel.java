/*
 * Stand-in for the live SDK's admin rights of the current user: which tools an admin may use. A
 * teacher may use all; an assistant those the room's partner settings allow.
 */
package com.baijiayun.livecore.models;

public class LPAdminAuthModel {
    public boolean answer;

    public LPAdminAuthModel(boolean answer) {
        this.answer = answer;
    }
}

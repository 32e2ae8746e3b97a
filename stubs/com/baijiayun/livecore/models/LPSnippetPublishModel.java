/*
 * Stand-in for the live SDK's small-blackboard publish signal: the task id, who sent it, to all
 * students or to the listed ones, the time allowed in seconds and the operation (0 take back and
 * end, 1 publish, 2 revoke, 3 close the window).
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livebase.models.LPUserModel;

import java.util.List;

public class LPSnippetPublishModel {
    public String id;
    public LPUserModel from;
    public int operate;
    public boolean toAll;
    public int duration;
    public long timeStart;
    public List<User> toUserList;

    public static class User {
        public String userId;
        public String number;

        public User(String userId, String number) {
            this.userId = userId;
            this.number = number;
        }
    }
}

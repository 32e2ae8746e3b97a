/*
 * Stand-in for the live SDK's small-blackboard roster request: the task id, how many users after
 * the cursor (a user number, "" from the start) and the numbers of the users on stage.
 */
package com.baijiayun.livecore.models;

public class LPSnippetPullReqModel {
    public String id;
    public int count;
    public String cursor;
    public String[] activedUser;

    public LPSnippetPullReqModel(String id) {
        this.id = id;
    }
}

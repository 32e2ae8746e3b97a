/* Stand-in for the live SDK's small-blackboard signal that a student has joined a task. */
package com.baijiayun.livecore.models;

import com.baijiayun.livebase.models.LPUserModel;

public class LPSnippetParticipateModel {
    public String id;
    public LPUserModel from;

    public LPSnippetParticipateModel(String id, LPUserModel from) {
        this.id = id;
        this.from = from;
    }
}

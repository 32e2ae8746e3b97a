/* Stand-in for the live SDK's small-blackboard submit signal: the task id and the submitting user. */
package com.baijiayun.livecore.models;

import com.baijiayun.livebase.models.LPUserModel;

public class LPSnippetSubmitModel {
    public String id;
    public LPUserModel from;
}

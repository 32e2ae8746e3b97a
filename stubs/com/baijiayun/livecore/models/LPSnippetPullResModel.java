/*
 * Stand-in for the live SDK's small-blackboard roster answer: one page of the task's participants
 * and submitters, whether more follow, and the task's state (running, its time, and whether the
 * teacher is still waiting for submissions).
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livebase.models.imodels.IUserModel;

import java.util.List;

public class LPSnippetPullResModel {
    public String id;
    public List<IUserModel> userParticipatedList;
    public List<IUserModel> userSubmittedList;
    public boolean hasMore;
    public boolean isActive;
    public boolean isTeacherInPublishStatus;
    public int duration;
    public long timeStart;
}

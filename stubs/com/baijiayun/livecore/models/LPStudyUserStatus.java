/*
 * Stand-in for the live SDK's study-room user status: one user's seat state and study time
 * (seconds), as the study-room time rank carries it; rank is set by the ranking view.
 */
package com.baijiayun.livecore.models;

public class LPStudyUserStatus {
    public String userId;
    public String userName;
    public long duration;
    public int rank;
    public int isActive;
    public int isHangUp;
    public int isLeave;
    public int isTutor;

    public LPStudyUserStatus() {
    }

    public LPStudyUserStatus(String userId, String userName, long duration) {
        this.userId = userId;
        this.userName = userName;
        this.duration = duration;
    }
}

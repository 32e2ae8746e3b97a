package com.baijiayun.groupclassui.user;

/**
 * What OnlineUserPresenter tells the users window and its two lists about the room's users: counts,
 * the on/off-stage and blocked lists, the hands-up queue and its forbidding, a full stage, and the
 * study room's mode.
 */
public interface IUserInteractionListener {

    /** The number of users online changed. */
    void notifyOnlineUserCountChange();

    /** Users entered, left, went on or off stage, or were blocked or freed. */
    void notifyOnlineUserDataSetChange();

    /** The stage (active users) changed. */
    void notifyActiveUserDataChange();

    /** A user's media, rights or awards changed. */
    void notifyUserDataChange();

    /** A user's chat was forbidden or allowed. */
    void notifyForbidStatus();

    /** A hand was raised, answered or put down. */
    void notifyHandsUpUserDataSetChange();

    /** A raised hand was answered. */
    void notifySpeakApplyResult();

    /** Raising hands is forbidden (true) or allowed. */
    void notifyForbidHandUp(boolean isForbidHandUp);

    /** A user was to go on stage while every seat is taken. */
    void notifyCurrentSeatFull();

    /** Every blocked user was freed. */
    void showBlockedUserFreeAllUI();

    /** The study room switched its mode. */
    void notifyStudyRoomSwitch();
}

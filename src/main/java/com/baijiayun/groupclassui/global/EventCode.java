package com.baijiayun.groupclassui.global;

/**
 * Keys of the router's publish subjects: one-off commands that are not replayed to later
 * subscribers, see IRouter#getPublishSubjectByKey.
 */
public enum EventCode {
    AttachAudio,
    AttachVideo,
    DismissEvaDialog,
    NotifyCurrentSeatFull,
    UserWhenFullActiveAdd
}

package com.baijiayun.groupclassui.user;

/**
 * What the user panel shows, sent on EventKey.DisplayUserList: the online list, the hands-up
 * list, or nothing.
 */
public enum UserStatus {
    Close,
    UserList,
    HandsupList
}

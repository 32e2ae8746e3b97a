package com.baijiayun.groupclassui.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.baijiayun.groupclassui.dialog.ActiveUserFullAndReplaceDialog;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.user.ReplaceUserWithStatus;

/**
 * Opens the dialog that asks whom to take off stage so that a user can come on while every seat
 * is taken; an open one is replaced, so only one asks at a time.
 */
public final class ReplaceWindowGenerateUtil {

    private static final String TAG = "ActiveUserFullAndReplaceDialog";

    private ReplaceWindowGenerateUtil() {
    }

    public static void generateWindow(GroupClassActivity activity, IRouter router, ReplaceUserWithStatus user) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed() || user == null) return;
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment open = manager.findFragmentByTag(TAG);
        if (open instanceof ActiveUserFullAndReplaceDialog) ((ActiveUserFullAndReplaceDialog) open).dismissAllowingStateLoss();
        new ActiveUserFullAndReplaceDialog(router, user).show(manager, TAG);
    }
}

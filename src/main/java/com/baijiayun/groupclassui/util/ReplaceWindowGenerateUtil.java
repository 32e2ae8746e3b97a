package com.baijiayun.groupclassui.util;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.baijiayun.groupclassui.dialog.ActiveUserFullAndReplaceDialog;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.user.ReplaceUserWithStatus;

/**
 * Opens the stage-full dialog for a user waiting for a seat, at most one at a time.
 */
public class ReplaceWindowGenerateUtil {
    private static final String TAG = "ActiveUserFullAndReplaceDialog";

    public static void generateWindow(FragmentActivity activity, IRouter router, ReplaceUserWithStatus userAdd) {
        if (userAdd == null) return;
        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager.isStateSaved() || manager.findFragmentByTag(TAG) != null) return;
        new ActiveUserFullAndReplaceDialog(router, userAdd).show(manager, TAG);
    }
}

package com.baijiayun.groupclassui.base;

import android.view.View;
import android.view.Window;

import com.baijiayun.livebase.base.BaseDialogFragment;

/**
 * A dialog of the group class. Like the class screen behind it, it keeps the system bars hidden
 * unless hideUIMenu says otherwise.
 */
public abstract class BaseGroupDialogFragment extends BaseDialogFragment {

    protected boolean hideUIMenu() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null && hideUIMenu()) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}

package com.baijiayun.groupclassui.window.setting;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

/**
 * The group class's setting window: the shared setting window, its pages on the activity's
 * fragment manager.
 */
public class SettingWindow extends com.baijiayun.liveuibase.widgets.setting.SettingWindow {

    public SettingWindow(Context context) {
        super(context, ((FragmentActivity) context).getSupportFragmentManager());
    }
}

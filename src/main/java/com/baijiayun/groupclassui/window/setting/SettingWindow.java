package com.baijiayun.groupclassui.window.setting;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.baijiayun.liveuibase.widgets.setting.fragment.SettingOtherFragment;

/**
 * The group class's setting window: the shared setting window (a final class, so it is held, not
 * extended), its pages on the activity's fragment manager.
 */
public class SettingWindow {
    private final com.baijiayun.liveuibase.widgets.setting.SettingWindow window;

    public SettingWindow(Context context) {
        window = new com.baijiayun.liveuibase.widgets.setting.SettingWindow(context, ((FragmentActivity) context).getSupportFragmentManager());
    }

    public void setMusicModeChangeListener(SettingOtherFragment.MusicModeChangeListener listener) {
        window.setMusicModeChangeListener(listener);
    }

    public View getView() {
        return window.getView();
    }

    public void onDestroy() {
        window.onDestroy();
    }
}

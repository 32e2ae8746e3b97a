package com.baijiayun.groupclassui.window.setting;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.baijiayun.groupclassui.global.RouterListener;
import com.baijiayun.livebase.base.BaseViewModelFactory;
import com.baijiayun.liveuibase.viewmodel.RouterViewModel;
import com.baijiayun.liveuibase.widgets.setting.fragment.SettingOtherFragment;

/**
 * The group class's setting window: the shared setting window (a final class, so it is held, not
 * extended), its pages on the activity's fragment manager. Its pages read the room from the
 * activity's RouterViewModel, which the group class (routing through its own router) is given here.
 */
public class SettingWindow {
    private final com.baijiayun.liveuibase.widgets.setting.SettingWindow window;

    public SettingWindow(Context context) {
        new ViewModelProvider((FragmentActivity) context, new BaseViewModelFactory<>(RouterViewModel::new)).get(RouterViewModel.class)
                .setLiveRoom(((RouterListener) context).getLiveRoom());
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

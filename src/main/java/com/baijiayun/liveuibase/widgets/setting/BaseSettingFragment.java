/*
 * Base of the settings pages: the room through the router view model the settings window hands
 * in, the switches each page adds (a label and a SettingSwitch acting on the room), the music
 * mode and Bluetooth board entries the "other" page uses.
 */
package com.baijiayun.liveuibase.widgets.setting;

import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baijiayun.livebase.base.BaseFragment;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.utils.BaseUtilsKt;
import com.baijiayun.liveuibase.viewmodel.RouterViewModel;
import com.baijiayun.liveuibase.widgets.SettingSwitch;
import com.baijiayun.liveuibase.widgets.dialog.BluetoothDeviceDialog;

import java.util.function.Consumer;

public abstract class BaseSettingFragment extends BaseFragment {
    /** Clicks closer than this are refused as too frequent. */
    private static final long CLICK_INTERVAL_MS = 1000;
    protected RouterViewModel routerViewModel;
    private long lastClickTime = -CLICK_INTERVAL_MS;

    public void setRouterViewModel(RouterViewModel routerViewModel) {
        this.routerViewModel = routerViewModel;
    }

    protected LiveRoom getLiveRoom() {
        return routerViewModel.liveRoom;
    }

    protected LPEnterRoomNative.LPPartnerConfig getPartnerConfig() {
        return getLiveRoom().getPartnerConfig();
    }

    protected boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    protected boolean isMusicModeOn() {
        return getLiveRoom().getRecorder().isMusicModeOn();
    }

    protected void changeMusicMode(boolean on) {
        getLiveRoom().getRecorder().changeMusicModeOn(on);
    }

    /** False, with message shown, when the last accepted click was less than a second ago. */
    protected boolean checkClickable(String message) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < CLICK_INTERVAL_MS) {
            BaseUtilsKt.showToastMessage(requireContext(), message);
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /** The Bluetooth boards met before, to connect one. */
    protected void showBleDialog() {
        new BluetoothDeviceDialog(getLiveRoom()).setData(getLiveRoom().getZXYBVM().getRecentBleDevices())
                .show(getParentFragmentManager(), "BluetoothDeviceDialog");
    }

    /** Adds a row with a label and a switch to the page's switch list. */
    protected SettingSwitch addSwitch(int titleRes, boolean on, Consumer<Boolean> onChange) {
        ViewGroup list = view.findViewById(R.id.bjy_base_setting_switch_list);
        View row = LayoutInflater.from(getContext()).inflate(R.layout.bjy_base_item_setting_switch, list, false);
        ((TextView) row.findViewById(R.id.bjy_base_setting_switch_title)).setText(titleRes);
        SettingSwitch settingSwitch = row.findViewById(R.id.bjy_base_setting_switch);
        settingSwitch.setCheckedStatus(on);
        settingSwitch.setOnCheckedChangeListener((buttonView, curID) -> onChange.accept(curID == 0));
        list.addView(row);
        return settingSwitch;
    }

    protected void dispose() {
    }

    @Override
    public void onDestroy() {
        dispose();
        super.onDestroy();
    }
}

package com.baijiayun.live.ui;

import static com.baijiayun.live.ui.LiveRoomTestSupport.findText;
import static com.baijiayun.live.ui.LiveRoomTestSupport.idle;
import static com.baijiayun.live.ui.LiveRoomTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.server.RoomServer;
import com.baijiayun.liveuibase.widgets.dialog.BluetoothDeviceDialog;
import com.zxyb.zxybbaselib.ble.entity.BleDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land", sdk = 32)
public class SettingWindowTest {
    private LiveRoomTripleActivity activity;

    @After
    public void leave() {
        RoomServer.reset();
    }

    @Test
    public void settingsPagesChangeTheRoomAndTheOtherPageConnectsTheWritingBoard() throws Exception {
        activity = start(LiveRoomTripleActivity.class, "T2024", "Li Lei");
        LiveRoom room = activity.getRouterViewModel().liveRoom;
        RoomServer server = room.getServer();
        server.config.partnerConfig.liveEnableUseHandWritingBoard = true;
        BleDevice board = new BleDevice("Board 7", "00:11:22:33:44:55");
        room.getZXYBVM().initZXYB(activity);
        room.getZXYBVM().onDeviceFound(board);
        room.getZXYBVM().connectBleDevice(board);

        tap(activity.findViewById(R.id.activity_live_room_root_container), activity.getString(R.string.bjy_pad_setting));
        ViewGroup windows = activity.findViewById(R.id.activity_live_toolbox);
        assertEquals(1, windows.getChildCount());

        openPage(windows, R.string.bjy_base_setting_type_camera);
        switchOn(windows);
        assertTrue(room.getRecorder().isVideoAttached());
        openPage(windows, R.string.bjy_base_setting_type_mic);
        switchOn(windows);
        assertTrue(room.getRecorder().isAudioAttached());
        openPage(windows, R.string.bjy_base_setting_type_room_control);
        switchOn(windows);
        assertTrue(server.isChatForbiddenAll());
        openPage(windows, R.string.bjy_base_setting_type_courseware_related);
        switchOn(windows);
        assertTrue(server.isStudentsDraw());
        openPage(windows, R.string.bjy_base_setting_type_room_beauty);
        switchOn(windows);
        assertEquals(0.5f, room.getRecorder().getBeautyLevel(), 0f);

        openPage(windows, R.string.bjy_base_setting_type_other);
        assertNotNull(findText(windows, "Board 7"));
        ((ViewGroup) windows.findViewById(R.id.bjy_base_setting_music_mode_switch)).getChildAt(0).performClick();
        assertTrue(room.getRecorder().isMusicModeOn());
        tap(windows, activity.getString(R.string.bjy_base_setting_connect));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("BluetoothDeviceDialog") instanceof BluetoothDeviceDialog);

        // Back returns to the navigation only; exit closes the window.
        windows.findViewById(R.id.iv_complex_window_back).performClick();
        idle();
        assertEquals(View.GONE, windows.findViewById(R.id.iv_complex_window_back).getVisibility());
        assertNotNull(findText(windows, activity.getString(R.string.bjy_base_setting_title)));
        windows.findViewById(R.id.iv_complex_window_exit).performClick();
        idle();
        assertEquals(0, windows.getChildCount());
        assertFalse(activity.isFinishing());
    }

    private void openPage(ViewGroup windows, int title) {
        tap(windows.findViewById(R.id.fl_navigation_container), activity.getString(title));
    }

    private static void switchOn(ViewGroup windows) {
        ((ViewGroup) windows.findViewById(R.id.fl_setting_container).findViewById(R.id.bjy_base_setting_switch)).getChildAt(0).performClick();
        idle();
    }

    private static void tap(View root, String text) {
        findText(root, text).performClick();
        idle();
    }
}

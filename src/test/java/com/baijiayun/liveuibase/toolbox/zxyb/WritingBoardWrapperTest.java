package com.baijiayun.liveuibase.toolbox.zxyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livecore.viewmodels.ZXYBVM;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.toolbox.ToolboxHostActivity;
import com.baijiayun.liveuibase.toolbox.ToolboxRooms;
import com.zxyb.zxybbaselib.ble.entity.BleDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class WritingBoardWrapperTest {

    @After
    public void resetRx() {
        RxJavaPlugins.reset();
    }

    private static int shown(ImageView icon) {
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void iconAndDialogsFollowTheBoardsScanAndConnection() {
        TestScheduler time = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> time);
        ToolboxRooms.load();
        ToolboxHostActivity student = ToolboxHostActivity.enter("lily", "Lily");
        shadowOf(student.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        ImageView icon = new ImageView(student);
        student.show(icon);
        WritingBoardWrapper wrapper = new WritingBoardWrapper(student, student.liveRoom, icon);
        List<String> scan = new ArrayList<>();
        wrapper.setDeviceScanCallback(new WritingBoardWrapper.DeviceScanCallback() {
            @Override
            public void onStartScan() {
                scan.add("start");
            }

            @Override
            public void onStopScan() {
                scan.add("stop");
            }

            @Override
            public void onScanDevice(BleDevice bleDevice) {
                scan.add(bleDevice.getName());
            }
        });
        WritingBoardWrapper.Config config = new WritingBoardWrapper.Config();
        config.setBleConnectResId(R.drawable.base_answer_true_icon);
        config.setBleDisconnectResId(R.drawable.base_answer_false_icon);
        config.setBleSleepResId(R.drawable.base_ic_timer);
        config.setUsbConnectResId(R.drawable.base_answer_true_icon);
        config.setUsbDisconnectResId(R.drawable.base_answer_false_icon);
        config.setUsbSleepResId(R.drawable.base_ic_timer);
        wrapper.setConfig(config);
        ToolboxHostActivity.idle();
        assertEquals(R.drawable.base_answer_false_icon, shown(icon));

        // Not connected: the icon scans, the board is found and listed, and tapping it connects.
        icon.performClick();
        ToolboxHostActivity.idle();
        ZXYBVM board = student.liveRoom.getZXYBVM();
        board.onDeviceFound(new BleDevice("ZX-Board", "00:11:22:33:44:55"));
        time.advanceTimeBy(1, TimeUnit.SECONDS);
        ToolboxHostActivity.idle();
        DialogFragment devices = (DialogFragment) student.getSupportFragmentManager().findFragmentByTag("BluetoothDeviceDialog");
        ListView list = (ListView) ((LinearLayout) devices.getView()).getChildAt(2);
        assertEquals("ZX-Board", list.getAdapter().getItem(0));
        list.performItemClick(list, 0, 0);
        ToolboxHostActivity.idle();
        assertEquals(LPConstants.ZXYBConnectStatus.CONNECT_STATUS_SUCCESS, board.getConnectStatus());
        assertEquals(R.drawable.base_answer_true_icon, shown(icon));
        assertEquals(student.getString(R.string.base_live_writing_board_connect_success), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("start", "ZX-Board", "stop"), scan);

        // The board sleeps, then the user disconnects it by hand.
        board.setConnectStatus(LPConstants.ZXYBConnectStatus.CONNECT_STATUS_SLEEP);
        ToolboxHostActivity.idle();
        assertEquals(R.drawable.base_ic_timer, shown(icon));
        board.setWorkState(true);
        ToolboxHostActivity.idle();
        icon.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.bjysc_base_dialog_positive_blue).performClick();
        ToolboxHostActivity.idle();
        assertEquals(LPConstants.ZXYBConnectStatus.CONNECT_STATUS_UNKOWN, board.getConnectStatus());
        assertEquals(R.drawable.base_answer_false_icon, shown(icon));
        wrapper.onDestroy();
    }
}

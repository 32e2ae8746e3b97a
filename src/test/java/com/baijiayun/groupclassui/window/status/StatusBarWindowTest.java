package com.baijiayun.groupclassui.window.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.RoomHostActivity;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPNetworkStatsModel;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class StatusBarWindowTest {

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void showsClassTimeNetworkAndOpensWhatItsButtonsName() throws Exception {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RoomServer server = RoomServer.load(RoomConfig.fromFile(new File("stubs/rooms/sample-room.json")));
        RoomHostActivity activity = Robolectric.buildActivity(RoomHostActivity.class).setup().get();
        LiveRoom room = activity.enter("T2024", "Teacher Li");
        StatusBarWindow window = new StatusBarWindow(activity);
        activity.setContentView(window.getView());
        shadowOf(Looper.getMainLooper()).idle();

        TextView time = window.getView().findViewById(R.id.container_status_bar_class_time);
        TextView network = window.getView().findViewById(R.id.container_status_bar_network_status);
        assertEquals("Physics: forces and motion",
                ((TextView) window.getView().findViewById(R.id.container_status_bar_class_name)).getText().toString());
        assertEquals(activity.getString(R.string.bjysc_status_bar_class_time), time.getText().toString());
        assertEquals("--", network.getText().toString());

        room.requestClassStart();
        server.classStartedAt -= 65_000; // the class began 65 s ago
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(time.getText().toString(), time.getText().toString().startsWith(
                activity.getString(R.string.bjysc_status_bar_class_time_format, "00:01:0")));

        server.reportNetworkStats(room.getCurrentUser().getUserId(),
                new LPNetworkStatsModel(LPConstants.MediaNetworkQuality.GOOD, 1.5, LPConstants.MediaNetworkQuality.BAD, 12.5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.bjysc_net_bad), network.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.bjysc_net_bad), network.getCurrentTextColor());

        network.performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(((TextView) popup.getContentView()).getText().toString().contains("loss 12.5%"));

        List<EventKey> opened = new ArrayList<>();
        for (EventKey key : new EventKey[]{EventKey.SettingWindow, EventKey.HelpWindow, EventKey.ReportDialog, EventKey.CloseDialog}) {
            activity.getRouter().getSubjectByKey(key).subscribe(v -> opened.add(key));
        }
        for (int id : new int[]{R.id.container_status_bar_setting, R.id.container_status_bar_help,
                R.id.container_status_bar_report, R.id.container_status_bar_close}) {
            window.getView().findViewById(id).performClick();
        }
        assertEquals(List.of(EventKey.SettingWindow, EventKey.HelpWindow, EventKey.ReportDialog, EventKey.CloseDialog), opened);
    }
}

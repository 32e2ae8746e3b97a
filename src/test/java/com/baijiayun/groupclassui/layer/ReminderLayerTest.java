package com.baijiayun.groupclassui.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.RoomHostActivity;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class ReminderLayerTest {

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private static List<String> labels(ViewGroup content) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            View label = content.getChildAt(i);
            // the labels' shadows are plain views beside them
            if (label instanceof ViewGroup) texts.add(((TextView) ((ViewGroup) label).getChildAt(0)).getText().toString());
        }
        return texts;
    }

    @Test
    public void labelsGoAfterThreeSecondsExceptTheNetworkOneAndTeacherStartsClass() throws Exception {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RoomServer server = RoomServer.load(RoomConfig.fromFile(new File("stubs/rooms/sample-room.json")));
        RoomHostActivity activity = Robolectric.buildActivity(RoomHostActivity.class).setup().get();
        LiveRoom room = activity.enter("T2024", "Teacher Li");
        ReminderLayer layer = new ReminderLayer(activity);
        activity.setContentView(layer);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = layer.findViewById(R.id.window_reminder_content);

        String network = activity.getString(R.string.bjysc_network_reminder);
        activity.getRouter().getSubjectByKey(EventKey.ReminderMessage).onNext(network);
        activity.getRouter().getSubjectByKey(EventKey.ReminderErrorMessage).onNext("Connection lost");
        server.userJoin(new LPUserModel("3030", "3030", "Sun Yu", LPConstants.LPUserType.Student));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Set.of("Sun Yu  " + activity.getString(R.string.bjysc_enter_room), "Connection lost", network), new HashSet<>(labels(content)));

        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(network), labels(content));

        View startClass = layer.findViewById(R.id.bjysc_start_class);
        assertNotNull(startClass);
        Object[] checkDoc = {null};
        activity.getRouter().getSubjectByKey(EventKey.CheckSyncPreviewDoc).subscribe(v -> checkDoc[0] = v);
        startClass.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(room.isClassStarted());
        assertEquals(true, checkDoc[0]);
        assertNull(layer.findViewById(R.id.bjysc_start_class));
    }

    @Test
    public void studentGetsNoStartButtonAndSeesTheBlackboardPageBriefly() throws Exception {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RoomConfig config = RoomConfig.fromFile(new File("stubs/rooms/sample-room.json"));
        config.partnerConfig.liveBlackboardPages = 5;
        RoomServer.load(config);
        RoomHostActivity activity = Robolectric.buildActivity(RoomHostActivity.class).setup().get();
        activity.enter("S2024", "Student Xu");
        ReminderLayer layer = new ReminderLayer(activity);
        activity.setContentView(layer);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(layer.findViewById(R.id.bjysc_start_class));

        activity.getRouter().getSubjectByKey(EventKey.ReminderBlackboardPage).onNext(0.5f);
        shadowOf(Looper.getMainLooper()).idle();
        TextView page = findText(layer, "3/5");
        assertNotNull(page);
        View badge = (View) page.getParent();
        assertEquals(View.VISIBLE, badge.getVisibility());
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(badge.getVisibility() == View.VISIBLE);
    }

    private static TextView findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) return (TextView) child;
            if (child instanceof ViewGroup) {
                TextView found = findText((ViewGroup) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}

package com.baijiayun.groupclassui.window.bottommenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.RoomHostActivity;
import com.baijiayun.groupclassui.container.MenuContainer;
import com.baijiayun.groupclassui.global.EventCode;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.user.UserStatus;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class LeftMenuWindowTest {
    private final TestScheduler clock = new TestScheduler();
    private RoomServer server;
    private RoomHostActivity activity;
    private LiveRoom room;
    private View menu;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        server = RoomServer.load(RoomConfig.fromFile(new File("stubs/rooms/sample-room.json")));
        activity = Robolectric.buildActivity(RoomHostActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /** Opens the room with the code; the classroom's menu container builds the left menu. */
    private void open(String joinCode) {
        room = activity.enter(joinCode, "Tester");
        IRouter router = activity.getRouter();
        router.getSubjectByKey(EventKey.DisplayEyeCare).onNext(false);
        MenuContainer container = new MenuContainer(activity, null);
        activity.setContentView(container);
        shadowOf(Looper.getMainLooper()).idle();
        menu = container.getChildAt(0);
        for (EventKey key : new EventKey[]{EventKey.DisplayChat, EventKey.DisplayUserList, EventKey.CoursewareManageEnable,
                EventKey.ToolBox, EventKey.DisplayEyeCare, EventKey.CloseDialog, EventKey.ReminderMessage}) {
            router.getSubjectByKey(key).skip(key == EventKey.DisplayEyeCare ? 1 : 0).subscribe(v -> events.add(key + "=" + v));
        }
        router.getPublishSubjectByKey(EventCode.AttachAudio).subscribe(v -> events.add("AttachAudio=" + v));
    }

    private void click(int id) {
        menu.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void teacherButtonsPublishTheirEventsAndPausedRecordingAsksHowToGoOn() {
        open("T2024");
        assertEquals(View.GONE, menu.findViewById(R.id.fl_speak_wrapper).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.iv_record).getVisibility());

        click(R.id.iv_chat);
        click(R.id.iv_userlist);
        click(R.id.iv_courseware);
        click(R.id.activity_toolbar_box_image_1);
        click(R.id.ct_eye_care);
        click(R.id.iv_mic);
        click(R.id.container_status_bar_close);
        assertEquals(List.of("DisplayChat=true", "DisplayUserList=" + UserStatus.UserList, "CoursewareManageEnable=true",
                "ToolBox=true", "DisplayEyeCare=true", "AttachAudio=true", "CloseDialog=true"), events);

        click(R.id.iv_record);
        assertEquals(LPConstants.CloudRecordStatus.Recording, server.getCloudRecord());
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        click(R.id.iv_record);
        assertEquals(LPConstants.CloudRecordStatus.Paused, server.getCloudRecord());
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        click(R.id.iv_record);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.bjysc_record_restart_hint),
                ((TextView) dialog.findViewById(com.baijiayun.livebase.R.id.bjysc_base_dialog_main_display)).getText().toString());
        dialog.findViewById(com.baijiayun.livebase.R.id.bjysc_base_dialog_positive_blue).performClick();
        assertEquals(LPConstants.CloudRecordStatus.Recording, server.getCloudRecord());
    }

    @Test
    public void studentRaisesAHandThatCountsDownUntilAnswered() {
        open("S2024");
        View speak = menu.findViewById(R.id.iv_speak_apply);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.fl_speak_wrapper).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.iv_courseware).getVisibility());

        click(R.id.iv_mic);
        click(R.id.fl_speak_wrapper);
        assertEquals(List.of("ReminderMessage=" + activity.getString(R.string.bjysc_microphone_class_not_not_start),
                "ReminderMessage=" + activity.getString(R.string.base_class_not_start_tips)), events);

        server.startClass("2001");
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        click(R.id.fl_speak_wrapper);
        assertEquals(room.getCurrentUser().getUserId(), room.getSpeakQueueVM().getApplyList().get(0).getUserId());
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(speak.isSelected());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.view_hand_countdown).getVisibility());

        server.answerHand("2001", room.getCurrentUser().getUserId(), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(speak.isSelected());
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.view_hand_countdown).getVisibility());
    }
}

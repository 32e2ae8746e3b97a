package com.baijiayun.groupclassui.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.studyreport.StudyReportActivity;
import com.baijiayun.groupclassui.util.IntentDataHolder;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.widgets.dialog.preview.PictureWatcherFragment;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livebase.context.LPError;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.baijiayun.livecore.models.LPStudyReportModel;
import com.baijiayun.livecore.models.studyreport.LPBlackboardInfoModel;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StudyReportActivityTest {
    private final TestScheduler time = new TestScheduler();
    private RoomServer server;

    @Before
    public void enterRoom() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> time);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RoomConfig config = new RoomConfig();
        config.roomInfo.title = "Maths 7B";
        config.joinCodes.add(new RoomConfig.JoinCode("tea", LPConstants.LPUserType.Teacher));
        LPStudyReportModel ann = new LPStudyReportModel("s1", "Ann", "r1", "https://report.example.com/r1");
        ann.imgList.add(new LPBlackboardInfoModel("https://img.example.com/board1.png"));
        ann.whiteboardUrl = "https://board.example.com/r1";
        config.studyReport.reports.add(ann);
        config.studyReport.reports.add(new LPStudyReportModel("s2", "Bob", "r2", "https://report.example.com/r2"));
        server = RoomServer.load(config);
        LiveRoom room = LiveSDK.enterRoom(RuntimeEnvironment.getApplication(), new LPJoinCodeEnterRoomModel("tea", "Tom"), new LPLaunchListener() {
            @Override
            public void onLaunchSteps(int step, int totalStep) {
            }

            @Override
            public void onLaunchError(LPError error) {
            }

            @Override
            public void onLaunchSuccess(LiveRoom liveRoom) {
            }
        });
        idle();
        IntentDataHolder.getInstance().setData("liveroom", room);
    }

    @After
    public void leave() {
        RxJavaPlugins.reset();
        RoomServer.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private void tick() {
        time.advanceTimeBy(1, TimeUnit.SECONDS);
        idle();
    }

    private static String text(StudyReportActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void reportLoadsPollsAndSwitchesStudents() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyReportActivity.class);
        StudyReportActivity activity = Robolectric.buildActivity(StudyReportActivity.class, intent).setup().get();
        idle();
        assertEquals("Maths 7B", text(activity, R.id.bjy_group_loading_study_report_room_name));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()), text(activity, R.id.bjy_group_loading_study_report_date));
        tick();
        assertEquals(activity.getString(R.string.bjy_group_study_report_loading_words), text(activity, R.id.bjy_group_study_report_status_message));
        tick();

        assertEquals("Ann的学情报告", text(activity, R.id.tv_exp_title));
        WebView web = activity.findViewById(R.id.gcstudy_report_web);
        assertEquals("https://report.example.com/r1", shadowOf(web).getLastLoadedUrl());
        activity.findViewById(R.id.iv_exp_right).performClick();
        assertEquals("Bob", text(activity, R.id.tv_exp_name));
        assertEquals("https://report.example.com/r2", shadowOf(web).getLastLoadedUrl());

        activity.findViewById(R.id.rl_exp_bottom).performClick();
        idle();
        RecyclerView students = ShadowDialog.getLatestDialog().findViewById(R.id.rl_gc_user_list);
        students.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        students.layout(0, 0, 600, 600);
        assertEquals(2, students.getAdapter().getItemCount());
        students.getChildAt(0).performClick();
        idle();
        assertEquals("Ann", text(activity, R.id.tv_exp_name));

        activity.findViewById(R.id.gcstudy_report_blackboard).performClick();
        idle();
        PictureWatcherFragment watcher = (PictureWatcherFragment) activity.getSupportFragmentManager().findFragmentByTag(PictureWatcherFragment.class.getName());
        assertNotNull(watcher);
        assertEquals("1/1", ((TextView) watcher.requireView().findViewById(R.id.gcstudy_picture_index)).getText().toString());

        server.config.studyReport.failed = true;
        StudyReportActivity failing = Robolectric.buildActivity(StudyReportActivity.class, intent).setup().get();
        tick();
        tick();
        assertEquals(failing.getString(R.string.bjy_group_get_study_report_fail), text(failing, R.id.bjy_group_study_report_status_message));
        assertEquals(View.VISIBLE, failing.findViewById(R.id.bjy_group_reload_study_report_text).getVisibility());
    }
}

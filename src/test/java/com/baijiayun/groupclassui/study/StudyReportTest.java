/*
 * Tests the study report three ways: the dialog a student sees when the class ends, the report
 * screen a teacher opens from the exit dialog, and a failed report that a newly started class
 * closes. reportRoom builds a RoomConfig from the sample file, with the class already started,
 * evaluation off, auto-show of the report on and two students' reports, only the first holding a
 * blackboard image. Each test may change this config before start loads it into RoomServer.
 * Computation work runs on a virtual clock and io work runs at once on the calling thread; leave
 * restores both and resets the server.
 */
package com.baijiayun.groupclassui.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.groupclassui.Classroom;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.groupclassui.studyreport.StudyReportActivity;
import com.baijiayun.groupclassui.window.studyreport.StudyReportDialogFragment;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.widgets.dialog.preview.PictureWatcherFragment;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.models.LPStudyReportModel;
import com.baijiayun.livecore.models.studyreport.LPBlackboardInfoModel;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The study report from the group class start: the sample room with the report switched on, a class going on, two students' reports. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class StudyReportTest {
    /**
     * Virtual clock behind computation schedulers; the report screen's loading steps move only
     * when tick advances it.
     */
    private final TestScheduler time = new TestScheduler();
    private RoomConfig config;

    @Before
    public void reportRoom() throws Exception {
        RxJavaPlugins.setComputationSchedulerHandler(s -> time);
        // trampoline runs each io task on the calling thread as soon as it is scheduled, so
        // loading finishes within the test's own calls.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        config = RoomConfig.fromFile(new File(Classroom.SAMPLE_ROOM));
        config.classStarted = true;
        // Evaluation is off so that nothing else opens at class end.
        config.showEvaluation = false;
        // With auto-show on, ending the class brings up the report without a tap.
        config.partnerConfig.autoShowStudyReport = true;
        // User number 3021 is the one the report URL in the first test must carry.
        LPStudyReportModel ming = new LPStudyReportModel("3021", "Xiao Ming", "r1", "https://report.example.com/r1");
        // One blackboard image, so the picture viewer later shows 1/1.
        ming.imgList.add(new LPBlackboardInfoModel("https://img.example.com/board1.png"));
        config.studyReport.reports.add(ming);
        config.studyReport.reports.add(new LPStudyReportModel("3022", "Xiao Hong", "r2", "https://report.example.com/r2"));
    }

    @After
    public void leave() {
        RxJavaPlugins.reset();
        RoomServer.reset();
    }

    private GroupClassActivity start(String code, String name) {
        // The config is loaded on each start, so a test that changes it first, as the failure test
        // does, has the change in effect.
        RoomServer.load(config);
        return Classroom.start(code, name);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Advances the clock, then runs the posted UI work for 100.
     */
    private void tick(int seconds) {
        time.advanceTimeBy(seconds, TimeUnit.SECONDS);
        Classroom.idle(100);
    }

    @Test
    public void studyReportDialogAtClassEnd() throws Exception {
        GroupClassActivity room = start("S2024", "Xiao Ming");
        // Ending the class while the student is inside opens the report dialog, found by its
        // simple class name as the tag.
        RoomServer.get().endClass("2001");
        Classroom.idle(200);
        StudyReportDialogFragment dialog = (StudyReportDialogFragment) room.getSupportFragmentManager().findFragmentByTag(StudyReportDialogFragment.class.getSimpleName());
        View view = dialog.requireView();
        // The expected URL is the deploy type's web host followed by the report path, the room id
        // and the student's user number.
        String url = LPConstants.HOSTS_WEB[LiveSDK.getDeployType().getType()] + "web/room/studyReport?room_id=20240601&user_number=3021";
        assertEquals(url, text(view, R.id.bjy_group_study_report_url));

        // Reads the QR image's pixels and decodes them with ZXing; the result must be the same URL
        // as the text shown.
        Bitmap qr = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.bjy_group_study_report_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(url, new QRCodeReader().decode(binary).getText());

        // The copy button puts the URL on the clipboard as its first item.
        view.findViewById(R.id.bjy_group_copy_study_report_url).performClick();
        ClipboardManager clipboard = (ClipboardManager) room.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Tapping the URL asks first; only the blue answer starts an ACTION_VIEW intent with that
        // URL.
        view.findViewById(R.id.bjy_group_study_report_url).performClick();
        Classroom.idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.bjysc_base_dialog_positive_blue).performClick();
        Intent intent = shadowOf(room).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());

        // The close text dismisses the dialog, so it is no longer added.
        view.findViewById(R.id.bjy_group_close_study_report_text).performClick();
        Classroom.idle(100);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void studyReportActivityFromTheTeachersExit() {
        GroupClassActivity room = start("T2024", "Teacher Li");
        // Exit is found by its visible text; the exit dialog then offers the study report, which
        // starts StudyReportActivity.
        Classroom.withText(room.getWindow().getDecorView(), "Exit").performClick();
        Classroom.idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.bjysc_base_dialog_show_study_report).performClick();
        Classroom.idle(100);
        Intent intent = shadowOf(room).getNextStartedActivity();
        assertEquals(StudyReportActivity.class.getName(), intent.getComponent().getClassName());

        // The report screen is built from the intent the room started, so it gets the room's own
        // extras.
        StudyReportActivity report = Robolectric.buildActivity(StudyReportActivity.class, intent).setup().get();
        Classroom.idle(100);
        assertEquals("Physics: forces and motion", text(report.getWindow().getDecorView(), R.id.bjy_group_loading_study_report_room_name));
        // The loading page shows today's date in yyyy-MM-dd form, in the default locale.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()), text(report.getWindow().getDecorView(), R.id.bjy_group_loading_study_report_date));
        // The first second shows the loading words and the second brings up the reports.
        tick(1);
        assertEquals(report.getString(R.string.bjy_group_study_report_loading_words), text(report.getWindow().getDecorView(), R.id.bjy_group_study_report_status_message));
        tick(1);

        View screen = report.getWindow().getDecorView();
        // The first report shown is Xiao Ming's, and its URL is loaded in the web view; the right
        // arrow moves to Xiao Hong's and loads hers.
        assertEquals("Xiao Ming", text(screen, R.id.tv_exp_name));
        WebView web = report.findViewById(R.id.gcstudy_report_web);
        assertEquals("https://report.example.com/r1", shadowOf(web).getLastLoadedUrl());
        report.findViewById(R.id.iv_exp_right).performClick();
        assertEquals("Xiao Hong", text(screen, R.id.tv_exp_name));
        assertEquals("https://report.example.com/r2", shadowOf(web).getLastLoadedUrl());

        report.findViewById(R.id.rl_exp_bottom).performClick();
        Classroom.idle(100);
        RecyclerView students = ShadowDialog.getLatestDialog().findViewById(R.id.rl_gc_user_list);
        // The dialog's list is measured and laid out by hand at 600 px, so the RecyclerView
        // creates item views the test can click.
        students.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        students.layout(0, 0, 600, 600);
        assertEquals(2, students.getAdapter().getItemCount());
        // Picking the first student in the list brings Xiao Ming's report back.
        students.getChildAt(0).performClick();
        Classroom.idle(100);
        assertEquals("Xiao Ming", text(screen, R.id.tv_exp_name));

        report.findViewById(R.id.gcstudy_report_blackboard).performClick();
        Classroom.idle(100);
        // The picture viewer is found by the full class name as its tag, unlike the dialog above.
        PictureWatcherFragment watcher = (PictureWatcherFragment) report.getSupportFragmentManager().findFragmentByTag(PictureWatcherFragment.class.getName());
        assertNotNull(watcher);
        assertEquals("1/1", text(watcher.requireView(), R.id.gcstudy_picture_index));
    }

    @Test
    public void aFailedTaskShowsItsFailureAndANewClassClosesTheReport() throws Exception {
        // Makes the report task fail; the assistant's code still gets the report screen when the
        // class ends.
        config.studyReport.failed = true;
        GroupClassActivity room = start("A2024", "Assistant Wu");
        RoomServer.get().endClass("2001");
        Classroom.idle(200);
        // The screen is built from the intent that auto-show started at class end.
        StudyReportActivity report = Robolectric.buildActivity(StudyReportActivity.class, shadowOf(room).getNextStartedActivity()).setup().get();
        // Two seconds, as in the teacher test, bring the screen past loading to the result, here
        // the failure text with the reload button shown.
        tick(1);
        tick(1);
        View screen = report.getWindow().getDecorView();
        assertEquals(report.getString(R.string.bjy_group_get_study_report_fail), text(screen, R.id.bjy_group_study_report_status_message));
        assertEquals(View.VISIBLE, report.findViewById(R.id.bjy_group_reload_study_report_text).getVisibility());

        // A new class starting on the server closes the report screen.
        RoomServer.get().startClass("2001");
        Classroom.idle(200);
        assertTrue(report.isFinishing());
    }
}

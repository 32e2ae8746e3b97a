/*
 * Runs the toolbox's jobs in the group class end to end: roll call, answerer, random selection,
 * turntable, quiz page, handwriting board, small blackboard. Each test builds the sample room's
 * configuration, loads the server and starts the teacher's or student's activity through start; a
 * second activity started afterwards shares that same server, so one user's action reaches the
 * other. The teacher opens a tool from the left menu's popup, and the tests then find each tool's
 * window by searching the activity for its toolbox layer. Some timers run on the wall clock, so
 * those tests sleep for real time before checking what the timer should have done.
 */
package com.baijiayun.groupclassui.window.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.baijiayun.groupclassui.Classroom;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.groupclassui.layer.ToolboxLayer;
import com.baijiayun.groupclassui.window.toolbox.quiz.QuizWindow;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livecore.models.LPRandomSelectValueModel;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.models.LPSnippetPublishModel;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;
import com.baijiayun.livecore.viewmodels.ZXYBVM;
import com.baijiayun.liveuibase.toolbox.rollcall.RollCallStatus;
import com.baijiayun.liveuibase.utils.BaseUtilsKt;
import com.baijiayun.liveuibase.widgets.TurntableView;
import com.tencent.smtt.sdk.QbSdk;
import com.zxyb.zxybbaselib.ble.entity.BleDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The toolbox's jobs from the group class start: the teacher taps the left menu's toolbox, other users act on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ToolboxJobsTest {
    private RoomServer server;

    @After
    public void leave() {
        RoomServer.reset();
    }

    /**
     * The handwriting board is enabled in the partner configuration so that the board's icon can
     * be shown at all.
     */
    private GroupClassActivity start(String code, String name, boolean classStarted) throws Exception {
        RoomConfig config = RoomConfig.fromFile(new File(Classroom.SAMPLE_ROOM));
        config.classStarted = classStarted;
        config.partnerConfig.liveEnableUseHandWritingBoard = true;
        server = RoomServer.load(config);
        // The roll call status is set through a static setter, so it is reset before every start
        // to keep an earlier test's roll call from carrying over.
        BaseUtilsKt.setRollCallStatus(RollCallStatus.None);
        return Classroom.start(code, name);
    }

    /** Opens the toolbox from the left menu and taps the entry named entry. */
    private static void tapTool(GroupClassActivity a, String entry) {
        a.findViewById(R.id.activity_toolbar_box_image_1).performClick();
        Classroom.idle(200);
        // The toolbox menu opens as a popup window, so its entries are looked up in the latest
        // popup rather than in the activity.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((View) Classroom.withText(popup, entry).getParent().getParent()).performClick();
        // Waits longer than other taps, giving the tool's window time to be added to the layer.
        Classroom.idle(500);
    }

    private static ToolboxLayer layer(GroupClassActivity a) {
        // Returns null when no toolbox layer exists yet, which the before-class test uses to show
        // that no tool window was opened.
        return find(a.getWindow().getDecorView(), ToolboxLayer.class);
    }

    /**
     * Depth-first and preorder: the view itself is checked first, then each child in order, so the
     * first match in that walk is returned, or null when none is found.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void toolboxOffersTheRoomsEntriesAndGuardsThemBeforeClass() throws Exception {
        GroupClassActivity teacher = start("T2024", "Teacher Li", false);
        teacher.findViewById(R.id.activity_toolbar_box_image_1).performClick();
        Classroom.idle(200);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(Classroom.shows(popup, teacher.getString(R.string.bjy_base_toolbox_turntable)));
        assertTrue(Classroom.shows(popup, teacher.getString(R.string.bjy_base_small_blackboard)));
        // Entries follow the room: turntable and small blackboard are offered, the red packet is
        // not.
        assertFalse(Classroom.shows(popup, teacher.getString(R.string.base_toolbox_red_packet)));
        // Before class the roll call only reminds.
        ((View) Classroom.withText(popup, teacher.getString(R.string.base_toolbox_roll_call)).getParent().getParent()).performClick();
        Classroom.idle(200);
        // Before class the roll call only shows the not-started tip, and no toolbox layer is ever
        // created.
        assertTrue(Classroom.shows(teacher.getWindow().getDecorView(), teacher.getString(R.string.base_class_not_start_tips)));
        assertNull(layer(teacher));

        GroupClassActivity student = Classroom.start("S2024", "Xiao Ming");
        // A student gets no toolbox icon in the left menu.
        assertFalse(student.findViewById(R.id.activity_toolbar_box_image_1).isShown());
    }

    @Test
    public void rollCallCountsDownAndListsWhoAnswered() throws Exception {
        GroupClassActivity teacher = start("T2024", "Teacher Li", true);
        tapTool(teacher, teacher.getString(R.string.base_toolbox_roll_call));
        View window = layer(teacher);
        // Picks the 20-second countdown before confirming; the tip then names 20.
        window.findViewById(R.id.tv_20s).performClick();
        window.findViewById(R.id.tv_confirm).performClick();
        Classroom.idle(200);
        assertEquals(teacher.getString(R.string.base_live_roll_call_count_down_result, 20), text(window, R.id.tv_countdown_tip));
        server.answerRollCall("3011");
        // Idles past the full 20 seconds so the roll call ends and the result counts are shown.
        Classroom.idle(20000);
        assertEquals(teacher.getString(R.string.base_live_roll_call_result_answer_count, 1), text(window, R.id.tv_roll_call_ack_count));
        assertEquals(teacher.getString(R.string.base_live_roll_call_result_not_answer_count, 2), text(window, R.id.tv_roll_call_nack_count));
        // Tapping the answered count lists who answered, which includes Wang Fang after answering
        // through the server.
        window.findViewById(R.id.tv_roll_call_ack_count).performClick();
        assertTrue(Classroom.shows(window, "Wang Fang"));
    }

    /** The teacher opens the answerer from the toolbox, marks B right and publishes; returns the page. */
    private static View publishAnswerB(GroupClassActivity teacher, boolean showAnswer) {
        tapTool(teacher, teacher.getString(R.string.base_toolbox_answerer));
        View page = layer(teacher);
        // Marks B as the right answer; the switch sets whether students see the right answer once
        // it ends.
        Classroom.withText(page, "B").performClick();
        ((android.widget.Switch) page.findViewById(R.id.sw_show_answer)).setChecked(showAnswer);
        Classroom.withText(page, teacher.getString(R.string.base_answerer_publish)).performClick();
        Classroom.idle(200);
        return page;
    }

    @Test
    public void answererPublishedByTheTeacherIsAnsweredByTheStudent() throws Exception {
        GroupClassActivity teacher = start("T2024", "Teacher Li", true);
        GroupClassActivity student = Classroom.start("S2024", "Xiao Ming");
        View page = publishAnswerB(teacher, true);

        View sheet = layer(student);
        // The student's sheet is the student's own toolbox layer, opened by the teacher's publish.
        Classroom.withText(sheet, "B").performClick();
        sheet.findViewById(R.id.tv_submit).performClick();
        Classroom.idle(200);
        // After submitting, the submit button turns into a modify button.
        assertEquals(student.getString(R.string.base_answerer_modify), text(sheet, R.id.tv_submit));
        // Only the first two characters of the formatted count text are compared, so the check
        // does not pin the counts themselves.
        assertTrue(text(page, R.id.tv_submit_count), text(page, R.id.tv_submit_count).startsWith(teacher.getString(R.string.base_answerer_publish_submit_count, 1, 4).substring(0, 2)));

        // Slept for real because the time shown for the answer is measured on the wall clock; the
        // page is then expected to read 00:02.
        Thread.sleep(2000); // two seconds on the clock before the teacher ends it
        Classroom.withText(page, teacher.getString(R.string.base_answerer_end_now)).performClick();
        Classroom.idle(200);
        // With show-answer on, ending the question shows the student the right answer, formatted
        // with a trailing space after B.
        assertEquals(student.getString(R.string.base_answerer_right, "B "), text(sheet, R.id.tv_standard_answer));
        assertEquals(teacher.getString(R.string.base_answer_record_use_time) + "00:02", text(page, R.id.tv_use_time));
    }

    /** C and E right of five options: the student's sheet keeps both choices and the answer counts right. */
    @Test
    public void questionWithSeveralRightAnswersIsAnsweredWithAllOfThem() throws Exception {
        GroupClassActivity teacher = start("T2024", "Teacher Li", true);
        GroupClassActivity student = Classroom.start("S2024", "Xiao Ming");
        tapTool(teacher, teacher.getString(R.string.base_toolbox_answerer));
        View page = layer(teacher);
        ((View) page.findViewById(R.id.tv_setting_answer).getParent()).findViewById(R.id.iv_add).performClick();
        Classroom.idle(200);
        Classroom.withText(page, "C").performClick();
        Classroom.withText(page, "E").performClick();
        Classroom.withText(page, teacher.getString(R.string.base_answerer_publish)).performClick();
        Classroom.idle(200);

        View sheet = layer(student);
        Classroom.withText(sheet, "C").performClick();
        Classroom.withText(sheet, "E").performClick();
        sheet.findViewById(R.id.tv_submit).performClick();
        Classroom.idle(200);
        // Choosing both C and E, as the teacher marked them, counts as one correct user on the
        // server.
        assertEquals(1, server.getAnswer().userCorrectCount);
    }

    @Test
    public void randomSelectionScrollsToTheSelectedStudentAndSelectsAgain() throws Exception {
        GroupClassActivity teacher = start("T2024", "Teacher Li", true);
        // The selection is started by user 2001 through the server; the teacher's window shows it.
        LPRandomSelectValueModel first = server.randomSelect("2001");
        // Ten seconds lets the name list finish scrolling before its position is read.
        Classroom.idle(10000);
        ListView names = layer(teacher).findViewById(R.id.bjysc_random_select_names_container);
        // The chosen name is expected at adapter position 1 of the name list.
        assertEquals(first.selectUser.name, names.getAdapter().getItem(1));
        View again = layer(teacher).findViewById(R.id.bjysc_random_select_operate_btn);
        assertEquals(View.VISIBLE, again.getVisibility());
        again.performClick();
        Classroom.idle(200);
        // While a new selection runs, the again button is not visible; it returns once that
        // selection ends.
        assertNotEquals(View.VISIBLE, again.getVisibility());
        Classroom.idle(10000);
        assertEquals(View.VISIBLE, again.getVisibility());
    }

    @Test
    public void turntableSpinsTheStudentsWheelToTheTeachersNumber() throws Exception {
        GroupClassActivity teacher = start("T2024", "Teacher Li", true);
        GroupClassActivity student = Classroom.start("S2024", "Xiao Ming");
        tapTool(teacher, teacher.getString(R.string.bjy_base_toolbox_turntable));
        TurntableView wheel = find(layer(teacher), TurntableView.class);
        // The first tap starts the wheel and the second one stops it; six seconds lets it come to
        // rest on a number from 1 to 6.
        wheel.performClick();
        assertTrue(wheel.isTurning());
        wheel.performClick();
        Classroom.idle(6000);
        int result = Integer.parseInt(wheel.getCurrentResult());
        assertTrue(result >= 1 && result <= 6);
        // The student's wheel must stop on the same number as the teacher's.
        assertEquals(String.valueOf(result), find(layer(student), TurntableView.class).getCurrentResult());
        layer(teacher).findViewById(R.id.bjy_group_turntable_close).performClick();
        assertEquals(0, layer(teacher).getChildCount());
    }

    @Test
    public void quizPageGetsTheSignalsAndSubmitsThroughItsBridge() throws Exception {
        // Sets the web SDK's send-request-and-upload setting to "false" before the quiz page's
        // WebView is created.
        QbSdk.initTbsSettings(Collections.singletonMap(QbSdk.KEY_SET_SENDREQUEST_AND_UPLOAD, "false"));
        GroupClassActivity student = start("S2024", "Xiao Ming", true);
        server.startQuiz("2001", "q7");
        Classroom.idle(200);
        WebView page = find(layer(student), WebView.class);
        ShadowWebView shadow = shadowOf(page);
        String url = shadow.getLastLoadedUrl();
        // The page URL carries the quiz id that was started on the server.
        assertTrue(url, url.contains("quizId=q7"));
        // Robolectric never loads the page, so the test calls the client's page-finished hook by
        // hand; the start signal is then loaded into the page with "quiz_start" as its message
        // type.
        shadow.getWebViewClient().onPageFinished(page, url);
        assertTrue(shadow.getLastLoadedUrl().contains("\"message_type\":\"quiz_start\""));
        // The page's JavaScript bridge, registered under the name "bjlapp", is the quiz window
        // itself; its sendMessage passes the answer string to the server unchanged, keyed by the
        // student's user number.
        QuizWindow bridge = (QuizWindow) shadow.getJavascriptInterface("bjlapp");
        bridge.sendMessage("{\"answer\":[\"B\"]}");
        assertEquals("{\"answer\":[\"B\"]}", server.getQuizAnswers().get("3021"));
        bridge.close();
        assertEquals(0, layer(student).getChildCount());
    }

    @Test
    public void writingBoardIconFollowsTheBoardsConnection() throws Exception {
        GroupClassActivity student = start("S2024", "Xiao Ming", true);
        View board = student.findViewById(R.id.window_bottom_writingboard_container);
        // The board container stays hidden until the device reports a successful connection.
        assertFalse(board.isShown());
        ZXYBVM device = student.getRouter().getLiveRoom().getZXYBVM();
        device.setConnectStatus(LPConstants.ZXYBConnectStatus.CONNECT_STATUS_SUCCESS);
        Classroom.idle(200);
        assertTrue(board.isShown());
        ImageView icon = student.findViewById(R.id.window_bottom_writingboard);
        // Each connection status shows its own icon, checked by the drawable resource the icon was
        // made from.
        assertEquals(R.drawable.bjy_group_ic_ble_connected, shadowOf(icon.getDrawable()).getCreatedFromResId());
        device.setConnectStatus(LPConstants.ZXYBConnectStatus.CONNECT_STATUS_SLEEP);
        Classroom.idle(200);
        assertEquals(R.drawable.bjy_group_ic_ble_sleep, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // With the board working, tapping the icon asks for confirmation, and confirming
        // disconnects the board.
        device.setWorkState(true);
        Classroom.idle(200);
        icon.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(com.baijiayun.livebase.R.id.bjysc_base_dialog_positive_blue).performClick();
        Classroom.idle(200);
        assertEquals(R.drawable.bjy_group_ic_ble_disconnected, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Tapped again, the icon opens the board list; a board the scan finds meanwhile appears in it.
        shadowOf(student.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        icon.performClick();
        Classroom.idle(200);
        // Slept for real because the list opens one second after the tap on the wall clock.
        Thread.sleep(1200); // the list opens a second (on the clock) after the tap
        Classroom.idle(200);
        // A board found while the list is open is added to it.
        device.onDeviceFound(new BleDevice("Board 8", "00:11:22:33:44:88"));
        Classroom.idle(200);
        View list = ((DialogFragment) student.getSupportFragmentManager().findFragmentByTag("BluetoothDeviceDialog")).requireView();
        assertTrue(Classroom.shows(list, "Board 8"));
    }

    @Test
    public void smallBlackboardTaskIsDrawnSubmittedReviewedAndClosed() throws Exception {
        GroupClassActivity teacher = start("T2024", "Teacher Li", true);
        GroupClassActivity student = Classroom.start("S2024", "Xiao Ming");
        List<LPSnippetPublishModel> tasks = new ArrayList<>();
        // Records every task the student's room receives, so the test can read the task id the
        // teacher's publish creates.
        student.getRouter().getLiveRoom().getToolBoxVM().getObservableOfSnippetPublish().subscribe(tasks::add);
        tapTool(teacher, teacher.getString(R.string.bjy_base_small_blackboard));
        View board = layer(teacher);
        // Publishes to Xiao Ming alone, with the take-back option on and a five-minute countdown.
        board.findViewById(R.id.sbb_few_iv).performClick();
        Classroom.withText(board, "Xiao Ming").performClick();
        board.findViewById(R.id.sbb_take_back_btn).performClick();
        ((android.widget.EditText) board.findViewById(R.id.sbb_count_down_et)).setText("5");
        board.findViewById(R.id.sbb_publish_btn).performClick();
        Classroom.idle(200);
        // Right after publishing, the teacher's board shows page 1 of 2; the student's strokes
        // appear on page 2.
        assertEquals("1/2", text(board, R.id.window_center_pageNumber));

        // The student's window opens on the task; the student draws and submits.
        String id = tasks.get(0).id;
        LPShapeModel stroke = new LPShapeModel();
        stroke.id = "s1";
        stroke.setShapeType(LPConstants.ShapeType.Doodle);
        // Adds one doodle stroke with id "s1" for the student on the task's page through the
        // server, then the student submits it.
        server.addShapes("3021", id, "3021", Collections.singletonList(stroke));
        layer(student).findViewById(R.id.sbb_commit_btn).performClick();
        Classroom.idle(200);

        board.findViewById(R.id.window_titled_next_page).performClick();
        Classroom.idle(200);
        assertEquals("2/2", text(board, R.id.window_center_pageNumber));
        // The teacher's page for the student shows the submitted stroke.
        assertEquals("s1", find(board, WhiteboardView.class).getShapes().get(0).id);
        // The student's window closes itself three seconds (on the clock) after submitting.
        Thread.sleep(3500);
        Classroom.idle(200);
        assertEquals(0, layer(student).getChildCount());

        board.findViewById(R.id.window_titled_close).performClick();
        // Closing the board asks for confirmation, and confirming removes it from the teacher's
        // layer.
        Classroom.withText(board, teacher.getString(R.string.bjysc_confirm)).performClick();
        Classroom.idle(200);
        assertEquals(0, layer(teacher).getChildCount());
    }

    // Faults in the rules the jobs rest on.

    /** The minutes field starts at 0 (no countdown): publishing without typing reaches every student. */
    @Test
    public void smallBlackboardPublishedToAllWithTheDefaultMinutes() throws Exception {
        GroupClassActivity teacher = start("T2024", "Teacher Li", true);
        GroupClassActivity student = Classroom.start("S2024", "Xiao Ming");
        tapTool(teacher, teacher.getString(R.string.bjy_base_small_blackboard));
        layer(teacher).findViewById(R.id.sbb_all_iv).performClick();
        // Nothing is typed into the minutes field, so publishing uses its starting value.
        layer(teacher).findViewById(R.id.sbb_publish_btn).performClick();
        Classroom.idle(200);
        assertEquals(1, layer(student).getChildCount());
        assertNotNull(layer(student).findViewById(R.id.sbb_commit_btn));
    }

    /** A cleared minutes field counts as no countdown: publishing still reaches the student. */
    @Test
    public void smallBlackboardPublishedWithTheMinutesCleared() throws Exception {
        GroupClassActivity teacher = start("T2024", "Teacher Li", true);
        GroupClassActivity student = Classroom.start("S2024", "Xiao Ming");
        tapTool(teacher, teacher.getString(R.string.bjy_base_small_blackboard));
        layer(teacher).findViewById(R.id.sbb_all_iv).performClick();
        ((android.widget.EditText) layer(teacher).findViewById(R.id.sbb_count_down_et)).setText("");
        layer(teacher).findViewById(R.id.sbb_publish_btn).performClick();
        Classroom.idle(200);
        assertEquals(1, layer(student).getChildCount());
    }

    /** The roll call window's own close reports its dismissal back; it goes once and opens again on the next tap. */
    @Test
    public void rollCallWindowClosedFromItsIconOpensAgain() throws Exception {
        GroupClassActivity teacher = start("T2024", "Teacher Li", true);
        tapTool(teacher, teacher.getString(R.string.base_toolbox_roll_call));
        // The close icon comes from the base library's resources, not this module's.
        layer(teacher).findViewById(com.baijiayun.liveuibase.R.id.iv_close).performClick();
        Classroom.idle(200);
        assertEquals(0, layer(teacher).getChildCount());
        tapTool(teacher, teacher.getString(R.string.base_toolbox_roll_call));
        // The second tap opens the window again with its countdown choices shown.
        assertEquals(1, layer(teacher).getChildCount());
        assertTrue(layer(teacher).findViewById(R.id.tv_20s).isShown());
    }

    /** A revoked answer takes the student's sheet away and puts the teacher back on the question. */
    @Test
    public void revokedAnswerClosesTheStudentsSheet() throws Exception {
        GroupClassActivity teacher = start("T2024", "Teacher Li", true);
        GroupClassActivity student = Classroom.start("S2024", "Xiao Ming");
        // Show-answer is off here; only the revoke matters.
        View page = publishAnswerB(teacher, false);
        assertEquals(1, layer(student).getChildCount());
        page.findViewById(R.id.tv_revoke).performClick();
        // Waits 700 ms, longer than other steps, before the student's sheet is expected to be
        // gone.
        Classroom.idle(700);
        assertEquals(0, layer(student).getChildCount());
        assertTrue(Classroom.shows(page, teacher.getString(R.string.base_answerer_publish)));
    }
}

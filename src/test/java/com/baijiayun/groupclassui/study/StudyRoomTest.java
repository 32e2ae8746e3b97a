/*
 * Drives the group class's study room as one student, against a room server loaded from a JSON
 * stub, through its seats, modes, rank list and quick questions. Each test starts from the same
 * entry in the setup, acts through taps on real views, and checks the result both in the UI and in
 * the server's state. RxJava's computation scheduler is swapped for a virtual clock before the
 * room starts, so timed tips move only when a test advances that clock. The hook and the server
 * are undone after each test, so the next test's state comes only from its own setup.
 */
package com.baijiayun.groupclassui.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.groupclassui.Classroom;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.dialog.StudyRankDialog;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.groupclassui.layer.StudyRoomLayer;
import com.baijiayun.groupclassui.layer.StudyRoomPlaceholderLayer;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livecore.models.LPStudyUserStatus;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The study room from the group class start on the README's study-room file, as student Xiao Ming (3021). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class StudyRoomTest {
    /**
     * Resolved against the process's working directory, not the classpath, so the tests must run
     * from the module root.
     */
    static final String STUDY_ROOM = "stubs/rooms/study-room.json";
    /**
     * Virtual clock: timers scheduled on the computation scheduler fire only when a test calls
     * advanceTimeBy, so a 15-second tip can be checked without waiting 15 real seconds.
     */
    private final TestScheduler time = new TestScheduler();
    private RoomServer server;
    private GroupClassActivity room;

    @Before
    public void enterStudyRoom() throws Exception {
        // Must be set before Classroom.start, because a computation timer that the room creates
        // while starting would otherwise land on the real scheduler and never be driven by the
        // test clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> time);
        server = RoomServer.load(RoomConfig.fromFile(new File(STUDY_ROOM)));
        room = Classroom.start("S2024", "Xiao Ming");
    }

    @After
    public void leave() {
        // Removes the scheduler hook so it cannot leak into other test classes that run in the
        // same process.
        RxJavaPlugins.reset();
        RoomServer.reset();
    }

    /**
     * Looks only at the direct children of parent, not deeper, and returns the first match in
     * child order, or null when none matches; in the seat test the first ImageView child is taken
     * to be the grab button.
     */
    private static <T extends View> T child(ViewGroup parent, Class<T> type) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (type.isInstance(parent.getChildAt(i))) return type.cast(parent.getChildAt(i));
        }
        return null;
    }

    /**
     * Fails with a ClassCastException if the id names a view that is not a TextView, and with a
     * NullPointerException if the id is not under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private boolean shows(String text) {
        // Searches the activity window's whole decor view, so a toast-like tip shown anywhere in
        // the window counts, but views in a separate dialog window do not.
        return Classroom.shows(room.getWindow().getDecorView(), text);
    }

    private void tap(int id) {
        // The click alone only queues work; the 200 ms idle lets the UI act on it before the
        // caller asserts.
        room.findViewById(id).performClick();
        Classroom.idle(200);
    }

    private File picture(String name) throws Exception {
        // Written into the activity's cache directory so that a picker result can point at a file
        // that really exists; the four bytes give the file content without being a full image.
        File file = new File(room.getCacheDir(), name);
        Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        return file;
    }

    @Test
    public void studyRoomSeatsGrabAndModes() {
        ViewGroup container = room.findViewById(R.id.activity_group_study_room_container);
        // Before anyone grabs a seat, the placeholder layer holds four seat views.
        assertEquals(4, child(container, StudyRoomPlaceholderLayer.class).getChildCount());
        ImageView grab = child(container, ImageView.class);
        assertTrue(grab.isShown());
        // Grabbing the seat makes the student active on the server, adds one view to the study
        // layer and hides the grab button, as the three checks below assert.
        grab.performClick();
        Classroom.idle(200);
        assertTrue(server.isActive("3021"));
        assertEquals(1, child(container, StudyRoomLayer.class).getChildCount());
        assertEquals(View.GONE, grab.getVisibility());

        // Mode changes come from the server, as another user's action would.
        server.switchStudyRoomMode(LPConstants.StudyRoomMode.Discuss);
        Classroom.idle(200);
        assertTrue(shows(room.getString(R.string.bjysc_study_room_switch_tutor_tip)));
        // The tip is still shown before this step, and the 15 virtual seconds are enough for it to
        // disappear afterwards, which pins the tip's lifetime to at most 15 seconds of
        // computation-scheduler time.
        time.advanceTimeBy(15, TimeUnit.SECONDS);
        Classroom.idle(200);
        assertFalse(shows(room.getString(R.string.bjysc_study_room_switch_tutor_tip)));

        // In tutor mode the placeholder layer is hidden and the study container is constrained to
        // sit above the sync container.
        server.switchStudyRoomMode(LPConstants.StudyRoomMode.Tutor);
        Classroom.idle(200);
        assertFalse(child(container, StudyRoomPlaceholderLayer.class).isShown());
        assertEquals(R.id.activity_group_class_sync_container, ((ConstraintLayout.LayoutParams) container.getLayoutParams()).bottomToTop);
    }

    @Test
    public void studyRankListsUsersByStudyTime() {
        tap(R.id.gcstudy_menu_rank);
        // The dialog is found by its class name used as the fragment tag, so the rank menu must
        // add it under exactly that tag.
        StudyRankDialog dialog = (StudyRankDialog) room.getSupportFragmentManager().findFragmentByTag(StudyRankDialog.class.getName());
        ListView list = dialog.requireView().findViewById(R.id.listView);
        assertEquals("Xiao Ming", ((LPStudyUserStatus) list.getAdapter().getItem(0)).userName);

        // 3725 seconds is 3600 + 120 + 5, so it must be shown as 01:02:05 (hours, minutes,
        // seconds); isActive = 1 is expected to show the seat-up status text.
        LPStudyUserStatus zhao = new LPStudyUserStatus("3012", "Zhao Lei", 3725);
        zhao.isActive = 1;
        server.updateStudyStatus(zhao);
        Classroom.idle(200);
        // Builds the row directly from the adapter rather than from the laid-out list, so the
        // check does not depend on the list having been measured.
        View first = list.getAdapter().getView(0, null, list);
        // Zhao Lei, with more study time, now heads the list, ahead of the student who was first
        // before.
        assertEquals("Zhao Lei", text(first, R.id.tvStudyUserName));
        assertEquals("01:02:05", text(first, R.id.tvStudyDuration));
        assertEquals(room.getString(R.string.bjysc_study_room_study_seat_up), text(first, R.id.tvStudyStatus));
    }

    @Test
    public void quickQuestionPublishRecallAnswerAndRecord() throws Exception {
        tap(R.id.gcstudy_menu_quick_question);
        EditText input = room.findViewById(R.id.et_question);
        // 350 characters are typed but only 300 are kept, so the input caps the question at 300
        // characters.
        char[] longText = new char[350];
        Arrays.fill(longText, 'x');
        input.setText(new String(longText));
        assertEquals(300, input.getText().length());
        tap(R.id.iv_add);
        // The add button is expected to start a picker activity; the test answers that exact
        // intent with a file URI, as a gallery would.
        Intent picker = shadowOf(room).getNextStartedActivity();
        shadowOf(room).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("board.png"))));
        Classroom.idle(200);
        input.setText("How do I solve x^2 = 2?");
        tap(R.id.tv_publish);
        // The published question is looked up on the server by the student's user number.
        assertEquals("How do I solve x^2 = 2?", server.getQuestionNotAnswer("3021").getQuestionContent());
        assertEquals(1, server.getQuestionNotAnswer("3021").getQuestionPic().size());

        // Reopening the quick question panel while a question is pending turns the publish button
        // into a revoke button.
        tap(R.id.gcstudy_menu_quick_question);
        assertEquals(room.getString(R.string.bjysc_revoke), text(room.getWindow().getDecorView(), R.id.tv_publish));
        tap(R.id.tv_publish);
        // An id of "-1" is how these tests read "no unanswered question" for the user.
        assertEquals("-1", server.getQuestionNotAnswer("3021").getId());
        // After revoking, the input is shown and enabled again, so the question can be edited.
        assertTrue(input.isEnabled() && input.isShown());
        tap(R.id.tv_publish);
        tap(R.id.gcstudy_menu_quick_question);

        // The answer arrives from user 2001 with one picture URL; the record card is expected to
        // name that user Lin Mei.
        server.answerQuestion("2001", "3021", "x is the square root of 2", Arrays.asList("https://img.example.com/answer.png"));
        Classroom.idle(200);
        assertTrue(shows(room.getString(R.string.bjysc_study_room_question_replyed_please_check)));
        tap(R.id.tv_question_record);
        ViewGroup popups = room.findViewById(R.id.activity_group_class_popup_window_container);
        LinearLayout cards = popups.findViewById(R.id.ll_container);
        // The first card in the record list holds the question at index 0 and the answer at index
        // 1, so getChildAt(1) is the answer part.
        ViewGroup answerCard = (ViewGroup) ((ViewGroup) cards.getChildAt(0)).getChildAt(1);
        assertEquals("x is the square root of 2", text(answerCard, R.id.tv_question));
        assertEquals(room.getString(R.string.bjysc_study_room_question_answer, "Lin Mei"), text(answerCard, R.id.tv_title));

        // Tapping the answer picture adds a preview as a second view in the popup container, and
        // closing it leaves only the record popup.
        answerCard.findViewById(R.id.iv).performClick();
        Classroom.idle(200);
        View preview = popups.getChildAt(popups.getChildCount() - 1);
        assertEquals(2, popups.getChildCount());
        preview.findViewById(R.id.iv_close).performClick();
        Classroom.idle(200);
        assertEquals(1, popups.getChildCount());
    }

    @Test
    public void quickQuestionRefusesShortTextAndUnreadablePictures() {
        tap(R.id.gcstudy_menu_quick_question);
        EditText input = room.findViewById(R.id.et_question);
        // Text this short is refused: the panel stays open and the server has no question for the
        // student.
        input.setText("Why is x?");
        tap(R.id.tv_publish);
        assertTrue(input.isShown());
        assertEquals("-1", server.getQuestionNotAnswer("3021").getId());

        tap(R.id.iv_add);
        // The URI points at a file that was never written, so the picture cannot be read when the
        // question is published.
        shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(room.getCacheDir(), "gone.png"))));
        Classroom.idle(200);
        input.setText("How do I solve x^2 = 2?");
        tap(R.id.tv_publish);
        // Publishing then fails with a tip, and the server still has no pending question.
        assertTrue(shows(room.getString(R.string.bjysc_study_room_quick_question_publish_fail)));
        assertEquals("-1", server.getQuestionNotAnswer("3021").getId());
    }

    @Test
    public void equalStudyTimesShareARankAndEachSwitchRestartsTheTip() {
        server.updateStudyStatus(new LPStudyUserStatus("3012", "Zhao Lei", 1200));
        server.updateStudyStatus(new LPStudyUserStatus("2001", "Lin Mei", 300));
        Classroom.idle(200);
        tap(R.id.gcstudy_menu_rank);
        StudyRankDialog dialog = (StudyRankDialog) room.getSupportFragmentManager().findFragmentByTag(StudyRankDialog.class.getName());
        ListView list = dialog.requireView().findViewById(R.id.listView);
        // Rows 0 and 1 share rank 1 and row 2 gets rank 3, not 2: tied study times take the same
        // rank, and the next row skips one place for each extra user in the tie (ranks 1, 1, 3).
        assertEquals(1, ((LPStudyUserStatus) list.getAdapter().getItem(1)).rank);
        assertEquals(3, ((LPStudyUserStatus) list.getAdapter().getItem(2)).rank);
        dialog.dismiss();

        // Discuss is switched at virtual second 0 and SelfStudy at second 10. At second 20 a timer
        // left over from the Discuss switch would already have passed the 15 seconds seen in the
        // first test, so the self-study tip can only still be shown if the second switch started
        // its own timer.
        server.switchStudyRoomMode(LPConstants.StudyRoomMode.Discuss);
        Classroom.idle(200);
        time.advanceTimeBy(10, TimeUnit.SECONDS);
        server.switchStudyRoomMode(LPConstants.StudyRoomMode.SelfStudy);
        Classroom.idle(200);
        time.advanceTimeBy(10, TimeUnit.SECONDS);
        Classroom.idle(200);
        assertTrue(shows(room.getString(R.string.bjysc_study_room_switch_self_study_tip)));
    }
}

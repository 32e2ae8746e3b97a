/*
 * Robolectric tests that drive GroupClassActivity through Classroom.start, given a room JSON file,
 * a join code and a user name, then act as the room's other side through the RoomServer taken from
 * the live room and check what the screen shows. setUp routes every computation scheduler to one
 * TestScheduler and tearDown undoes it, so the activity's timers move only when tick advances the
 * clock, and each tick also runs pending UI work through Classroom.idle. Each test calls start
 * first, because the activity and server fields are filled there and every helper reads them.
 * Tests that need a different room pass a patched temporary copy of the sample file built by
 * room().
 */
package com.baijiayun.groupclassui.global;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.baijiayun.groupclassui.Classroom;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.dialog.QRcodeDialog;
import com.baijiayun.groupclassui.dialog.StudyNoteDialog;
import com.baijiayun.groupclassui.dialog.TimerNoteDialog;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.context.LPConstants.CloudRecordStatus;
import com.baijiayun.livebase.context.LPConstants.LPUserType;
import com.baijiayun.livebase.context.LPConstants.MediaNetworkQuality;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livebase.widgets.dialog.NoteDialog;
import com.baijiayun.livebase.widgets.dialog.preview.ChatPictureViewFragment;
import com.baijiayun.livebase.widgets.dialog.preview.ChatSavePicDialogFragment;
import com.baijiayun.livecore.models.LPNetworkStatsModel;
import com.baijiayun.livecore.models.LPPlayerViewUpdateModel;
import com.baijiayun.livecore.models.LPRedPacketModel;
import com.baijiayun.livecore.server.RoomServer;
import com.baijiayun.livecore.wrapper.LPRecorder;
import com.baijiayun.liveuibase.toolbox.evaluation.EvaDialogFragment;
import com.baijiayun.liveuibase.toolbox.redpacket.RedPacketFragment;
import com.baijiayun.liveuibase.widgets.dialog.QuestionDialogFragment;
import com.baijiayun.liveuibase.widgets.dialog.ReportDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** The group class as its start launches it (a join code and a user name on a room file), the user tapping. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class GroupClassActivityTest {
    /**
     * The sample room's class title, expected on screen whichever role enters.
     */
    private static final String TITLE = "Physics: forces and motion";
    /**
     * Virtual clock behind every computation scheduler: it starts at zero and moves only through
     * tick, so throttles, countdowns and reminder timeouts are reached by exact seconds instead of
     * real waiting.
     */
    private final TestScheduler clock = new TestScheduler();
    private GroupClassActivity activity;
    /**
     * Null after a start whose code gives no live room, so tests of a refused code must not touch
     * it.
     */
    private RoomServer server;

    @Before
    public void setUp() {
        // The handler returns the same clock for every scheduler asked for, so all delays and
        // intervals in the activity share one virtual time.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    @After
    public void tearDown() {
        // Restores the real schedulers and drops any error handler a test installed, so the next
        // test starts clean.
        RxJavaPlugins.reset();
    }

    private GroupClassActivity start(String roomFile, String code, String name) throws Exception {
        activity = Classroom.start(roomFile, code, name);
        // An empty or unknown code leaves getLiveRoom null; the guard keeps start from failing
        // before the error dialog can be checked.
        server = activity.getLiveRoom() == null ? null : activity.getLiveRoom().getServer();
        return activity;
    }

    /** The sample room file with its JSON edited: each pair of texts replaces the first by the second. */
    private static String room(String... edits) throws Exception {
        // Reads the sample room fresh on each call, so edits never build on an earlier test's
        // copy.
        String json = new String(Files.readAllBytes(Paths.get(Classroom.SAMPLE_ROOM)), UTF_8);
        // Edits come in pairs, from text to replacement; String.replace changes every occurrence,
        // a text that is absent leaves the JSON unchanged without notice, and an odd count throws
        // on the last index. For example room("\"MULTI\"", "\"ONEONONE\"") switches the template.
        for (int i = 0; i < edits.length; i += 2) json = json.replace(edits[i], edits[i + 1]);
        File file = File.createTempFile("room", ".json");
        // The copy lives only as long as the test JVM.
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(UTF_8));
        return file.getPath();
    }

    private boolean shows(String text) {
        // Searches the activity's whole decor view, so the action bar's title counts as shown too.
        return Classroom.shows(activity.getWindow().getDecorView(), text);
    }

    private View in(int containerId, int id) {
        // The lookup is scoped to one container because the same id can sit in more than one
        // container; the status bar and the left menu each have a container_status_bar_close.
        return activity.findViewById(containerId).findViewById(id);
    }

    /** A tap, then a second of the room's clock (past the buttons' tap throttles). */
    private void tap(View view) {
        view.performClick();
        tick(1);
    }

    /**
     * tick(0) runs work that is already due without moving the clock, which is how the tests let
     * server events reach the screen.
     */
    private void tick(int seconds) {
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        Classroom.idle(300);
    }

    private static String dialogText(int id) {
        // Reads from the most recently created dialog; it throws if no dialog exists or the view
        // is not a TextView.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private String me() {
        // The live room's own user id, used as the acting user in server calls and compared with
        // what the server records.
        return activity.getLiveRoom().getCurrentUser().getUserId();
    }

    private Fragment shown(Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // isAdded skips fragments that are still listed by the manager but already detached.
            if (type.isInstance(fragment) && fragment.isAdded()) return fragment;
        }
        return null;
    }

    /** The reminder labels shown (their shadows are plain views beside them). */
    private List<String> reminders() {
        ViewGroup content = activity.findViewById(R.id.window_reminder_content);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            // Only ViewGroup children hold a label, as their first child; the plain shadow views
            // beside them are skipped, so each reminder appears once.
            if (content.getChildAt(i) instanceof ViewGroup) {
                texts.add(((TextView) ((ViewGroup) content.getChildAt(i)).getChildAt(0)).getText().toString());
            }
        }
        return texts;
    }

    // Start and enter, both templates; a bad code ends in the error with retry and exit.

    @Test
    public void teacherAndStudentCodesEnterTheClassroom() throws Exception {
        // The teacher code enters with the start-class control; the student code below enters the
        // same room without it.
        start(Classroom.SAMPLE_ROOM, "T2024", "Teacher Li");
        assertTrue(shows(TITLE));
        assertTrue(shows("Start class"));
        assertFalse(shows("Quavetor")); // no action bar: the room has the whole screen

        // A second start in the same test builds a new activity and replaces both fields.
        start(Classroom.SAMPLE_ROOM, "S2024", "Xiao Ming");
        assertTrue(shows(TITLE));
        assertFalse(shows("Start class"));
    }

    @Test
    public void oneOnOneTemplateOpensItsOwnLayout() throws Exception {
        // Switches the template value everywhere in the JSON, which makes the activity inflate its
        // one-on-one layout.
        start(room("\"MULTI\"", "\"ONEONONE\""), "T2024", "Teacher Li");
        assertNotNull(activity.findViewById(R.id.activity_group_class_room_real_container));
        assertTrue(shows(TITLE));
    }

    @Test
    public void emptyOrUnknownCodeEndsInTheErrorDialog() throws Exception {
        // Both a blank code and a code the room does not know must reach the same error dialog;
        // each pass starts a fresh activity.
        for (String code : new String[]{"", "X0000"}) {
            start(Classroom.SAMPLE_ROOM, code, "Nobody");
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog != null && dialog.isShowing());
            // The blue positive button offers to retry, the negative button to leave, and only the
            // exit path is pressed here.
            assertEquals(activity.getString(R.string.bjysc_reconnect_continue), dialogText(R.id.bjysc_base_dialog_positive_blue));
            TextView exit = dialog.findViewById(R.id.bjysc_base_dialog_negative);
            assertEquals(activity.getString(R.string.bjysc_exit_room), exit.getText().toString());
            exit.performClick();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void boardPlacesTheRoomsPlayerViewsAndTheSeatRowFollowsTheStage() throws Exception {
        start(Classroom.SAMPLE_ROOM, "T2024", "Teacher Li");
        ViewGroup board = activity.findViewById(R.id.activity_group_class_sync_container);
        List<View> before = new ArrayList<>();
        // Snapshot of the board's children, so the added tile can be picked out by identity
        // afterwards.
        for (int i = 0; i < board.getChildCount(); i++) before.add(board.getChildAt(i));
        server.updatePlayerView("2001", playerView(LPConstants.LPPlayerAction.ADD, "3011_0"));
        tick(0);
        // One ADD puts two children on the board, the tile and its shadow, and the REMOVE below
        // must take both away again.
        assertEquals(before.size() + 2, board.getChildCount()); // the tile and its shadow
        View tile = null;
        for (int i = 0; i < board.getChildCount(); i++) if (!before.contains(board.getChildAt(i))) tile = board.getChildAt(i);
        // Positions are fractions of the board: x 0.25 and width 0.5 on a board 1000 px wide give
        // left 250 and width 500; the delta of 1 absorbs integer rounding.
        assertEquals(board.getWidth() / 4, tile.getLeft(), 1);
        assertEquals(board.getWidth() / 2, tile.getWidth(), 1);
        server.updatePlayerView("2001", playerView(LPConstants.LPPlayerAction.REMOVE, "3011_0"));
        tick(0);
        assertEquals(before.size(), board.getChildCount());

        ViewGroup seats = activity.findViewById(R.id.activity_group_class_video_container);
        // The seat row is the first child of the video container's first child.
        ViewGroup row = (ViewGroup) ((ViewGroup) seats.getChildAt(0)).getChildAt(0);
        assertEquals(2, row.getChildCount()); // the teacher and Wang Fang
        // Each seat takes one seventh of the row, the room's six seats plus the teacher's, so a
        // 700 px row gives 100 px seats even while only two are filled.
        assertEquals(row.getWidth() / 7, row.getChildAt(0).getWidth(), 1); // the room's six seats and the teacher's
        // Making 3012 active adds its seat and making 3011 inactive removes one, so the row
        // follows who is on stage.
        server.setActive("3012", true);
        tick(0);
        assertEquals(3, row.getChildCount());
        server.setActive("3011", false);
        tick(0);
        assertEquals(2, row.getChildCount());
    }

    /** Another admin places (ADD) or takes off (REMOVE) a camera on the board, at x 0.25, width 0.5. */
    private static LPPlayerViewUpdateModel playerView(LPConstants.LPPlayerAction action, String mediaId) {
        LPPlayerViewUpdateModel model = new LPPlayerViewUpdateModel();
        model.action = action;
        // Tile id and media id are the same, and the REMOVE below finds the tile by them.
        model.id = model.mediaId = mediaId;
        model.all = new HashSet<>();
        // Only ADD carries a position; a REMOVE sends an empty set.
        if (action == LPConstants.LPPlayerAction.ADD) {
            LPPlayerViewUpdateModel.PlayerPosition position = new LPPlayerViewUpdateModel.PlayerPosition();
            position.id = mediaId;
            position.x = "0.25";
            position.y = "0.1";
            position.width = "0.5";
            position.height = "0.4";
            model.all.add(position);
        }
        return model;
    }

    // The status bar.

    @Test
    public void statusBarShowsClassTimeAndNetworkAndItsButtonsOpenWhatTheyName() throws Exception {
        start(Classroom.SAMPLE_ROOM, "T2024", "Teacher Li");
        int bar = R.id.activity_group_class_status_bar_container;
        TextView time = (TextView) in(bar, R.id.container_status_bar_class_time);
        // Before class starts the label shows the plain caption, not a running time.
        assertEquals(activity.getString(R.string.bjysc_status_bar_class_time), time.getText().toString());
        server.startClass("2001");
        // Moving the start time 65,000 ms back makes the elapsed time 65 s; the expected prefix
        // stops before the last seconds digit, so 65 or 66 s after the tick both match.
        server.classStartedAt -= 65_000; // the class began 65 s ago
        tick(1);
        assertTrue(time.getText().toString(), time.getText().toString().startsWith(
                activity.getString(R.string.bjysc_status_bar_class_time_format, "00:01:0")));

        // One BAD quality in the stats turns the label to the bad-network text, and the popup
        // opened by tapping it quotes the 12.5 loss figure as a percentage.
        server.reportNetworkStats(me(), new LPNetworkStatsModel(MediaNetworkQuality.GOOD, 1.5, MediaNetworkQuality.BAD, 12.5));
        tick(0);
        TextView network = (TextView) in(bar, R.id.container_status_bar_network_status);
        assertEquals(activity.getString(R.string.bjysc_net_bad), network.getText().toString());
        tap(network);
        // The popup is read from the application shadow because it belongs to no dialog or
        // fragment.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing() && ((TextView) popup.getContentView()).getText().toString().contains("loss 12.5%"));

        tap(in(bar, R.id.container_status_bar_setting));
        // The settings window is added as the single child of its own container.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.activity_group_class_setting_window_container)).getChildCount());
        tap(in(bar, R.id.container_status_bar_help));
        // The help dialog's main text carries the service phone number.
        assertTrue(dialogText(R.id.bjysc_base_dialog_main_display).contains("400-000-0000"));
        tap(in(bar, R.id.container_status_bar_report));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReportDialog && ShadowDialog.getLatestDialog().isShowing());
        tap(in(bar, R.id.container_status_bar_close));
        assertEquals("End the class and leave the classroom?", dialogText(R.id.bjysc_base_dialog_main_display));
        // Confirming with the red button ends the class on the server before anything else
        // happens.
        ShadowDialog.getLatestDialog().findViewById(R.id.bjysc_base_dialog_positive_red).performClick();
        assertFalse(server.isClassStarted());
    }

    // The left menu.

    @Test
    public void leftMenuSwitchesLocalMediaOpensItsWindowsAndExitLeaves() throws Exception {
        start(Classroom.SAMPLE_ROOM, "T2024", "Teacher Li");
        int menu = R.id.activity_group_class_menu_container;
        // For a teacher the hand-raise button is hidden and the cloud-record button shown.
        assertEquals(View.GONE, in(menu, R.id.fl_speak_wrapper).getVisibility());
        assertEquals(View.VISIBLE, in(menu, R.id.iv_record).getVisibility());
        LPRecorder recorder = activity.getLiveRoom().getRecorder();
        // Both media states are read first, so the toggle checks hold whatever state the recorder
        // starts in.
        boolean audio = recorder.isAudioAttached(), video = recorder.isVideoAttached();
        tap(in(menu, R.id.iv_mic));
        assertEquals(!audio, recorder.isAudioAttached());
        tap(in(menu, R.id.iv_camera));
        assertEquals(!video, recorder.isVideoAttached());

        tap(in(menu, R.id.iv_chat));
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.activity_group_class_chat_window_container)).getChildCount());
        // Opening the user list empties the chat container, so only one side window is open at a
        // time.
        tap(in(menu, R.id.iv_userlist));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_group_class_user_window_container).getVisibility());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.activity_group_class_chat_window_container)).getChildCount());

        View eyeCare = activity.findViewById(R.id.activity_group_class_eye_care_layer);
        // Eye care toggles on each tap: the first shows its layer and the second hides it.
        tap(in(menu, R.id.ct_eye_care));
        assertEquals(View.VISIBLE, eyeCare.getVisibility());
        tap(in(menu, R.id.ct_eye_care));
        assertEquals(View.GONE, eyeCare.getVisibility());

        // Recording cycles from stopped to Recording to Paused; a tap while paused does not toggle
        // but asks first, and the blue answer resumes recording.
        tap(in(menu, R.id.iv_record));
        assertEquals(CloudRecordStatus.Recording, server.getCloudRecord());
        tap(in(menu, R.id.iv_record));
        assertEquals(CloudRecordStatus.Paused, server.getCloudRecord());
        tap(in(menu, R.id.iv_record)); // a paused recording asks how to go on
        assertEquals(activity.getString(R.string.bjysc_record_restart_hint), dialogText(R.id.bjysc_base_dialog_main_display));
        ShadowDialog.getLatestDialog().findViewById(R.id.bjysc_base_dialog_positive_blue).performClick();
        assertEquals(CloudRecordStatus.Recording, server.getCloudRecord());

        // Same id as the status bar's close button, but in() takes the one inside the menu, which
        // asks the teacher's exit question.
        tap(in(menu, R.id.container_status_bar_close));
        assertEquals(activity.getString(R.string.bjysc_exit_teacher_label), dialogText(R.id.bjysc_base_dialog_main_display));
        // The red answer closes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.bjysc_base_dialog_positive_red).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void studentsHandRaiseWaitsForClassThenReachesTheSpeakQueue() throws Exception {
        start(Classroom.SAMPLE_ROOM, "S2024", "Xiao Ming");
        View hand = in(R.id.activity_group_class_menu_container, R.id.fl_speak_wrapper);
        View raised = in(R.id.activity_group_class_menu_container, R.id.iv_speak_apply);
        assertEquals(View.VISIBLE, hand.getVisibility());
        // Students get the hand-raise button but no courseware button.
        assertEquals(View.GONE, in(R.id.activity_group_class_menu_container, R.id.iv_courseware).getVisibility());
        // Before class starts a raised hand is refused with the not-started reminder.
        tap(hand);
        assertTrue(reminders().contains(activity.getString(R.string.base_class_not_start_tips)));
        server.startClass("2001");
        tick(1);
        tap(hand);
        // After the class starts the raise reaches the server's speak queue, at its head.
        assertEquals(me(), server.getSpeakApplies().get(0).getUserId());
        // Two more seconds pass before the raised state shows on the button; the teacher's
        // positive answer then clears it.
        tick(2);
        assertTrue(raised.isSelected());
        server.answerHand("2001", me(), true);
        tick(0);
        assertFalse(raised.isSelected());
    }

    // Reminders.

    @Test
    public void remindersGoAfterThreeSecondsButTheNetworkOneAndStartClassStartsTheClass() throws Exception {
        start(Classroom.SAMPLE_ROOM, "T2024", "Teacher Li");
        // Lets the reminders raised on entering lapse, so only the two below are listed.
        tick(3);
        String network = activity.getString(R.string.bjysc_network_reminder);
        server.userJoin(new LPUserModel("3030", "3030", "Sun Yu", LPUserType.Student));
        // TERRIBLE quality with 30 loss raises the network reminder, which stays on screen, unlike
        // the join notice.
        server.reportNetworkStats(me(), new LPNetworkStatsModel(MediaNetworkQuality.GOOD, 0, MediaNetworkQuality.TERRIBLE, 30));
        tick(0);
        // The join notice is the name, two spaces and the enter-room text; a set is compared
        // because the order of the two reminders is not fixed.
        assertEquals(Set.of("Sun Yu  " + activity.getString(R.string.bjysc_enter_room), network), new HashSet<>(reminders()));
        // Three seconds later the join notice has gone and only the network reminder remains.
        tick(3);
        assertEquals(List.of(network), reminders());

        tap(activity.findViewById(R.id.bjysc_start_class));
        assertTrue(activity.getLiveRoom().isClassStarted());
        // Once pressed, the start-class control is removed from the view tree, not merely hidden.
        assertNull(activity.findViewById(R.id.bjysc_start_class));
        assertTrue(reminders().contains("Class has started"));
    }

    // The dialogs the screen opens itself.

    @Test
    public void studentGetsTheQuestionAwardRedPacketEvaluationAndKickOutNotes() throws Exception {
        // Two edits to the sample room: the empty question-before-class field gets a URL, and an
        // evaluation URL is added beside showEvaluation, so the question dialog opens on entry and
        // the evaluation dialog at class end.
        start(room("\"questionBeforeClass\": \"\"", "\"questionBeforeClass\": \"https://liveclass.example/q\"",
                "\"showEvaluation\": true", "\"showEvaluation\": true, \"evaluationUrl\": \"https://liveclass.example/eva\""), "S2024", "Xiao Ming");
        assertNotNull(shown(QuestionDialogFragment.class));
        server.startClass("2001");
        tick(1);

        // The award goes to user 3021, which the notice below shows as Xiao Ming.
        server.giveAward("2001", List.of("3021"), "like");
        tick(0);
        // the notice pops up over the screen with the awarded user's name, then flies off
        assertEquals("Xiao Ming", ((TextView) ((ViewGroup) activity.findViewById(R.id.award_view)).getChildAt(1)).getText().toString());

        LPRedPacketModel packet = new LPRedPacketModel();
        packet.id = "rp-1";
        packet.amount = 100;
        packet.duration = 3;
        // Tapping one falling packet item updates the score label with the points gained and the
        // running total.
        server.sendRedPacket(packet);
        tick(0);
        View rain = shown(RedPacketFragment.class).getView();
        rain.findViewById(R.id.gcdialogs_red_packet_item).performClick();
        tick(0);
        assertEquals("+10, 10 in all", ((TextView) rain.findViewById(R.id.gcdialogs_red_packet_score)).getText().toString());

        server.endClass("2001");
        tick(0);
        assertNotNull(shown(EvaDialogFragment.class));
        // Counting occurrences guards against the end-of-class reminder being shown twice.
        assertEquals(1, Collections.frequency(reminders(), "Class has ended"));

        List<Throwable> errors = new ArrayList<>();
        // Collects errors RxJava cannot deliver, so events arriving after the user is kicked out
        // must not raise any.
        RxJavaPlugins.setErrorHandler(errors::add);
        server.kickOut("2001", me(), true);
        tick(0);
        // After the kick-out a user joins, goes on stage, publishes and leaves, and a user already
        // on stage leaves; the screen must take each event without error.
        server.userJoin(new LPUserModel("3030", "3030", "Sun Yu", LPUserType.Student));
        server.setActive("3030", true);
        server.publish("3030", true, true);
        server.leave("3030");
        server.leave("3011"); // on stage, camera and microphone on
        tick(0);
        assertEquals(List.of(), errors);
        // The kick-out notice is a NoteDialog, and its positive button closes the activity.
        NoteDialog note = (NoteDialog) shown(NoteDialog.class);
        note.getDialog().findViewById(com.baijiayun.livebase.R.id.livebase_note_positive).performClick();
        assertTrue(activity.isFinishing());
    }

    /** A tap on the named user's video tile, which opens its menu. */
    private void tapTile(String name) {
        // The name label sits two levels inside its tile, so the grandparent of the text view
        // receives the touches.
        View tile = (View) Classroom.withText(activity.findViewById(R.id.activity_group_class_video_container), name).getParent().getParent();
        // A down and an up at the same point 50 ms apart make a tap; x 40 avoids the tile's award
        // area.
        tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 10, 0)); // beside the award area
        tile.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 40, 10, 0));
        tick(1);
    }

    @Test
    public void teachersVideoMenuAsksBeforeRemovingAStudentAndShowsTheCameraQrCode() throws Exception {
        start(Classroom.SAMPLE_ROOM, "T2024", "Teacher Li");
        // The teacher starts the class, which the kick-out option in the video menu relies on.
        server.startClass(me());
        tick(1);
        tapTile("Wang Fang");
        tap(in(R.id.activity_group_class_video_menu_container, R.id.window_video_menu_more_kickout));
        NoteDialog confirm = (NoteDialog) shown(NoteDialog.class);
        // The confirmation names the student being removed.
        assertEquals(activity.getString(R.string.kick_out_tips, "Wang Fang"),
                ((TextView) confirm.getDialog().findViewById(com.baijiayun.livebase.R.id.livebase_note_main_text)).getText().toString());
        confirm.getDialog().findViewById(com.baijiayun.livebase.R.id.livebase_note_assistant_text).performClick(); // and block
        // Confirming removes user 3011 from the room and, because block was ticked first, adds
        // that number to the blocked list.
        confirm.getDialog().findViewById(com.baijiayun.livebase.R.id.livebase_note_positive).performClick();
        tick(0);
        assertNull(server.getUser("3011"));
        assertEquals(Collections.singletonList("3011"), numbers(server.getBlockedUsers()));

        // The teacher's own tile menu offers the camera scanner, and its QR dialog's URL carries
        // the room number.
        tapTile("Teacher Li");
        tap(in(R.id.activity_group_class_video_menu_container, R.id.window_video_menu_more_scanner_camera));
        QRcodeDialog qr = (QRcodeDialog) shown(QRcodeDialog.class);
        assertTrue(((TextView) qr.getDialog().findViewById(R.id.bjy_group_qrcode_url)).getText().toString().contains("ascamera?room=20240601"));
    }

    /**
     * Maps users to their numbers in list order, so the blocked list can be compared with a plain
     * list of strings.
     */
    private static List<String> numbers(List<? extends com.baijiayun.livebase.models.imodels.IUserModel> users) {
        List<String> numbers = new ArrayList<>();
        for (com.baijiayun.livebase.models.imodels.IUserModel user : users) numbers.add(user.getNumber());
        return numbers;
    }

    @Test
    public void chatPictureOpensTheViewerWhoseSaveKeepsTheFile() throws Exception {
        start(Classroom.SAMPLE_ROOM, "T2024", "Teacher Li");
        File picture = File.createTempFile("board", ".png");
        // Five known bytes, so the saved copy can be compared with the original byte for byte.
        byte[] bytes = {1, 2, 3, 4, 5};
        Files.write(picture.toPath(), bytes);
        // An image message whose content is the file's URI, sent by user 3011.
        server.sendMessage("3011", picture.toURI().toString(), false, LPConstants.MessageType.Image);
        tap(in(R.id.activity_group_class_menu_container, R.id.iv_chat));
        View image = in(R.id.activity_group_class_chat_window_container, R.id.img_msg_iv);
        // A down and an up on the image thumbnail open the picture viewer.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        tick(0);
        View viewer = shown(ChatPictureViewFragment.class).getView();
        // One image in the chat gives the index 1/1.
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.gcdialogs_picture_index)).getText().toString());
        viewer.findViewById(R.id.gcdialogs_picture_save).performClick();
        tick(0);
        shown(ChatSavePicDialogFragment.class).getView().findViewById(R.id.gcdialogs_save_picture_confirm).performClick();
        // The save finishes outside the virtual clock, so the loop waits in real time, 20 ms per
        // round for up to 100 rounds, until the save dialog is gone.
        for (int i = 0; i < 100 && shown(ChatSavePicDialogFragment.class) != null; i++) {
            Thread.sleep(20);
            Classroom.idle(100);
        }
        // The copy must land in the app's external pictures folder under the original file name.
        assertArrayEquals(bytes, Files.readAllBytes(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), picture.getName()).toPath()));
    }

    @Test
    public void studyRoomShowsItsNoteAndTheTutorClosingCountsDownToLeave() throws Exception {
        // Adds a studyRoom block with a note after the template field; the room then shows that
        // note when entered.
        start(room("\"template\": \"MULTI\"", "\"template\": \"MULTI\", \"studyRoom\": {\"note\": {\"title\": \"Quiet\", \"content\": \"Phones off\"}}"),
                "T2024", "Teacher Li");
        assertNotNull(shown(StudyNoteDialog.class));
        // Closing the tutor opens a countdown dialog; six seconds later it has closed itself and
        // the activity is finishing.
        server.closeTutor(me());
        tick(0);
        DialogFragment closing = (DialogFragment) shown(TimerNoteDialog.class);
        assertNotNull(closing);
        tick(6);
        assertFalse(closing.isAdded());
        assertTrue(activity.isFinishing());
    }
}

/*
 * Opens the group class's users window on the sample room, as the teacher or a student, and checks
 * its tabs, lists and per-user switches against a room server loaded from the sample file. Setup
 * only reads the room configuration and marks the class as started; the server is loaded and the
 * activity started later, in open or in the test itself, so a test can change the configuration
 * first, as the full-stage tests do with the seat limit. The helpers find views by the text they
 * show and climb from that text to its row, group header or tab, so the tests depend on how those
 * layouts nest. Each action is followed by a short idle, and each result is read both from the
 * window's counters and from the server.
 */
package com.baijiayun.groupclassui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.baijiayun.groupclassui.Classroom;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

/**
 * The users window as the group class opens it from its left menu, on the sample room (teacher
 * T2024; assistant 2001 Lin Mei; students 3011 Wang Fang on stage and 3013 Chen Jie in the red
 * team, 3012 Zhao Lei in the blue team).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class UsersWindowTest {
    private RoomConfig config;
    private RoomServer server;
    private GroupClassActivity activity;
    private View root;

    @Before
    public void setUp() throws Exception {
        // Only the configuration is read here; loading the server is left to open so that tests
        // can edit the configuration before anyone enters.
        config = RoomConfig.fromFile(new File(Classroom.SAMPLE_ROOM));
        // With the class started, a student who enters is put on stage, which the student test
        // relies on.
        config.classStarted = true;
    }

    @After
    public void tearDown() {
        RoomServer.reset();
    }

    /** Enters with the code and taps the left menu's users button. */
    private void open(String code, String name) {
        server = RoomServer.load(config);
        activity = Classroom.start(code, name);
        // Taps the users button in the left menu, then keeps the window's container as root, the
        // subtree that later text searches look in.
        click(activity.findViewById(R.id.iv_userlist));
        root = activity.findViewById(R.id.activity_group_class_user_window_container);
    }

    private void click(View view) {
        view.performClick();
        Classroom.idle(300);
    }

    private boolean shows(String text) {
        return Classroom.shows(root, text);
    }

    private TextView text(String text) {
        TextView view = Classroom.withText(root, text);
        // The searched text is used as the failure message, so a missing view names the text that
        // was not found.
        assertNotNull(text, view);
        return view;
    }

    /** The view with the id in the row that shows the text. */
    private <T extends View> T inRow(String text, int id) {
        View row = text(text);
        while (row.findViewById(id) == null) row = (View) row.getParent();
        return row.findViewById(id);
    }

    private void tap(String text, int id) {
        click(inRow(text, id));
    }

    /** Taps a group's header to open or close it. */
    private void tapGroup(String header) {
        // The header text's parent is taken as the group view and its parent as the expandable
        // list; performItemClick with the group's flat position toggles it open or closed.
        View group = (View) text(header).getParent();
        ExpandableListView list = (ExpandableListView) group.getParent();
        list.performItemClick(group, list.getPositionForView(group), 0);
        Classroom.idle(300);
    }

    /** Taps a tab of the users window. */
    private void tapTab(String title) {
        // The tab title's grandparent is taken as the clickable tab view.
        click((View) text(title).getParent().getParent());
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void teacherSeesTabsAndStageOffStageAndBlockedListsByGroup() {
        open("T2024", "Teacher Li");
        // Five online users are the teacher, Lin Mei, Wang Fang, Chen Jie and Zhao Lei; two are on
        // stage (the teacher and Wang Fang) and three are off stage.
        assertTrue(shows("Online (5)") && shows("Hands up (0)"));
        assertTrue(shows("On stage (2)") && shows("Off stage (3)") && shows("Blocked (0)"));
        // On stage: the teacher in no group (open), the red team closed until tapped.
        assertTrue(shows("Teacher Li") && !shows("Wang Fang"));
        // Groups start closed, so Wang Fang only shows once the red team's header is tapped.
        tapGroup("Red team(1)");
        assertTrue(shows("Wang Fang"));
        // One list open at a time; off stage: Lin Mei in no group, the red and blue teams.
        click(root.findViewById(R.id.bjysc_un_active_user_button));
        // Switching to the off-stage list hides the on-stage list, so only one list is shown at a
        // time.
        assertEquals(View.GONE, visibility(R.id.active_listview));
        assertTrue(shows("Lin Mei") && shows("Red team(1)") && shows("Blue team(1)") && !shows("Wang Fang"));
        click(root.findViewById(R.id.ll_interactive_class_blacklist));
        // The blacklist tab hides the off-stage list and shows the blocked-user list.
        assertEquals(View.GONE, visibility(R.id.unactive_listview));
        assertEquals(View.VISIBLE, visibility(R.id.rl_interactive_class_blacklist));
    }

    @Test
    public void teacherBringsOnStageTakesOffSwitchesRightsAndAwards() {
        open("T2024", "Teacher Li");
        click(root.findViewById(R.id.bjysc_un_active_user_button));
        tapGroup("Blue team(1)");
        // Tapping the speak status of an off-stage user brings them on stage, which raises the
        // on-stage count from two to three.
        tap("Zhao Lei", R.id.iv_user_speak_status);
        assertTrue(server.isActive("3012"));
        click(root.findViewById(R.id.bjysc_active_user_button));
        assertTrue(shows("On stage (3)"));
        tapGroup("Red team(1)");
        // The same icon on an on-stage user takes them off stage.
        tap("Wang Fang", R.id.iv_user_speak_status);
        assertFalse(server.isActive("3011"));
        assertTrue(shows("On stage (2)"));
        // Zhao Lei, now on stage, is found under the blue team in the on-stage list, whose group
        // has to be opened again.
        tapGroup("Blue team(1)");
        tap("Zhao Lei", R.id.iv_user_camera);
        assertTrue(server.getMedia("3012").videoOn);
        tap("Zhao Lei", R.id.iv_user_ppt_paint);
        assertTrue(server.hasDrawingAuth("3012"));
        tap("Zhao Lei", R.id.iv_user_ppt_auth);
        assertTrue(server.getPPTAuth().getValue().contains("3012"));
        tap("Zhao Lei", R.id.ll_award_container);
        // Each award tap adds one, so the first tap shows "1".
        assertEquals("1", ((TextView) inRow("Zhao Lei", R.id.tv_user_award)).getText().toString());
    }

    @Test
    public void teacherBlocksStudentAndLiftsTheBlock() {
        open("T2024", "Teacher Li");
        click(root.findViewById(R.id.bjysc_un_active_user_button));
        tapGroup("Blue team(1)");
        // Kicking Zhao Lei out removes the user from the server and moves the row to the blocked
        // list: blocked goes from 0 to 1 and off stage from 3 to 2.
        tap("Zhao Lei", R.id.iv_user_kickout);
        assertNull(server.getUser("3012"));
        assertTrue(shows("Blocked (1)") && shows("Off stage (2)"));
        click(root.findViewById(R.id.ll_interactive_class_blacklist));
        // The remove-all control is shown only while someone is blocked; it hides again once the
        // list is empty.
        assertEquals(View.VISIBLE, visibility(R.id.bjysc_iv_remove_block_list));
        tap("Zhao Lei", R.id.iv_remove_blocklist);
        assertTrue(server.getBlockedUsers().isEmpty());
        assertTrue(shows("Blocked (0)") && !shows("Zhao Lei"));
        assertEquals(View.GONE, visibility(R.id.bjysc_iv_remove_block_list));
    }

    @Test
    public void raisedHandsShowOnTheTabAndAreAcceptedRejectedAndForbidden() {
        open("T2024", "Teacher Li");
        server.raiseHand("3012");
        server.raiseHand("3013");
        Classroom.idle(300);
        // The tab title counts the raised hands, and a tip dot stays on the tab until the tab is
        // opened.
        assertTrue(shows("Hands up (2)"));
        assertEquals(View.VISIBLE, visibility(R.id.view_tip));
        tapTab("Hands up (2)");
        assertEquals(View.GONE, visibility(R.id.view_tip));
        // Each hand-up row shows the user's group name as well as their name.
        assertTrue(shows("Zhao Lei") && shows("Blue team") && shows("Chen Jie"));
        tap("Zhao Lei", R.id.agree_hand_up_iv);
        // Accepting a raised hand turns the student's audio on; rejecting one removes the request
        // without bringing that student on stage.
        assertTrue(server.getMedia("3012").audioOn);
        tap("Chen Jie", R.id.disagree_hand_up_iv);
        assertTrue(server.getSpeakApplies().isEmpty());
        assertFalse(server.isActive("3013"));
        assertTrue(shows("Hands up (0)"));
        // The forbid switch changes its own text to the allow action, shows a forbid marker, and
        // makes the server refuse new raised hands.
        click(text("Forbid raising hands"));
        assertTrue(shows("Allow raising hands"));
        assertEquals(View.VISIBLE, visibility(R.id.bjysc_show_forbid_handsUp));
        assertFalse(server.raiseHand("3013"));
    }

    @Test
    public void fullStageOpensTheReplaceDialogAndPickingReplaces() {
        // Set before open, because the server reads the configuration when open loads it.
        config.maxActiveUsers = 1;
        open("T2024", "Teacher Li");
        click(root.findViewById(R.id.bjysc_un_active_user_button));
        tapGroup("Blue team(1)");
        tap("Zhao Lei", R.id.iv_user_speak_status);
        // With the one seat taken, bringing Zhao Lei on stage does not happen at once; the replace
        // dialog opens instead, under the tag "ActiveUserFullAndReplaceDialog".
        assertFalse(server.isActive("3012"));
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ActiveUserFullAndReplaceDialog");
        assertNotNull(dialog);
        // Root is swapped to the dialog's view so that the text helpers search inside the dialog.
        root = dialog.requireView();
        // Tapping the row that holds Wang Fang's name picks her as the user to replace; confirming
        // swaps the two on the server.
        click((View) text("Wang Fang").getParent());
        click(root.findViewById(R.id.replace_positive_tv));
        assertFalse(server.isActive("3011"));
        assertTrue(server.isActive("3012"));
    }

    @Test
    public void studentOpensTheStudentUsersWindowAndClosesIt() {
        open("S2024", "Xiao Ming");
        // The class has started, so the student is on stage with Wang Fang.
        assertTrue(shows("On stage (2)"));
        tapGroup("Blue team(1)");
        // A width above zero means the student's own row was laid out, not just created.
        assertTrue(text("Xiao Ming").getWidth() > 0);
        // A student sees neither the switches' columns nor the blocked list.
        assertEquals(View.GONE, visibility(R.id.bjysc_user_container_online_up));
        assertEquals(View.GONE, visibility(R.id.ll_interactive_class_blacklist));
        click(root.findViewById(R.id.online_user_close_iv));
        assertEquals(View.GONE, visibility(R.id.activity_group_class_user_window_container));
    }

    // ---- the rules the jobs rest on ------------------------------------------------------

    @Test
    public void aHandRaisedWhileTheWindowIsClosedIsRemindedAndOpensTheHandsUpTab() {
        // Enters without open, so the users window stays closed while the hand is raised.
        server = RoomServer.load(config);
        activity = Classroom.start("T2024", "Teacher Li");
        server.raiseHand("3012");
        Classroom.idle(300);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_user_tip).getVisibility());
        // The reminder is the latest popup window Robolectric has seen for the application.
        PopupWindow remind = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(remind.isShowing());
        click(remind.getContentView());
        // Root is read only after the click, since the reminder is what opens the window here.
        root = activity.findViewById(R.id.activity_group_class_user_window_container);
        assertFalse(remind.isShowing());
        // Tapping the reminder closes it and opens the window on the hands-up tab, which is the
        // selected one.
        assertTrue(((View) text("Hands up (1)").getParent().getParent()).isSelected());
        assertTrue(shows("Zhao Lei"));
        // A hand raised while the window shows the hands-up tab brings no tip.
        server.raiseHand("3013");
        Classroom.idle(300);
        assertEquals(View.GONE, visibility(R.id.view_tip));
    }

    @Test
    public void aHandAcceptedOnAFullStageWaitsForTheReplacedSeat() {
        config.maxActiveUsers = 1;
        open("T2024", "Teacher Li");
        server.raiseHand("3012");
        Classroom.idle(300);
        tapTab("Hands up (1)");
        // Accepting a raised hand on a full stage goes through the same replace dialog as bringing
        // someone on stage.
        tap("Zhao Lei", R.id.agree_hand_up_iv);
        assertFalse(server.isActive("3012"));
        root = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ActiveUserFullAndReplaceDialog")).requireView();
        click((View) text("Wang Fang").getParent());
        click(root.findViewById(R.id.replace_positive_tv));
        assertFalse(server.isActive("3011"));
        // After the swap the accepted student is on stage with audio on, and the request is gone
        // from the server's list.
        assertTrue(server.isActive("3012") && server.getMedia("3012").audioOn);
        assertTrue(server.getSpeakApplies().isEmpty());
    }

    @Test
    public void closingAndReopeningShowsTheRoomAsItIsNowWithoutNumberErrors() {
        // Captures standard error so that an exception logged and swallowed while the window is
        // rebuilt still fails the test.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            open("T2024", "Teacher Li");
            tapGroup("Red team(1)");
            click(root.findViewById(R.id.online_user_close_iv));
            assertEquals(View.GONE, visibility(R.id.activity_group_class_user_window_container));
            // Chen Jie leaves while the window is closed, so the reopened window must rebuild its
            // counts: online falls from 5 to 4 and off stage from 3 to 2.
            server.leave("3013");
            // Root, found in open, still names the same container, which is only shown again here.
            click(activity.findViewById(R.id.iv_userlist));
            assertTrue(shows("Online (4)") && shows("On stage (2)") && shows("Off stage (2)"));
            click(root.findViewById(R.id.bjysc_un_active_user_button));
            tapGroup("Blue team(1)");
            assertTrue(shows("Zhao Lei") && !shows("Chen Jie"));
        } finally {
            // Restored before the assertion so that the failure and later tests write to the real
            // standard error; the captured log becomes the failure message.
            System.setErr(err);
        }
        assertFalse(log.toString(), log.toString().contains("NumberFormatException"));
    }
}

package com.baijiayun.groupclassui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.dialog.ActiveUserFullAndReplaceDialog;
import com.baijiayun.groupclassui.global.EventCode;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.util.ReplaceWindowGenerateUtil;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The users window's jobs on the sample room (a teacher's join code T2024; on the server: assistant
 * 2001, students 3011 on stage in the red team, 3012 in the blue team, 3013 in the red team).
 */
@RunWith(RobolectricTestRunner.class)
public class UsersWindowTest {
    private RoomServer server;
    private UsersHostActivity activity;

    @Before
    public void setUp() throws Exception {
        RoomConfig config = RoomConfig.fromFile(new File("stubs/rooms/sample-room.json"));
        config.classStarted = true;
        server = RoomServer.load(config);
        activity = Robolectric.buildActivity(UsersHostActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        RoomServer.reset();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Enters and shows a fragment of the users window, as its pager does. */
    private <T extends Fragment> T enterAndShow(String joinCode, T fragment) {
        activity.enter(joinCode, "Ms. Li");
        idle();
        activity.container.setId(View.generateViewId());
        activity.getSupportFragmentManager().beginTransaction().add(activity.container.getId(), fragment).commitNow();
        idle();
        return fragment;
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row of a user in one of the expandable lists, bound by the list's adapter. */
    private View row(ExpandableListView list, String userId) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (((com.baijiayun.livebase.models.LPUserModel) adapter.getChild(g, c)).userId.equals(userId)) {
                    return adapter.getChildView(g, c, false, null, list);
                }
            }
        }
        return null;
    }

    private View click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
        return root;
    }

    @Test
    public void teacherSeesStageOffStageAndBlockedListsByGroup() {
        View root = enterAndShow("T2024", AllOnlineUserListFragment.newInstance()).requireView();
        // On stage: the teacher and 3011; off stage: 2001, 3012, 3013.
        assertEquals("On stage (2)", text(root, R.id.bjysc_online_up_text));
        assertEquals("Off stage (3)", text(root, R.id.bjysc_online_down_text));
        assertEquals("Blocked (0)", text(root, R.id.tv_interactive_online_title));
        ExpandableListView active = root.findViewById(R.id.active_listview);
        ExpandableListView unActive = root.findViewById(R.id.unactive_listview);
        assertEquals(View.VISIBLE, active.getVisibility());
        assertEquals(View.GONE, unActive.getVisibility());
        // Off stage: no group (2001), the red team (3013), the blue team (3012).
        ExpandableListAdapter groups = unActive.getExpandableListAdapter();
        assertEquals(3, groups.getGroupCount());
        assertEquals("Red team(1)", text(groups.getGroupView(1, false, null, unActive), R.id.tv_group_name));
        assertEquals("Blue team(1)", text(groups.getGroupView(2, false, null, unActive), R.id.tv_group_name));
        // One list open at a time.
        click(root, R.id.bjysc_un_active_user_button);
        assertEquals(View.GONE, active.getVisibility());
        assertEquals(View.VISIBLE, unActive.getVisibility());
        click(root, R.id.ll_interactive_class_blacklist);
        assertEquals(View.GONE, unActive.getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_interactive_class_blacklist).getVisibility());
    }

    @Test
    public void teacherBringsOnStageTakesOffSwitchesRightsAndAwards() {
        View root = enterAndShow("T2024", AllOnlineUserListFragment.newInstance()).requireView();
        ExpandableListView active = root.findViewById(R.id.active_listview);
        ExpandableListView unActive = root.findViewById(R.id.unactive_listview);
        click(row(unActive, "3012"), R.id.iv_user_speak_status);
        assertTrue(server.isActive("3012"));
        click(row(active, "3011"), R.id.iv_user_speak_status);
        assertFalse(server.isActive("3011"));
        assertEquals("On stage (2)", text(root, R.id.bjysc_online_up_text));
        // 3012 on stage: camera on, then drawing and page rights, then an award (one award enabled).
        click(row(active, "3012"), R.id.iv_user_camera);
        assertTrue(server.getMedia("3012").videoOn);
        click(row(active, "3012"), R.id.iv_user_ppt_paint);
        assertTrue(server.hasDrawingAuth("3012"));
        click(row(active, "3012"), R.id.iv_user_ppt_auth);
        assertTrue(server.getPPTAuth().getValue().contains("3012"));
        click(row(active, "3012"), R.id.ll_award_container);
        assertEquals("1", text(row(active, "3012"), R.id.tv_user_award));
        assertFalse(row(active, "3012").findViewById(R.id.iv_user_ppt_auth).isSelected());
    }

    @Test
    public void teacherBlocksStudentAndLiftsTheBlock() {
        View root = enterAndShow("T2024", AllOnlineUserListFragment.newInstance()).requireView();
        click(row(root.findViewById(R.id.unactive_listview), "3012"), R.id.iv_user_kickout);
        assertNull(server.getUser("3012"));
        assertEquals("Blocked (1)", text(root, R.id.tv_interactive_online_title));
        click(root, R.id.ll_interactive_class_blacklist);
        assertEquals(View.VISIBLE, root.findViewById(R.id.bjysc_iv_remove_block_list).getVisibility());
        RecyclerView blocked = root.findViewById(R.id.rlv_interactive_class_blacklist);
        blocked.measure(0, 0);
        blocked.layout(0, 0, 600, 400);
        View item = blocked.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Zhao Lei", text(item, R.id.tv_user_name));
        click(item, R.id.iv_remove_blocklist);
        assertTrue(server.getBlockedUsers().isEmpty());
        assertEquals("Blocked (0)", text(root, R.id.tv_interactive_online_title));
        assertEquals(View.GONE, root.findViewById(R.id.bjysc_iv_remove_block_list).getVisibility());
    }

    @Test
    public void raisedHandsAreAcceptedRejectedAndForbidden() {
        View root = enterAndShow("T2024", HandsUpUserListFragment.newInstance()).requireView();
        assertEquals("Forbid raising hands", text(root, R.id.bjysc_btn_handUp));
        server.raiseHand("3012");
        server.raiseHand("3013");
        idle();
        RecyclerView list = root.findViewById(R.id.bjysc_hands_up_list);
        list.measure(0, 0);
        list.layout(0, 0, 600, 400);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Zhao Lei", text(first, R.id.tv_user_name));
        assertEquals("Blue team", text(first, R.id.tv_group_name));
        click(first, R.id.agree_hand_up_iv);
        assertTrue(server.getMedia("3012").audioOn);
        list.layout(0, 0, 600, 400);
        click(list.findViewHolderForAdapterPosition(0).itemView, R.id.disagree_hand_up_iv);
        assertTrue(server.getSpeakApplies().isEmpty());
        assertFalse(server.isActive("3013"));
        assertEquals(0, list.getAdapter().getItemCount());
        click(root, R.id.bjysc_btn_handUp);
        assertEquals("Allow raising hands", text(root, R.id.bjysc_btn_handUp));
        assertEquals(View.GONE, list.getVisibility());
        assertFalse(server.raiseHand("3013"));
    }

    @Test
    public void fullStageOpensTheReplaceDialogAndPickingReplaces() {
        server.config.maxActiveUsers = 1;
        View root = enterAndShow("T2024", AllOnlineUserListFragment.newInstance()).requireView();
        // The users window's part: the waiting user, then the full stage opens the dialog.
        ReplaceUserWithStatus[] waiting = new ReplaceUserWithStatus[1];
        activity.router.getPublishSubjectByKey(EventCode.UserWhenFullActiveAdd).ofType(ReplaceUserWithStatus.class)
                .subscribe(user -> waiting[0] = user);
        activity.router.getPublishSubjectByKey(EventCode.NotifyCurrentSeatFull).subscribe(full ->
                ReplaceWindowGenerateUtil.generateWindow(activity, activity.router, waiting[0]));
        click(row(root.findViewById(R.id.unactive_listview), "3012"), R.id.iv_user_speak_status);
        assertFalse(server.isActive("3012"));
        ActiveUserFullAndReplaceDialog dialog = (ActiveUserFullAndReplaceDialog) activity.getSupportFragmentManager().findFragmentByTag("ActiveUserFullAndReplaceDialog");
        assertNotNull(dialog);
        View content = dialog.requireView();
        RecyclerView list = content.findViewById(R.id.replace_recycler);
        list.measure(0, 0);
        list.layout(0, 0, 600, 400);
        View seat = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Wang Fang", text(seat, R.id.replace_user_name_tv));
        seat.performClick();
        click(content, R.id.replace_positive_tv);
        assertFalse(server.isActive("3011"));
        assertTrue(server.isActive("3012"));
    }

    @Test
    public void studentOpensTheStudentUsersWindow() {
        activity.enter("S2024", "Xiao Ming");
        idle();
        StudentOnlineUserWindow window = new StudentOnlineUserWindow(activity, activity.router);
        activity.container.addView(window.getView());
        idle();
        View root = window.getView();
        assertEquals("On stage (1)", text(root, R.id.bjysc_online_up_text));
        // A student sees neither the switches' columns nor the blocked list.
        assertEquals(View.GONE, root.findViewById(R.id.bjysc_user_container_online_up).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_interactive_class_blacklist).getVisibility());
        Object[] status = new Object[1];
        activity.router.getSubjectByKey(EventKey.DisplayUserList).subscribe(s -> status[0] = s);
        click(root, R.id.online_user_close_iv);
        assertEquals(UserStatus.Close, status[0]);
    }
}

/*
 * Drives the group-class activity under Robolectric against an in-process RoomServer. Each test
 * loads the server from the sample room config with the class marked started, then launches the
 * activity. Helpers find video tiles by their name labels and compare the tiles' views with the
 * state the server records for each user. Touches are dispatched either straight to a view, in
 * that view's own coordinates, or through the activity, in screen coordinates. Each action is
 * followed by Classroom.idle so that posted UI work settles before anything is asserted. tearDown
 * resets the shared server so that no state carries from one test to the next.
 */
package com.baijiayun.groupclassui.window.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiayun.groupclassui.Classroom;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.groupclassui.layer.SeatLayer;
import com.baijiayun.livecore.models.LPPlayerViewUpdateModel;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;
import com.baijiayun.livecore.wrapper.impl.LPVideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

/**
 * The video tiles as the group class builds them from its start on the sample room: the local
 * user's seat, and student 3011 "Wang Fang" on stage with camera and microphone on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class VideoWindowTest {
    /**
     * Set by start and read by every helper. A second start in the same test replaces it, so views
     * looked up earlier belong to the old activity.
     */
    private GroupClassActivity activity;

    @After
    public void tearDown() {
        // RoomServer.get() is static shared state, so resetting it after each test keeps users,
        // media, awards and placed windows from leaking into the next test.
        RoomServer.reset();
    }

    /** Enters the sample room, its class started, with the join code and name. */
    private RoomServer start(String code, String name) throws Exception {
        // Reads the file fresh on each call, so a test that edits its own config leaves the
        // default untouched.
        return start(RoomConfig.fromFile(new File(Classroom.SAMPLE_ROOM)), code, name);
    }

    private RoomServer start(RoomConfig config, String code, String name) {
        // Set before load, so the server starts with the class in progress whatever the file says.
        config.classStarted = true;
        RoomServer server = RoomServer.load(config);
        // The server is loaded before the activity starts, so the join finds the configured room.
        activity = Classroom.start(code, name);
        return server;
    }

    /** The seated tile (its container window's view) whose name label is the user's name, shown or not. */
    private View seat(String name) {
        // Searches only the seat container, so a tile lives here while it is seated; a board
        // window carries its own copy of the name elsewhere.
        View view = nameLabel(activity.findViewById(R.id.activity_group_class_video_container), name);
        assertNotNull(name, view);
        while (!(view.getParent().getParent().getParent() instanceof SeatLayer)) view = (View) view.getParent();
        return view;
    }

    private static View nameLabel(View root, String name) {
        // Depth-first search in child order. A view matches only if it has the name-label id and
        // its text equals the name exactly, and the first match is returned. If nothing matches
        // the result is null, which the seat-down check relies on.
        if (root.getId() == R.id.window_video_name && name.contentEquals(((TextView) root).getText())) return root;
        // The instanceof test in the loop condition makes a leaf view end the loop at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = nameLabel(((ViewGroup) root).getChildAt(i), name);
            if (found != null) return found;
        }
        return null;
    }

    private static int visibility(View tile, int id) {
        return tile.findViewById(id).getVisibility();
    }

    private static int micLevel(View tile) {
        // The tests read the mic drawable's level as the audio state: 1 while audio is on, 0 once
        // it is off.
        return ((ImageView) tile.findViewById(R.id.window_video_mic)).getDrawable().getLevel();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal and metaState is 0. The event is recycled after
        // dispatch, so nothing may keep a reference to it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger on the screen at (x, y): the event goes through the activity, as a device sends it. */
    private void finger(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // Unlike touch, x and y here are screen positions, so callers add the offset from
        // getLocationOnScreen.
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps a seated tile, as the user opens its "more" menu; returns the menu's view. */
    private ViewGroup openMenu(String name) {
        View tile = seat(name);
        // A down and an up at the same point with no wait between them count as a tap, not a long
        // press.
        touch(tile, MotionEvent.ACTION_DOWN, 20, 20);
        touch(tile, MotionEvent.ACTION_UP, 20, 20);
        Classroom.idle(500);
        ViewGroup menus = activity.findViewById(R.id.activity_group_class_video_menu_container);
        // Exactly one child is expected; a menu left open from an earlier tap would also fail this
        // check.
        assertEquals(1, menus.getChildCount());
        return (ViewGroup) menus.getChildAt(0);
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        // Half a second of idle lets posted UI updates and the server round trip finish before the
        // caller asserts.
        Classroom.idle(500);
    }

    @Test
    public void localTilePreviewsTheCameraAndTheSwitchesChangeIt() throws Exception {
        // Joining with T2024 enters as the teacher, whose own media the server keys as 1001.
        RoomServer server = start("T2024", "Teacher Li");
        View tile = seat("Teacher Li");
        LPVideoView camera = tile.findViewById(R.id.window_video_camera_view);
        // getShown describes what the view renders: the user's name plus its source.
        assertEquals("Teacher Li (front camera)", camera.getShown().toString());
        assertEquals(View.GONE, visibility(tile, R.id.window_video_placerHolder_container));
        assertTrue(server.getMedia("1001").videoOn && server.getMedia("1001").audioOn);
        assertEquals(1, micLevel(tile));

        // The local user's mic icon on the tile toggles audio directly, with no menu needed.
        click(tile, R.id.window_video_mic);
        assertFalse(server.getMedia("1001").audioOn);
        assertEquals(0, micLevel(tile));

        click(openMenu("Teacher Li"), R.id.window_video_menu_more_close_camera);
        // Closing the camera drops the 1001 media entry from the server entirely, to null, while
        // the tile keeps its name label and shows the placeholder.
        assertEquals(null, server.getMedia("1001"));
        assertEquals("Teacher Li (camera off)", camera.getShown().toString());
        assertEquals(View.VISIBLE, visibility(tile, R.id.window_video_placerHolder_container));
        assertEquals("Camera off", ((TextView) tile.findViewById(R.id.tv_video_placeholder)).getText().toString());
        assertEquals("Teacher Li", ((TextView) tile.findViewById(R.id.window_video_name)).getText().toString());
    }

    @Test
    public void remoteTilePullsThroughThePlayerAndShowsVideoOffAndAudioOnly() throws Exception {
        // S2024 joins as a student, so student 3011 is a remote user whose tile plays a pulled
        // stream.
        RoomServer server = start("S2024", "Li Hua");
        View tile = seat("Wang Fang");
        LPVideoView video = tile.findViewById(R.id.window_video_video_view);
        // A seated remote tile plays the low stream.
        assertEquals("Wang Fang (low)", video.getShown().toString());
        assertEquals(View.GONE, visibility(tile, R.id.window_video_placerHolder_container));
        assertEquals(1, micLevel(tile));
        assertEquals(View.VISIBLE, visibility(tile, R.id.window_video_view_group)); // Red team's colour

        // With the last argument false, 3011's video is off: the video view hides, the placeholder
        // shows and the player stops pulling video.
        server.publish("3011", true, false);
        Classroom.idle(500);
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(View.VISIBLE, visibility(tile, R.id.window_video_placerHolder_container));
        assertFalse(activity.getRouter().getLiveRoom().getPlayer().isVideoPlaying("3011"));

        server.publish("3011", true, true);
        Classroom.idle(500);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertTrue(activity.getRouter().getLiveRoom().getPlayer().isVideoPlaying("3011"));

        // The assistant forbids students to see each other's video: the tile pulls audio only.
        server.disableOtherStudentVideo("2001", true);
        Classroom.idle(500);
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(View.VISIBLE, visibility(tile, R.id.iv_video_placeholder_only_audio));
        assertFalse(activity.getRouter().getLiveRoom().getPlayer().isVideoPlaying("3011"));
    }

    @Test
    public void menuOffersTheTeachersItemsAndEachRequestReachesTheRoom() throws Exception {
        RoomServer server = start("T2024", "Teacher Li");
        View tile = seat("Wang Fang");
        ViewGroup menu = openMenu("Wang Fang");
        // These five management items are checked as shown on another user's tile for the teacher.
        for (int id : new int[]{R.id.window_video_menu_more_close_camera, R.id.window_video_menu_more_close_mic,
                R.id.window_video_menu_more_draw_auth, R.id.window_video_menu_more_move, R.id.window_video_menu_more_seat_down}) {
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, menu.findViewById(R.id.window_video_menu_more_screen_share).getVisibility());

        click(menu, R.id.window_video_menu_more_close_mic);
        assertFalse(server.getMedia("3011").audioOn);
        // Picking an item closes the menu, leaving the container empty, so each later step reopens
        // it through openMenu.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.activity_group_class_video_menu_container)).getChildCount());
        assertEquals(0, micLevel(tile));

        click(openMenu("Wang Fang"), R.id.window_video_menu_more_draw_auth);
        assertTrue(server.hasDrawingAuth("3011"));
        Map<String, String> colors = server.getAuthPaintColor();
        // The map runs from colour to user id. Its single entry therefore has a key taken from the
        // toolbar palette and the value 3011.
        assertTrue(Arrays.asList(activity.getResources().getStringArray(R.array.toolbar_paint_color)).contains(colors.keySet().iterator().next()));
        assertEquals("3011", colors.values().iterator().next());
        assertEquals(View.VISIBLE, visibility(tile, R.id.window_video_draw_auth));

        click(openMenu("Wang Fang"), R.id.window_video_menu_more_seat_down);
        assertFalse(server.isActive("3011"));
        // nameLabel is used here rather than seat, because seat would fail its assertNotNull once
        // the tile is gone.
        assertEquals(null, nameLabel(activity.findViewById(R.id.activity_group_class_video_container), "Wang Fang"));
    }

    @Test
    public void teacherDragsASeatedTileToTheBlackboardAndMovesItThere() throws Exception {
        RoomServer server = start("T2024", "Teacher Li");
        View tile = seat("Wang Fang");
        int[] at = new int[2];
        // Converts the tile-local offset (20, 20) into screen coordinates for finger.
        tile.getLocationOnScreen(at);
        finger(MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + 20);
        // Holding for a second turns the press into a drag, and the tile shrinks to
        // PRESS_SCALE_RATIO.
        Classroom.idle(1000);
        assertEquals(VideoContainerWindow.PRESS_SCALE_RATIO, tile.getScaleX(), 0.001);
        finger(MotionEvent.ACTION_MOVE, at[0] + 60, at[1] + 400);
        // The finger went down 20 px into the tile and moved to 400, so the tile follows by 400 -
        // 20 = 380 in translationY. The 40 px horizontal move is not checked.
        assertEquals(380, tile.getTranslationY(), 0.001);
        finger(MotionEvent.ACTION_UP, at[0] + 60, at[1] + 400);
        Classroom.idle(1000);
        // On release the scale returns to 1 and the tile goes back under its SeatLayer; the board
        // gets a separate window instead.
        assertEquals(1, tile.getScaleX(), 0.001);
        assertTrue(tile.getParent().getParent().getParent() instanceof SeatLayer);

        // The room places the tile on the blackboard, in a window of its own that the teacher moves.
        ViewGroup board = activity.findViewById(R.id.activity_group_class_sync_container);
        View window = Classroom.withText(board, "Wang Fang");
        assertNotNull(window);
        while (window.getParent() != board) window = (View) window.getParent();
        LPPlayerViewUpdateModel.PlayerPosition placed = server.getPlayerViews().iterator().next();
        // The server records the placed window under the id 3011_0.
        assertEquals("3011_0", placed.id);
        // A drag by (40, 30) in the window's own coordinates moves the window, and the new
        // position is sent to the server.
        touch(window, MotionEvent.ACTION_DOWN, 50, 50);
        touch(window, MotionEvent.ACTION_MOVE, 90, 80);
        touch(window, MotionEvent.ACTION_UP, 90, 80);
        Classroom.idle(500);
        LPPlayerViewUpdateModel.PlayerPosition moved = server.getPlayerViews().iterator().next();
        assertNotEquals(placed.x, moved.x);
        int left = ((ViewGroup.MarginLayoutParams) window.getLayoutParams()).leftMargin;
        // x is the left margin as a fraction of the board width. For example, a margin of 320 on a
        // 1280-wide board gives 0.25. The 0.002 tolerance absorbs rounding in the string.
        assertEquals((float) left / board.getWidth(), Float.parseFloat(moved.x), 0.002);

        // A tap raises it over the other placed windows, still under the courseware panel.
        touch(window, MotionEvent.ACTION_DOWN, 50, 50);
        touch(window, MotionEvent.ACTION_UP, 50, 50);
        Classroom.idle(500);
        // Only checks that the window is not the topmost child; its exact index is left open.
        assertNotEquals(board.getChildCount() - 1, board.indexOfChild(window));
    }

    @Test
    public void aTilePutOnTheBoardStaysInsideIt() throws Exception {
        RoomConfig config = RoomConfig.fromFile(new File(Classroom.SAMPLE_ROOM));
        config.maxActiveUsers = 1; // two seats: a tile is half the row, too wide for the board at the board's scale
        RoomServer server = start(config, "T2024", "Teacher Li");
        // Move from the menu places the tile on the board without dragging.
        click(openMenu("Wang Fang"), R.id.window_video_menu_more_move);
        LPPlayerViewUpdateModel.PlayerPosition placed = server.getPlayerViews().iterator().next();
        // The placed rectangle, in board fractions, must start at or after 0 and end by 1, with
        // 1.0001 allowing float rounding. The message argument prints the offending string.
        assertTrue(placed.x, Float.parseFloat(placed.x) >= 0);
        assertTrue(placed.width, Float.parseFloat(placed.x) + Float.parseFloat(placed.width) <= 1.0001);
    }

    @Test
    public void teacherAwardsAStudentOnTheTileDirectlyOrFromThePopup() throws Exception {
        RoomServer server = start("T2024", "Teacher Li"); // one award enabled: "like"
        // With a single award enabled, tapping the tile's award icon grants it at once, with no
        // popup.
        click(seat("Wang Fang"), R.id.window_video_awards);
        assertEquals(1, server.getAward().value.recordAward.get("3011").count);
        assertEquals("1", ((TextView) seat("Wang Fang").findViewById(R.id.window_video_awards_count)).getText().toString());
        // The award view's second child holds the recipient's name.
        assertEquals("Wang Fang", ((TextView) ((ViewGroup) activity.findViewById(R.id.award_view)).getChildAt(1)).getText().toString());

        RoomConfig config = RoomConfig.fromFile(new File(Classroom.SAMPLE_ROOM));
        config.awardConfigs.get(1).isEnable = 1; // and "star": the tap opens the popup
        // The second start reloads the server from the edited config and launches a new activity,
        // so tiles are looked up again through seat and the count reads 1 afresh.
        server = start(config, "T2024", "Teacher Li");
        click(seat("Wang Fang"), R.id.window_video_awards);
        // Two enabled awards make the tap open a popup; the test finds Star in the popup window
        // that Robolectric recorded last.
        Classroom.withText(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView(), "Star").performClick();
        Classroom.idle(500);
        assertEquals(1, (int) server.getAward().value.recordAward.get("3011").typeCount.get("star"));
        assertEquals("1", ((TextView) seat("Wang Fang").findViewById(R.id.window_video_awards_count)).getText().toString());
    }

    @Test
    public void studentsMenuHasNoManagementItemsAndTheirTilesStaySeated() throws Exception {
        start("S2024", "Li Hua");
        ViewGroup menu = openMenu("Wang Fang");
        // For a student, only the audio-only toggle shows among these items; every management item
        // is hidden.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.window_video_menu_more_only_audio).getVisibility());
        for (int id : new int[]{R.id.window_video_menu_more_close_mic, R.id.window_video_menu_more_draw_auth,
                R.id.window_video_menu_more_move, R.id.window_video_menu_more_seat_down, R.id.window_video_menu_more_kickout}) {
            assertEquals(View.GONE, menu.findViewById(id).getVisibility());
        }
        click(menu, R.id.window_video_menu_more_only_audio);

        View tile = seat("Wang Fang");
        ViewGroup cell = (ViewGroup) tile.getParent();
        // The tile is held for a second, which for the teacher starts a drag. Here it must leave
        // the scale at 1, keep the tile in the same cell and put nothing on the board.
        touch(tile, MotionEvent.ACTION_DOWN, 20, 20);
        Classroom.idle(1000);
        touch(tile, MotionEvent.ACTION_UP, 20, 20);
        Classroom.idle(500);
        assertEquals(1, tile.getScaleX(), 0.001);
        assertEquals(cell, tile.getParent());
        assertTrue(RoomServer.get().getPlayerViews().isEmpty());
    }

    @Test
    public void inAMediaGroupAStudentSeesNoTileOfAnotherGroup() throws Exception {
        RoomConfig config = RoomConfig.fromFile(new File(Classroom.SAMPLE_ROOM));
        // With media groups on, a student sees only tiles of their own team.
        config.mediaGroup = true;
        config.onStage.add("3013"); // Chen Jie, on stage at entry like Wang Fang, both in the Red team
        start(config, "S2024", "Li Hua"); // Blue team
        View tile = seat("Wang Fang");
        // The cell holding the tile is hidden rather than removed, which is why seat still finds
        // its label, and the player does not pull 3011's video.
        assertEquals(View.GONE, ((View) tile.getParent()).getVisibility());
        assertEquals(View.GONE, ((View) seat("Chen Jie").getParent()).getVisibility());
        assertFalse(activity.getRouter().getLiveRoom().getPlayer().isVideoPlaying("3011"));
    }

    @Test
    public void aTileDroppedOnTheSeatsStaysOffTheBoard() throws Exception {
        start("T2024", "Teacher Li");
        View tile = seat("Wang Fang");
        int[] at = new int[2];
        tile.getLocationOnScreen(at);
        finger(MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + 20);
        Classroom.idle(1000);
        // Dropped just above the seats' lower edge (the drag layer covers the screen).
        int[] layer = new int[2];
        activity.findViewById(R.id.activity_group_class_video_drag_container).getLocationOnScreen(layer);
        // getBottom is relative to the container's parent. Adding the drag layer's screen top
        // turns it into a screen y 8 px above the seats' lower edge.
        float y = layer[1] + activity.findViewById(R.id.activity_group_class_video_container).getBottom() - 8;
        finger(MotionEvent.ACTION_MOVE, 300, y);
        finger(MotionEvent.ACTION_UP, 300, y);
        Classroom.idle(1000);
        // Dropping inside the seats places nothing on the board and leaves the tile under its
        // SeatLayer.
        assertTrue(RoomServer.get().getPlayerViews().isEmpty());
        assertTrue(tile.getParent().getParent().getParent() instanceof SeatLayer);
    }
}

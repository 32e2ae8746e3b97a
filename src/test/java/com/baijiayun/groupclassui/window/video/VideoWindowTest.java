package com.baijiayun.groupclassui.window.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventCode;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.util.FECompatUtil;
import com.baijiayun.livecore.models.LPPlayerViewUpdateModel;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;
import com.baijiayun.livecore.wrapper.impl.LPVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The video tiles' jobs on the sample room, class started (a teacher's join code T2024, a
 * student's S2024 entering as 3021; on stage: student 3011 "Wang Fang" with camera and microphone
 * on; the assistant 2001 is in the room).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoWindowTest {
    private RoomServer server;
    private VideoHostActivity activity;

    @Before
    public void setUp() throws Exception {
        RoomConfig config = RoomConfig.fromFile(new File("stubs/rooms/sample-room.json"));
        config.classStarted = true;
        server = RoomServer.load(config);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        activity = Robolectric.buildActivity(VideoHostActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        RoomServer.reset();
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private VideoWindow enter(String joinCode, String name, String tileUserId) {
        activity.enterRoom(joinCode, name);
        idle(500);
        return activity.tiles.get(tileUserId).getVideoWindow();
    }

    private static int visibility(VideoWindow tile, int id) {
        return tile.getView().findViewById(id).getVisibility();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int micLevel(VideoWindow tile) {
        return ((ImageView) tile.getView().findViewById(R.id.window_video_mic)).getDrawable().getLevel();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps a seated tile, as the user opens its menu. */
    private View openMenu(String userId) {
        View seat = activity.tiles.get(userId).getView();
        touch(seat, MotionEvent.ACTION_DOWN, 20, 20);
        touch(seat, MotionEvent.ACTION_UP, 20, 20);
        idle(500);
        assertNotNull(activity.menu);
        return activity.menu.getView();
    }

    @Test
    public void localTilePreviewsTheCameraAndShowsThePlaceholderAndNameWhenVideoIsOff() {
        VideoWindow tile = enter("S2024", "Li Hua", "3021");
        LPVideoView camera = tile.getView().findViewById(R.id.window_video_camera_view);
        assertTrue(tile.isLocalVideo());
        assertEquals(View.VISIBLE, camera.getVisibility());
        assertEquals("Li Hua (front camera)", camera.getShown().toString());
        assertEquals(View.GONE, visibility(tile, R.id.window_video_placerHolder_container));
        assertEquals("Li Hua", text(tile.getView(), R.id.window_video_name));
        assertTrue(server.getMedia("3021").videoOn);
        assertFalse(server.getMedia("3021").audioOn);

        activity.router.getPublishSubjectByKey(EventCode.AttachAudio).onNext(true);
        idle(500);
        assertTrue(server.getMedia("3021").audioOn);
        assertEquals(1, micLevel(tile));

        activity.router.getPublishSubjectByKey(EventCode.AttachVideo).onNext(false);
        idle(500);
        assertFalse(server.getMedia("3021").videoOn);
        assertEquals("Li Hua (camera off)", camera.getShown().toString());
        assertEquals(View.VISIBLE, visibility(tile, R.id.window_video_placerHolder_container));
        assertEquals(View.VISIBLE, visibility(tile, R.id.iv_video_placeholder));
        assertEquals("Camera off", text(tile.getView(), R.id.tv_video_placeholder));
        assertEquals("Li Hua", text(tile.getView(), R.id.window_video_name));

        activity.router.getPublishSubjectByKey(EventCode.AttachAudio).onNext(false);
        idle(500);
        assertEquals(0, micLevel(tile));
        assertEquals(null, server.getMedia("3021"));
    }

    @Test
    public void remoteTilePullsThroughThePlayerAndShowsVideoOffAndAudioOnly() {
        VideoWindow tile = enter("S2024", "Li Hua", "3011");
        LPVideoView video = tile.getView().findViewById(R.id.window_video_video_view);
        assertFalse(tile.isLocalVideo());
        assertEquals("Wang Fang (low)", video.getShown().toString());
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.GONE, visibility(tile, R.id.item_speak_speaker_loading_container));
        assertEquals(1, micLevel(tile));

        server.publish("3011", true, false);
        idle(500);
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(View.VISIBLE, visibility(tile, R.id.window_video_placerHolder_container));
        assertFalse(activity.router.getLiveRoom().getPlayer().isVideoPlaying("3011"));

        server.publish("3011", true, true);
        idle(500);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertTrue(activity.router.getLiveRoom().getPlayer().isVideoPlaying("3011"));

        // Students may not see each other's video: the student's tile pulls audio only.
        server.disableOtherStudentVideo("2001", true);
        idle(500);
        assertTrue(tile.getEnablePullAudioOnly());
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(View.VISIBLE, visibility(tile, R.id.iv_video_placeholder_only_audio));
        assertFalse(activity.router.getLiveRoom().getPlayer().isVideoPlaying("3011"));

        server.disableOtherStudentVideo("2001", false);
        idle(500);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.GONE, visibility(tile, R.id.window_video_placerHolder_container));
        assertTrue(activity.router.getLiveRoom().getPlayer().isVideoPlaying("3011"));
    }

    @Test
    public void menuOffersTheTeachersItemsAndEachRequestReachesTheRoom() {
        VideoWindow tile = enter("T2024", "Ms. Li", "3011");
        View menu = openMenu("3011");
        for (int id : new int[]{R.id.window_video_menu_more_close_camera, R.id.window_video_menu_more_close_mic,
                R.id.window_video_menu_more_draw_auth, R.id.window_video_menu_more_ppt_auth, R.id.window_video_menu_more_only_audio,
                R.id.window_video_menu_more_move, R.id.window_video_menu_more_seat_down, R.id.window_video_menu_more_kickout}) {
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
        }
        for (int id : new int[]{R.id.window_video_menu_more_switch_camera, R.id.window_video_menu_more_scanner_camera,
                R.id.window_video_menu_more_screen_share, R.id.window_video_menu_more_assist_camera}) {
            assertEquals(View.GONE, menu.findViewById(id).getVisibility());
        }
        assertEquals("Mute", text(menu, R.id.window_video_menu_more_close_mic));

        menu.findViewById(R.id.window_video_menu_more_close_mic).performClick();
        idle(500);
        assertFalse(server.getMedia("3011").audioOn);
        assertTrue(server.getMedia("3011").videoOn);
        assertEquals(0, activity.menuContainer.getChildCount());
        assertEquals(0, micLevel(tile));

        openMenu("3011").findViewById(R.id.window_video_menu_more_draw_auth).performClick();
        idle(500);
        assertTrue(server.hasDrawingAuth("3011"));
        Map<String, String> colors = server.getAuthPaintColor();
        assertEquals(1, colors.size());
        List<String> palette = Arrays.asList(activity.getResources().getStringArray(R.array.toolbar_paint_color));
        assertTrue(palette.contains(colors.keySet().iterator().next()));
        assertEquals("3011", colors.values().iterator().next());
        assertEquals(View.VISIBLE, visibility(tile, R.id.window_video_draw_auth));

        openMenu("3011").findViewById(R.id.window_video_menu_more_only_audio).performClick();
        idle(500);
        assertTrue(tile.isRemoteVideoClose());
        assertEquals(View.VISIBLE, visibility(tile, R.id.iv_video_placeholder_only_audio));
        assertFalse(activity.router.getLiveRoom().getPlayer().isVideoPlaying("3011"));

        openMenu("3011").findViewById(R.id.window_video_menu_more_seat_down).performClick();
        idle(500);
        assertFalse(server.isActive("3011"));
        assertEquals(0, activity.menuContainer.getChildCount());
    }

    @Test
    public void seatedTileIsDraggedToTheBlackboardAndTheBoardWindowReportsItsMoves() {
        enter("T2024", "Ms. Li", "3011");
        VideoContainerWindow seat = activity.tiles.get("3011");
        List<Object> toBoard = new ArrayList<>(), moves = new ArrayList<>();
        activity.router.getSubjectByKey(EventKey.VideoWindowToBlackboard).subscribe(toBoard::add);
        activity.router.getSubjectByKey(EventKey.MoveVideoWindow).subscribe(moves::add);

        View view = seat.getView();
        touch(view, MotionEvent.ACTION_DOWN, 20, 20);
        idle(1000);
        assertSame(activity.dragLayer, view.getParent());
        assertEquals(VideoContainerWindow.PRESS_SCALE_RATIO, view.getScaleX(), 0.001);
        touch(view, MotionEvent.ACTION_MOVE, 60, 300);
        assertEquals(280, view.getTranslationY(), 0.001);
        touch(view, MotionEvent.ACTION_UP, 60, 300);
        idle(1000);
        assertEquals(1, toBoard.size());
        assertSame(seat.getVideoWindow(), toBoard.get(0));
        assertSame(activity.seatLayer, view.getParent());
        assertEquals(1, view.getScaleX(), 0.001);

        // The blackboard shows the tile in a window of its own, which the teacher moves.
        VideoContainerWindow board = new VideoContainerWindow(activity, seat.getVideoWindow());
        FrameLayout boardLayer = new FrameLayout(activity);
        activity.menuContainer.addView(boardLayer, new FrameLayout.LayoutParams(-1, -1));
        boardLayer.addView(board.getView(), new FrameLayout.LayoutParams(200, 120));
        idle(100);
        View boardView = board.getView();
        touch(boardView, MotionEvent.ACTION_DOWN, 50, 50);
        touch(boardView, MotionEvent.ACTION_MOVE, 90, 80);
        touch(boardView, MotionEvent.ACTION_UP, 90, 80);
        idle(100);
        assertEquals(1, moves.size());
        LPPlayerViewUpdateModel.PlayerPosition position = (LPPlayerViewUpdateModel.PlayerPosition) moves.get(0);
        assertEquals(FECompatUtil.getIOSMediaIdFromMediaId("3011"), position.id);
        assertEquals(40, ((FrameLayout.LayoutParams) boardView.getLayoutParams()).leftMargin);
    }
}

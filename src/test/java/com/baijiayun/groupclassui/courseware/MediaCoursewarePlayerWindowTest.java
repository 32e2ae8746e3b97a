package com.baijiayun.groupclassui.courseware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.window.coursewaremanage.MediaCoursewarePlayerWindow;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livecore.models.LPCloudVideoStateModel;
import com.baijiayun.livecore.models.courseware.LPMediaCoursewareModel;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** Job 3 of issue 9: the media courseware player, its menus and the state it broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class MediaCoursewarePlayerWindowTest {

    // The window's once-a-second clock runs on the computation scheduler: it follows the test's time.
    private static final TestScheduler clock = new TestScheduler();

    @Before
    public void useTestClock() {
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
    }

    @After
    public void leave() {
        RxJavaPlugins.reset();
        RoomServer.reset();
    }

    @Test
    public void playsPausesSeeksChangesSpeedLoopAndPlaylist() {
        RoomConfig config = new RoomConfig();
        config.joinCodes.add(new RoomConfig.JoinCode("tea", LPConstants.LPUserType.Teacher));
        LPMediaCoursewareModel song = new LPMediaCoursewareModel("m1", "Song.mp4", "v1", 10);
        LPMediaCoursewareModel talk = new LPMediaCoursewareModel("m2", "Talk.mp4", "v2", 4);
        config.mediaCoursewares.add(song);
        config.mediaCoursewares.add(talk);
        RoomServer server = RoomServer.load(config);
        CoursewareHostActivity host = Robolectric.buildActivity(CoursewareHostActivity.class).setup().get();
        host.enterRoom("tea", "Tina");
        idle(0);

        MediaCoursewarePlayerWindow window = new MediaCoursewarePlayerWindow(host, song);
        host.container.addView(window.getView(), new ViewGroup.LayoutParams(800, 500));
        idle(3000);
        View view = window.getView();
        assertEquals(3, ((SeekBar) view.findViewById(R.id.media_player_seekbar)).getProgress());
        assertEquals("00:03/00:10", ((TextView) view.findViewById(R.id.media_player_time_tv)).getText().toString());
        LPCloudVideoStateModel state = server.docs().cloudVideo.getValue();
        assertEquals("v1", state.fid);
        assertEquals(LPConstants.LPCloudVideoStatus.PLAYING, state.status);
        assertEquals(3, state.time);

        // Pause holds the position and tells the room.
        view.findViewById(R.id.media_player_play_btn).performClick();
        idle(2000);
        assertEquals(LPConstants.LPCloudVideoStatus.PAUSE, server.docs().cloudVideo.getValue().status);
        assertEquals(3, host.router.getLiveRoom().getPlayer().getCurrentPositionOfRtmpStream("v1"));

        // Seeking goes on playing from the new place.
        SeekBar seekBar = view.findViewById(R.id.media_player_seekbar);
        seekBar.setProgress(6);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(6, server.docs().cloudVideo.getValue().time);
        idle(1000);
        assertEquals(7, host.router.getLiveRoom().getPlayer().getCurrentPositionOfRtmpStream("v1"));

        // Speed menu: 2x.
        view.findViewById(R.id.media_player_rate_tv).performClick();
        ListView rates = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        rates.performItemClick(rates.getChildAt(4), 4, 4);
        assertEquals(2f, server.docs().cloudVideo.getValue().speed, 0f);
        assertEquals("2.00x", ((TextView) view.findViewById(R.id.media_player_rate_tv)).getText().toString());

        // Loop menu: play once, so at the end nothing plays.
        view.findViewById(R.id.media_player_loop_iv).performClick();
        PopupWindow loop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        loop.getContentView().findViewById(R.id.bjy_group_player_no_loop_ll).performClick();
        idle(2000);
        assertEquals(LPConstants.LPCloudVideoStatus.NOT_PLAY, server.docs().cloudVideo.getValue().status);
        assertEquals(View.GONE, view.findViewById(R.id.media_player_play_btn).getVisibility());

        // The playlist: another courseware joins it and an entry plays again.
        window.startPlay(talk);
        idle(0);
        assertEquals("v2", server.docs().cloudVideo.getValue().fid);
        view.findViewById(R.id.media_player_menu_iv).performClick();
        RecyclerView list = view.findViewById(R.id.media_player_list_rv);
        assertEquals(View.VISIBLE, list.getVisibility());
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 400);
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        idle(0);
        assertEquals("v1", server.docs().cloudVideo.getValue().fid);
        assertEquals(LPConstants.LPCloudVideoStatus.PLAYING, server.docs().cloudVideo.getValue().status);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void idle(long millis) {
        for (long step = 0; step < millis; step += 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            clock.advanceTimeBy(500, TimeUnit.MILLISECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

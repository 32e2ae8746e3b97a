/*
 * Robolectric tests drive LoadingWindow through two paths: joining a room by code, and the device
 * check that runs before joining. setUp loads a sample room into RoomServer, builds a
 * FragmentActivity and initializes MMKV with it, and only then creates a fresh window for each
 * test. One shared listener stores the entered room and the last error. It also records each
 * progress callback as a "step/total" string. The tests check these fields after running the main
 * looper, because the window's work reaches them only through posted tasks.
 */
package com.baijiayun.liveuibase.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.baijiayun.livebase.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;
import com.baijiayun.liveuibase.R;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoadingWindowTest {
    private FragmentActivity activity;
    private LoadingWindow loadingWindow;
    private LiveRoom entered;
    private LPError error;
    /**
     * Progress callbacks in the order they arrived; the happy path expects exactly three, ending
     * at "3/3".
     */
    private final List<String> steps = new ArrayList<>();

    private final OnLoadingCompleteListener listener = new OnLoadingCompleteListener() {
        @Override
        public void onLoadingComplete(LiveRoom liveRoom) {
            entered = liveRoom;
        }

        @Override
        public void onLoadingError(LPError e) {
            error = e;
        }

        @Override
        public void onLoadingSteps(int step, int totalSteps) {
            steps.add(step + "/" + totalSteps);
        }
    };

    @Before
    public void setUp() throws Exception {
        // The path is relative, so it resolves against the working directory of the test run.
        RoomServer.load(RoomConfig.fromFile(new File("stubs/rooms/sample-room.json")));
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MMKV.initialize(activity);
        // Created last, after the room, the activity and MMKV are all in place.
        loadingWindow = new LoadingWindow(activity);
    }

    /**
     * Casts the found view to TextView, so an id that names another view type throws
     * ClassCastException.
     */
    private String text(int id) {
        return ((TextView) loadingWindow.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void teacherCodeEntersTheRoomWithProgress() {
        loadingWindow.enterRoom(new LPJoinCodeEnterRoomModel("T2024", "Teacher Li"), listener);
        // idleFor advances the paused main looper by one simulated second, so tasks posted with a
        // delay in that window also run; plain idle() would run only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(List.of("1/3", "2/3", "3/3"), steps);
        assertNull(error);
        assertTrue(entered.isTeacher());
        assertEquals("Teacher Li", entered.getCurrentUser().getName());
        // The progress label is formatted with 100, matching the final "3/3" step.
        assertEquals(activity.getString(R.string.bjy_base_window_loading_progress, 100), text(R.id.bjy_base_window_loading_progress_tv));
    }

    @Test
    public void emptyCodeReportsTheError() {
        loadingWindow.enterRoom(new LPJoinCodeEnterRoomModel("", "Nobody"), listener);
        // Here idle() is enough, because the empty code is expected to fail without any delayed
        // work.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(entered);
        // error must be non-null by now, or this line throws NullPointerException instead of
        // failing the assertion.
        assertEquals(LPError.CODE_ERROR_JOIN_CODE, error.getCode());
    }

    @Test
    public void offlineCheckOffersRetryAndExit() {
        // A null active network makes ConnectivityManager report no connection, so the network
        // check fails.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A one-element array lets the lambda record the call, since captured locals must be
        // effectively final.
        boolean[] entering = {false};
        loadingWindow.checkDevice(() -> entering[0] = true);

        View view = loadingWindow.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.bjy_base_window_loading_check_fail_button_container).getVisibility());
        assertFalse(view.findViewById(R.id.bjy_base_window_loading_net_check_iv).isEnabled());
        assertEquals(activity.getString(R.string.bjy_base_window_loading_retry), text(R.id.bjy_base_window_loading_positive_button));
        // Retrying while still offline keeps the failure buttons visible and must not run the
        // enter callback.
        view.findViewById(R.id.bjy_base_window_loading_positive_button).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.bjy_base_window_loading_check_fail_button_container).getVisibility());
        assertFalse(entering[0]);

        assertEquals(activity.getString(R.string.bjy_base_window_loading_exit), text(R.id.bjy_base_window_loading_negative_button));
        view.findViewById(R.id.bjy_base_window_loading_negative_button).performClick();
        // The negative button closes the whole activity, not just the window.
        assertTrue(activity.isFinishing());
    }
}

/*
 * Robolectric tests on a landscape 1280x800dp screen that start the group class with a join code
 * and teacher name, then drive screen sharing from the toolbox. Capture permission is faked: the
 * test answers the activity-for-result request with a Binder standing in for the system's media
 * projection and records when it is stopped. Frames are observed through the recorder's
 * screen-frame stream. The stop path is the same toolbox tap, so each test relies on that entry
 * acting as a toggle. A refused request must leave nothing shared.
 */
package com.baijiayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.view.View;

import com.baijiayun.groupclassui.Classroom;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.livecore.server.RoomServer;
import com.baijiayun.livecore.wrapper.LPRecorder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The teacher shares the screen from the group class's toolbox: capture starts, frames go out, stopping tears down. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ScreenCapturerAndroidTest {

    /**
     * Runs after each test, and each test loads its room afresh through Classroom.start, so one
     * test's room state never reaches the next.
     */
    @After
    public void tearDown() {
        RoomServer.reset();
    }

    /**
     * Opens the toolbox and taps its screen-share entry. The same path starts sharing and, when
     * sharing is on, stops it.
     */
    private static void tapScreenShare(GroupClassActivity activity) {
        activity.findViewById(R.id.activity_toolbar_box_image_1).performClick();
        Classroom.idle(300);
        // The toolbox opens as a popup window, so its items are looked up in the application's
        // latest popup rather than in the activity's views.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((View) Classroom.withText(content, activity.getString(R.string.bjy_base_toolbox_screen_share)).getParent().getParent()).performClick();
        // idle advances the main looper in 100 ms steps, so 300 gives the menu's posted work three
        // rounds to run.
        Classroom.idle(300);
    }

    @Test
    public void teacherSharesTheScreenAndStopsIt() throws Exception {
        GroupClassActivity activity = Classroom.start(Classroom.SAMPLE_ROOM, "T2024", "Teacher Li");
        LPRecorder recorder = activity.getRouter().getLiveRoom().getRecorder();
        tapScreenShare(activity);

        // The system asks the user and grants the capture: a projection token in the result.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // A one-element array lets the anonymous stop() below record the call, because a local
        // captured by the inner class must be effectively final.
        boolean[] projectionStopped = new boolean[1];
        Binder token = new Binder();
        // The Binder answers a query for the IMediaProjection interface with this local object, so
        // the capture code's stop() call lands here instead of in a system service.
        token.attachInterface(new IMediaProjection.Default() {
            @Override
            public void stop() {
                projectionStopped[0] = true;
            }
        }, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        // The projection binder goes into the result intent's extras, under the key the granted
        // result is read with.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        // Frames may arrive off the test thread, so a latch with a timeout waits for the first one
        // instead of a fixed idle.
        CountDownLatch frame = new CountDownLatch(1);
        int[] size = new int[2];
        recorder.getObservableOfScreenFrame().subscribe(f -> {
            size[0] = f.getRotatedWidth();
            size[1] = f.getRotatedHeight();
            frame.countDown();
        });
        // Delivers the grant as RESULT_OK to the request captured above, which starts the capture.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtras(extras));
        Classroom.idle(1000);
        assertTrue(recorder.isScreenSharing());
        assertTrue(frame.await(5, TimeUnit.SECONDS));
        // The first frame arrives in landscape: rotated width 1280 and height 720.
        assertEquals(1280, size[0]);
        assertEquals(720, size[1]);
        // The teacher's tile is shown on the blackboard, maximised, while the screen is shared.
        assertEquals(1, RoomServer.get().getPlayerViews().iterator().next().max);

        // A second tap on the entry stops sharing; the projection must see stop() and the
        // teacher's player view must be gone.
        tapScreenShare(activity);
        assertFalse(recorder.isScreenSharing());
        assertTrue(projectionStopped[0]);
        assertTrue(RoomServer.get().getPlayerViews().isEmpty());
    }

    @Test
    public void refusedCaptureTellsTheUserAndSharesNothing() throws Exception {
        GroupClassActivity activity = Classroom.start(Classroom.SAMPLE_ROOM, "T2024", "Teacher Li");
        tapScreenShare(activity);
        // RESULT_CANCELED with no data is the user's refusal; the test expects a toast, no sharing
        // and no player view.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        Classroom.idle(500);
        assertEquals(activity.getString(R.string.gcdialogs_screen_share_refused), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.getRouter().getLiveRoom().getRecorder().isScreenSharing());
        assertTrue(RoomServer.get().getPlayerViews().isEmpty());
    }
}

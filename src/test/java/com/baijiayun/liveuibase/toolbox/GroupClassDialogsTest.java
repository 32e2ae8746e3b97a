package com.baijiayun.liveuibase.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;


import com.baijiayun.liveuibase.toolbox.screenshare.ScreenShareHelper;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Screen share as the group class screen starts it, on the sample room (the screen's own dialogs run from the start in GroupClassActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class GroupClassDialogsTest {
    private ToolboxHostActivity activity;

    @Before
    public void setUp() throws Exception {
        RoomConfig config = RoomConfig.fromFile(new File("stubs/rooms/sample-room.json"));
        config.classStarted = true;
        RoomServer.load(config);
    }

    /** Enters as the group class screen does. */
    private void enter(String joinCode, String name) {
        activity = ToolboxHostActivity.enter(joinCode, name);
    }

    @After
    public void tearDown() {
        RoomServer.reset();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Issue 16 job 1: the teacher shares the screen; frames reach the recorder; stopping tears it down. */
    @Test
    public void screenShareStartsDeliversFramesAndStops() throws Exception {
        enter("T2024", "Ms. Li");
        idle();
        ScreenShareHelper helper = new ScreenShareHelper(activity, activity.liveRoom);
        helper.startScreenShare();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScreenShareHelper.REQUEST_CODE_SCREEN_CAPTURE, request.requestCode);

        // The system's grant of the capture permission: a projection token in the result intent.
        boolean[] projectionStopped = new boolean[1];
        Binder token = new Binder();
        token.attachInterface(new IMediaProjection.Default() {
            @Override
            public void stop() {
                projectionStopped[0] = true;
            }
        }, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        CountDownLatch frame = new CountDownLatch(1);
        activity.getLiveRoom().getRecorder().getObservableOfScreenFrame().subscribe(f -> frame.countDown());
        helper.onActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().putExtras(extras));

        assertTrue(helper.isScreenSharing());
        assertTrue(frame.await(5, TimeUnit.SECONDS));
        assertNotNull(activity.getLiveRoom().getRecorder());

        helper.onDestroy();
        assertFalse(helper.isScreenSharing());
        assertTrue(projectionStopped[0]);
    }
}

package com.baijiayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Screen sharing: capture starts into an observer, a screen frame reaches it, stopping tears down. */
@RunWith(RobolectricTestRunner.class)
public class ScreenCapturerAndroidTest {

    @Test
    public void frameReachesObserverAndStopTearsDown() throws Exception {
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
        ScreenCapturerAndroid capturer = new ScreenCapturerAndroid(new Intent().putExtras(extras),
                new MediaProjection.Callback() {});

        CountDownLatch frameArrived = new CountDownLatch(1);
        int[] frameSize = new int[2];
        boolean[] started = new boolean[1], stopped = new boolean[1];
        SurfaceTextureHelper helper = SurfaceTextureHelper.create("ScreenCapture");
        capturer.initialize(helper, RuntimeEnvironment.getApplication(), new CapturerObserver() {
            public void onCapturerStarted(boolean success) {
                started[0] = success;
            }

            public void onCapturerStopped() {
                stopped[0] = true;
            }

            public void onFrameCaptured(VideoFrame frame, boolean mirror) {
                frameSize[0] = frame.getRotatedWidth();
                frameSize[1] = frame.getRotatedHeight();
                frameArrived.countDown();
            }
        });

        capturer.startCapture(0, 0, 0);
        assertTrue(started[0]);
        assertTrue(frameArrived.await(5, TimeUnit.SECONDS));
        assertEquals(1280, frameSize[0]);
        assertEquals(720, frameSize[1]);

        capturer.stopCapture();
        assertTrue(stopped[0]);
        assertTrue(projectionStopped[0]);
        assertNull(capturer.getMediaProjection());
        helper.dispose();
    }
}

/*
 * Stand-in for the RTC engine's SurfaceTextureHelper. The real helper owns a GL texture that a
 * producer (here the screen's virtual display) renders into, and hands each new texture frame to
 * its listener on its own thread. Without GL nothing is rendered or read back: the screen is
 * modelled as static, so the helper composes one black I420 frame of the texture size when
 * listening starts and when the texture is resized while listening, as a virtual display does when
 * it is created or resized.
 */
package com.baijiayun;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

public class SurfaceTextureHelper {
    private final Handler handler;
    private final SurfaceTexture surfaceTexture = new SurfaceTexture(0);
    private VideoSink listener;
    private int textureWidth;
    private int textureHeight;

    private SurfaceTextureHelper(Handler handler) {
        this.handler = handler;
    }

    /** Makes a helper whose frames are delivered on a new thread of this name. */
    public static SurfaceTextureHelper create(String threadName) {
        HandlerThread thread = new HandlerThread(threadName);
        thread.start();
        return new SurfaceTextureHelper(new Handler(thread.getLooper()));
    }

    public Handler getHandler() {
        return handler;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void setTextureSize(int width, int height) {
        surfaceTexture.setDefaultBufferSize(width, height);
        handler.post(() -> {
            textureWidth = width;
            textureHeight = height;
            deliverFrame();
        });
    }

    public void startListening(VideoSink sink) {
        handler.post(() -> {
            listener = sink;
            deliverFrame();
        });
    }

    public void stopListening() {
        ThreadUtils.invokeAtFrontUninterruptibly(handler, () -> listener = null);
    }

    /** Stops listening, releases the texture and ends the helper's thread. */
    public void dispose() {
        ThreadUtils.invokeAtFrontUninterruptibly(handler, () -> {
            listener = null;
            surfaceTexture.release();
        });
        handler.getLooper().quitSafely();
    }

    private void deliverFrame() {
        if (listener == null || textureWidth <= 0 || textureHeight <= 0) {
            return;
        }
        JavaI420Buffer buffer = JavaI420Buffer.allocate(textureWidth, textureHeight);
        for (ByteBuffer chroma : new ByteBuffer[]{buffer.getDataU(), buffer.getDataV()}) {
            while (chroma.hasRemaining()) {
                chroma.put((byte) 128);
            }
        }
        VideoFrame frame = new VideoFrame(buffer, 0,
                TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime()));
        listener.onFrame(frame);
        frame.release();
    }
}

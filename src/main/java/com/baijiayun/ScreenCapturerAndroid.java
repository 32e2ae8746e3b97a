/*
 * Captures the screen through a MediaProjection whose virtual display renders into a
 * SurfaceTextureHelper surface, and forwards each texture frame to a CapturerObserver. initialize
 * must run first to store the observer, helper, display and projection manager; startCapture then
 * obtains the projection from the stored permission result, creates the virtual display and starts
 * listening; stopCapture tears everything down on the helper's handler thread. Every frame is also
 * copied to I420 and cached, and a delayed task resends that copy when the screen stops producing
 * frames, so the stream keeps flowing. While streaming is disabled, a black frame replaces the
 * content. A quarter turn of the device swaps capture width and height and recreates the virtual
 * display.
 */
package com.baijiayun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.baijiayun.utils.LogUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.brtc.webrtc.sdk.VloudVideoCaptureFormat;

public class ScreenCapturerAndroid implements VideoCapturer, VideoSink {
    private static final int DISPLAY_FLAGS = 3;
    private static final int VIRTUAL_DISPLAY_DPI = 400;

    /**
     * Default 1280x720 at 15 fps. Width and height change through changeCaptureFormat and
     * setCaptureFormat, and are swapped when the device turns.
     */
    private final VloudVideoCaptureFormat captureFormat = new VloudVideoCaptureFormat(1280, 720, 15);

    private MediaProjection mediaProjection;
    private SurfaceTextureHelper surfaceTextureHelper;
    private CapturerObserver capturerObserver;
    private MediaProjectionManager mediaProjectionManager;
    private VirtualDisplay virtualDisplay;
    private Surface surface;
    /**
     * Incremented only on the enabled path of onFrame, so it counts resent cached frames too but
     * not black frames.
     */
    private long numCapturedFrames;

    /**
     * Owned I420 copy, released when replaced and in stopCapture.
     */
    private VideoFrame cacheVideoFrame;//缓存上一帧
    private static final int PUSH_FRAME_DELAY = 500;

    private boolean enableStream = true;
    /**
     * Guards enableStream and serializes the body of onFrame with enableScreenStream.
     */
    private final Object stateLock = new Object();
    /**
     * Black frame buffer, allocated at the capture size on the first disabled frame and reused
     * afterwards.
     */
    private VideoFrame.I420Buffer buffer;
    private boolean isDisposed;
    /**
     * Device orientation in degrees at the last size decision, compared against the current one to
     * detect a quarter turn.
     */
    private int rotation;
    private Display display;
    public boolean isPreview() {
        return true;
    }

    /**
     * Result of the screen-capture permission request, handed to getMediaProjection with RESULT_OK
     * in startCapture.
     */
    private final Intent mediaProjectionPermissionResultData;
    private final MediaProjection.Callback mediaProjectionCallback;

    /**
     * These arrays are created once; their being non-null means the black buffer's planes have
     * already been written, so the fill happens only on first use.
     */
    private byte[] byteY;
    private byte[] byteUV;

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData, MediaProjection.Callback mediaProjectionCallback) {
        this.mediaProjectionPermissionResultData = mediaProjectionPermissionResultData;
        this.mediaProjectionCallback = mediaProjectionCallback;
    }

    private void checkNotDisposed() {
        if (this.isDisposed) {
            throw new RuntimeException("capturer is disposed.");
        }
    }

    public MediaProjection getMediaProjection() {
        return this.mediaProjection;
    }

    /**
     * The starting rotation captured here is the reference that setScreenCaptureOrientation later
     * compares against.
     */
    public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        this.checkNotDisposed();
        if (capturerObserver == null) {
            throw new RuntimeException("capturerObserver not set.");
        } else {
            this.capturerObserver = capturerObserver;
            if (surfaceTextureHelper == null) {
                throw new RuntimeException("surfaceTextureHelper not set.");
            } else {
                this.surfaceTextureHelper = surfaceTextureHelper;
                WindowManager wm = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
                this.display = wm.getDefaultDisplay();
                this.rotation = getDeviceOrientation();
                this.mediaProjectionManager = (MediaProjectionManager) applicationContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            }
        }
    }

    /**
     * Returns early while a projection exists, so a repeated call creates no second virtual
     * display. The width, height and frameRate arguments are ignored; the size comes from
     * captureFormat.
     */
    public synchronized void startCapture(int width, int height, int frameRate) {
        this.checkNotDisposed();
        if (mediaProjection != null) {
            return;
        }
        LogUtil.i("ScreenCapturerAndroid", "mediaProjection initialize.");
        mediaProjection = mediaProjectionManager.getMediaProjection(Activity.RESULT_OK, mediaProjectionPermissionResultData);
        mediaProjection.registerCallback(mediaProjectionCallback, surfaceTextureHelper.getHandler());
        createVirtualDisplay();
        this.capturerObserver.onCapturerStarted(true);
        this.surfaceTextureHelper.startListening(this);
    }

    /**
     * Runs at the front of the helper's handler queue and blocks until done. Removing pushFrame
     * first stops the cached frame from being resent after stop. The null checks let this run even
     * if capture never started.
     */
    public synchronized void stopCapture() {
        this.checkNotDisposed();
        ThreadUtils.invokeAtFrontUninterruptibly(this.surfaceTextureHelper.getHandler(), new Runnable() {
            public void run() {
                ScreenCapturerAndroid.this.surfaceTextureHelper.getHandler().removeCallbacks(pushFrame);
                ScreenCapturerAndroid.this.surfaceTextureHelper.stopListening();
                ScreenCapturerAndroid.this.capturerObserver.onCapturerStopped();
                if (ScreenCapturerAndroid.this.virtualDisplay != null) {
                    ScreenCapturerAndroid.this.virtualDisplay.release();
                    ScreenCapturerAndroid.this.virtualDisplay = null;
                }
                if (ScreenCapturerAndroid.this.surface != null) {
                    ScreenCapturerAndroid.this.surface.release();
                    ScreenCapturerAndroid.this.surface = null;
                }

                if (ScreenCapturerAndroid.this.mediaProjection != null) {
                    LogUtil.i("ScreenCapturerAndroid", "stop mediaProjection.");
                    ScreenCapturerAndroid.this.mediaProjection.unregisterCallback(ScreenCapturerAndroid.this.mediaProjectionCallback);
                    ScreenCapturerAndroid.this.mediaProjection.stop();
                    ScreenCapturerAndroid.this.mediaProjection = null;
                }
                if (cacheVideoFrame != null) {
                    cacheVideoFrame.release();
                    cacheVideoFrame = null;
                }
            }
        });
    }

    /**
     * Only sets the flag that makes later calls throw; resources are released by stopCapture, not
     * here.
     */
    public synchronized void dispose() {
        this.isDisposed = true;
    }

    /**
     * framerate is ignored. With a live virtual display it is recreated on the handler thread;
     * otherwise the new size is used at the next startCapture.
     */
    public synchronized void changeCaptureFormat(int width, int height, int framerate) {
        this.checkNotDisposed();
        this.captureFormat.width = width;
        this.captureFormat.height = height;
        if (this.virtualDisplay != null) {
            ThreadUtils.invokeAtFrontUninterruptibly(this.surfaceTextureHelper.getHandler(), new Runnable() {
                public void run() {
                    ScreenCapturerAndroid.this.virtualDisplay.release();
                    ScreenCapturerAndroid.this.createVirtualDisplay();
                }
            });
        }

    }

    /**
     * The texture size is set before the display is created, so the surface buffer matches the
     * virtual display's width and height.
     */
    private void createVirtualDisplay() {
        this.surfaceTextureHelper.setTextureSize(this.captureFormat.width, this.captureFormat.height);
        if (this.surface != null) {
            this.surface.release();
        }
        this.surface = new Surface(this.surfaceTextureHelper.getSurfaceTexture());
        this.virtualDisplay = this.mediaProjection.createVirtualDisplay(
                "WebRTC_ScreenCapture",
                this.captureFormat.width,
                this.captureFormat.height,
                VIRTUAL_DISPLAY_DPI,
                DISPLAY_FLAGS,
                this.surface,
                (VirtualDisplay.Callback) null,
                (Handler) null);
    }

    /**
     * Called on the helper's thread for each texture frame, and again from pushFrame to resend the
     * cached frame.
     */
    public void onFrame(VideoFrame videoFrame) {
        synchronized (stateLock) {
            if (this.enableStream) {
                this.numCapturedFrames += 1L;
                this.setScreenCaptureOrientation();
                cacheFrame(videoFrame);
                this.capturerObserver.onFrameCaptured(videoFrame, false);
            } else {
                // Stream disabled: send a black I420 frame instead of the screen content.
                if (buffer == null) {
                    // Sized at first use; later format changes do not resize it.
                    buffer = JavaI420Buffer.allocate(captureFormat.width, captureFormat.height);
                }
                ByteBuffer dataY = buffer.getDataY();
                ByteBuffer dataU = buffer.getDataU();
                ByteBuffer dataV = buffer.getDataV();
                // At 1280x720, wh is 921600 luma bytes, and each chroma plane gets wh / 4 = 230400
                // bytes.
                int wh = buffer.getWidth() * buffer.getHeight();
                if (byteY == null) {
                    byteY = new byte[wh];
                    Arrays.fill(byteY, (byte) 0);
                    dataY.put(byteY, 0, wh);
                }

                if (byteUV == null) {
                    byteUV = new byte[wh / 4];
                    // Luma 0 with both chroma planes at 128 gives black in I420.
                    Arrays.fill(byteUV, (byte) 128);
                    dataU.put(byteUV, 0, wh / 4);
                    dataV.put(byteUV, 0, wh / 4);
                }
                VideoFrame newFrame = new VideoFrame(buffer, videoFrame.getRotation(), videoFrame.getTimestampNs());
                this.setScreenCaptureOrientation();
                // The real screen frame is cached, not the black one; a resend of it while still
                // disabled passes through this branch and comes out black again.
                cacheFrame(videoFrame);
                this.capturerObserver.onFrameCaptured(newFrame, false);
            }
        }
        // Called outside the lock. Each frame pushes the deadline back, so pushFrame fires only
        // after 500 ms without a frame; because pushFrame calls onFrame, it then repeats every 500
        // ms.
        pushDelayTask();
    }

    public VloudVideoCaptureFormat getCaptureFormat() {
        return this.captureFormat;
    }

    @Override
    public void setCaptureFormat(VloudVideoCaptureFormat format) {
        // Copies into the existing final object, so callers holding getCaptureFormat see the
        // change.
        captureFormat.copyFormat(format);
    }

    public long getNumCapturedFrames() {
        return this.numCapturedFrames;
    }

    /**
     * Takes effect from the next frame handled by onFrame.
     */
    public void enableScreenStream(boolean enable) {
        synchronized (stateLock) {
            enableStream = enable;
        }
    }

    private VideoFrame.Buffer generateBlackBuffer(int width, int height) {
        return JavaI420Buffer.allocate(width, height);
    }

    /**
     * The I420 conversion runs before the old cache is released, so if toI420 throws, the previous
     * cached frame is kept.
     */
    private void cacheFrame(VideoFrame videoFrame) {
        try {
            VideoFrame.I420Buffer buffer = videoFrame.getBuffer().toI420();
            if (cacheVideoFrame != null) {
                cacheVideoFrame.release();
                cacheVideoFrame = null;
            }
            cacheVideoFrame = new VideoFrame(buffer, videoFrame.getRotation(), videoFrame.getTimestampNs());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    // Re-sends the cached frame if no new frame arrives within the delay.
    private void pushDelayTask() {
        SurfaceTextureHelper helper = surfaceTextureHelper;
        if (helper != null) {
            Handler handler = helper.getHandler();
            handler.removeCallbacks(pushFrame);
            handler.postDelayed(pushFrame, PUSH_FRAME_DELAY);
        }

    }

    /**
     * Wraps the cached buffer with the current elapsedRealtime in nanoseconds, e.g. 5000 ms gives
     * 5,000,000,000 ns. onFrame's cacheFrame releases the old cache that shares this buffer, so
     * retain keeps it alive through onFrame and release drops that extra reference afterwards.
     */
    private Runnable pushFrame = new Runnable() {
        public void run() {
            if (cacheVideoFrame != null) {
                VideoFrame videoFrame = new VideoFrame(cacheVideoFrame.getBuffer(),
                        cacheVideoFrame.getRotation(),
                        TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime()));
                videoFrame.retain();
                onFrame(videoFrame);
                videoFrame.release();
            }
        }
    };

    /**
     * Example: stored 0 and current 90 give 90, so width and height swap; 0 to 180 gives 180,
     * which keeps the aspect and changes nothing. Only a swap updates the stored rotation.
     */
    private void setScreenCaptureOrientation() {
        int currentOrientation = getDeviceOrientation();
        int degrees = (currentOrientation + 360 - this.rotation) % 360;
        if (degrees != 180 && degrees != 0) {
            this.rotation = currentOrientation;
            // Already on the handler thread: swap the size and recreate the display directly.
            int oldWidth = this.captureFormat.width;
            this.captureFormat.width = this.captureFormat.height;
            this.captureFormat.height = oldWidth;
            if (this.virtualDisplay != null) {
                this.virtualDisplay.release();
                this.createVirtualDisplay();
            }
        }

    }

    /**
     * Maps the display's Surface rotation constant to degrees; ROTATION_0 and any other value give
     * 0.
     */
    private int getDeviceOrientation() {
        int orientation = 0;
        switch (this.display.getRotation()) {
            case Surface.ROTATION_90:
                orientation = 90;
                break;
            case Surface.ROTATION_180:
                orientation = 180;
                break;
            case Surface.ROTATION_270:
                orientation = 270;
                break;
        }
        return orientation;
    }

    public boolean isScreencast() {
        return true;
    }
}

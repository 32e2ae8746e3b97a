/*
 * Wraps a native video track source handle and forwards frames, adaptation requests and format
 * settings to static native methods, each called with the stored handle. Captured frames go
 * through onFrameCaptured. It either passes the camera buffer with its rotation or, while a mute
 * bitmap is set, sends a cached I420 copy of that bitmap at a throttled rate instead. Mirror mode
 * and orientation mode are only kept in Java and are sent with each frame or target-format call.
 * setOrientationMode must therefore precede setTargetFormat for the new mode to reach native code.
 */
package com.baijiayun;

import android.graphics.Bitmap;

import org.brtc.webrtc.sdk.util.ImageUtils;

class NativeAndroidVideoTrackSource {
    private final long nativeAndroidVideoTrackSource;
    private int encMirrorMode;

    private Bitmap mVideoBitmap = null;
    /**
     * Minimum milliseconds between mute-image frames; defaults to 200 until setVideoMuteImage sets
     * it to 1000 / fps.
     */
    private int mVideoBitmapFpsTime = 100*2;
    /**
     * Wall-clock time of the last mute-image frame sent; starting at 0 lets the first frame after
     * a bitmap is set pass the throttle.
     */
    private long proVideoBitmapTime = 0;
    /**
     * I420 copy of mVideoBitmap scaled to the frame's rotated size, reused across frames and
     * released once the bitmap is cleared.
     */
    private VideoFrame.Buffer mVideoBitmapBuffer;
    /**
     * Bitmap from which mVideoBitmapBuffer was built.
     */
    private Bitmap mVideoBitmapBufferSource;


    public NativeAndroidVideoTrackSource(long nativeAndroidVideoTrackSource) {
        this.nativeAndroidVideoTrackSource = nativeAndroidVideoTrackSource;
        this.encMirrorMode = 0;
    }

    public void setState(boolean isLive) {
        nativeSetState(this.nativeAndroidVideoTrackSource, isLive);
    }

    /**
     * Only the buffer size, rotation and timestamp are sent; the native side returns the crop,
     * scale and drop decision as FrameAdaptationParameters.
     */
    public VideoProcessor.FrameAdaptationParameters adaptFrame(VideoFrame frame) {
        return nativeAdaptFrame(this.nativeAndroidVideoTrackSource, frame.getBuffer().getWidth(), frame.getBuffer().getHeight(), frame.getRotation(), frame.getTimestampNs());
    }

    public void onFrameCaptured(VideoFrame frame) {
        if (mVideoBitmap != null) {
            // Mute image is pushed at a throttled rate instead of the camera frame.
            if (System.currentTimeMillis() - proVideoBitmapTime < mVideoBitmapFpsTime) {
                return;
            }
            // Camera frames inside the interval are dropped outright, e.g. with fps 5 the interval
            // is 200 ms, so a 30 fps camera yields about one mute frame in six.
            proVideoBitmapTime = System.currentTimeMillis();


            // The bitmap is reconverted when no copy exists, the bitmap has changed, or the copy's
            // size differs from the frame's rotated width and height.
            Bitmap bitmap = mVideoBitmap;
            if (mVideoBitmapBuffer == null || mVideoBitmapBufferSource != bitmap || mVideoBitmapBuffer.getWidth() != frame.getRotatedWidth() || mVideoBitmapBuffer.getHeight() != frame.getRotatedHeight()) {
                JavaI420Buffer buffer = ImageUtils.aBGRToI420(bitmap);
                if (mVideoBitmapBuffer != null) {
                    mVideoBitmapBuffer.release();
                }
                mVideoBitmapBuffer = ImageUtils.cropAndScale(buffer, frame.getRotatedWidth(), frame.getRotatedHeight());
                mVideoBitmapBufferSource = bitmap;
                // The full-size intermediate buffer is released once cropAndScale has produced the
                // cached copy.
                buffer.release();
            }
            // Rotation 0 is sent because the cached buffer was already built at the rotated width
            // and height.
            nativeOnFrameCaptured(this.nativeAndroidVideoTrackSource,
                    0,
                    frame.getTimestampNs(), encMirrorMode, mVideoBitmapBuffer);
        } else {
            // Dropping the cached copy when the mute image is cleared makes the next mute image
            // convert afresh.
            if (mVideoBitmapBuffer != null) {
                mVideoBitmapBuffer.release();
                mVideoBitmapBuffer = null;
            }
            nativeOnFrameCaptured(this.nativeAndroidVideoTrackSource,
                    frame.getRotation(),
                    frame.getTimestampNs(), encMirrorMode, frame.getBuffer());
        }
    }

    /**
     * Both aspect ratios are dereferenced, so they must be non-null; the pixel counts and fps stay
     * boxed and may reach native code as null.
     */
    public void adaptOutputFormat(VideoSource.AspectRatio targetLandscapeAspectRatio,
                                  Integer maxLandscapePixelCount, VideoSource.AspectRatio targetPortraitAspectRatio,
                                  Integer maxPortraitPixelCount, Integer maxFps) {
        nativeAdaptOutputFormat(this.nativeAndroidVideoTrackSource, targetLandscapeAspectRatio.width,
                targetLandscapeAspectRatio.height, maxLandscapePixelCount, targetPortraitAspectRatio.width,
                targetPortraitAspectRatio.height, maxPortraitPixelCount, maxFps);
    }

    public void setIsScreencast(boolean isScreencast) {
        nativeSetIsScreencast(this.nativeAndroidVideoTrackSource, isScreencast);
    }

    /**
     * Builds the adaptation result from a crop rectangle, a scaled size, a timestamp and a drop
     * flag.
     */
    static VideoProcessor.FrameAdaptationParameters createFrameAdaptationParameters(
            int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth, int scaleHeight, long timestampNs, boolean drop) {
        return new VideoProcessor.FrameAdaptationParameters(
                cropX, cropY, cropWidth, cropHeight, scaleWidth, scaleHeight, timestampNs, drop);
    }

    private static native VideoProcessor.FrameAdaptationParameters nativeAdaptFrame(
            long source, int width, int height, int rotation, long timestamp);

    private static native void nativeOnFrameCaptured(long source, int rotation, long timestampNs,
                                                     int encMirrorMode, VideoFrame.Buffer buffer);

    private static native void nativeSetIsScreencast(long source, boolean isScreencast);

    private static native void nativeAdaptOutputFormat(long source, int landscapeWidth,
                                                       int landscapeHeight, Integer maxLandscapePixelCount, int portraitWidth,
                                                       int portraitHeight, Integer maxPortraitPixelCount, Integer maxFps);

    private static native void nativeSetState(long source, boolean isLive);

    // 设置编码时镜像
    public void setEncMirrorMode(int mirrorMode) {
        this.encMirrorMode = mirrorMode;
    }

    /**
     * fps sets the throttle interval, e.g. fps 10 gives 100 ms; fps 0 throws ArithmeticException.
     * A null bitmap returns to camera frames, but fps must still be non-zero.
     */
    public void setVideoMuteImage(Bitmap bitmap, int fps) {
        mVideoBitmap = bitmap;
        mVideoBitmapFpsTime = 1000 / fps;
    }

    private int orientationMode;

    public void setOrientationMode(int orientationMode) {
        this.orientationMode = orientationMode;
    }

    public int getOrientationMode() {
        return orientationMode;
    }

    /**
     * The currently stored orientationMode is sent with the size and frame rate.
     */
    public void setTargetFormat(int width, int height, int frameRate) {
        nativeSetTargetFormat(this.nativeAndroidVideoTrackSource, width, height, frameRate, orientationMode);
    }

    private static native void nativeSetTargetFormat(long source, int width, int height, int frameRate, int orientationMode);
}

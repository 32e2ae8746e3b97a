/*
 * Defines the capturer lifecycle of initialize, start, format change, stop and dispose, plus
 * access to the capture format and a screencast flag.
 */
package com.baijiayun;

import android.content.Context;

import org.brtc.webrtc.sdk.VloudVideoCaptureFormat;

public interface VideoCapturer {
    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver);

    void stopCapture() throws InterruptedException;

    void dispose();

    void changeCaptureFormat(int width, int height, int framerate);

    boolean isScreencast();

    void startCapture(int width, int height, int framerate);

    void setCaptureFormat(VloudVideoCaptureFormat format);

    VloudVideoCaptureFormat getCaptureFormat();
}

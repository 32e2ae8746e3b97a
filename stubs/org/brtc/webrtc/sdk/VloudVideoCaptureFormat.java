/*
 * Stand-in for the RTC SDK's capture format: width, height and frame rate.
 */
package org.brtc.webrtc.sdk;

public class VloudVideoCaptureFormat {
    public int width;
    public int height;
    public int framerate;

    public VloudVideoCaptureFormat(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate;
    }

    public void copyFormat(VloudVideoCaptureFormat format) {
        width = format.width;
        height = format.height;
        framerate = format.framerate;
    }
}

/*
 * Stand-in for the RTC engine's CapturerObserver: told when a capturer starts and stops, and
 * handed each captured frame.
 */
package com.baijiayun;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame, boolean mirror);
}

/*
 * Stand-in for the RTC engine's VideoSink: a receiver of video frames.
 */
package com.baijiayun;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}

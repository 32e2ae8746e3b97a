/*
 * Stand-in for the player SDK's progress listener: current position and duration, in seconds.
 */
package com.baijiayun.videoplayer.listeners;

public interface OnPlayingTimeChangeListener {
    void onPlayingTimeChange(int currentTime, int duration);
}

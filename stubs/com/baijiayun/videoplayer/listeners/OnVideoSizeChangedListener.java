/*
 * Stand-in for the player SDK's size listener: told the surface size when it is created or changes.
 */
package com.baijiayun.videoplayer.listeners;

public interface OnVideoSizeChangedListener {
    void onVideoSizeChanged(int width, int height);
}

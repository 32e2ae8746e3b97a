/*
 * Stand-in for the player SDK's decoder-level player: the render hands it the surface to draw on
 * (null detaches it).
 */
package com.baijiayun.videoplayer.player;

import android.view.Surface;

public interface IPlayer {
    void setSurface(Surface surface);
}

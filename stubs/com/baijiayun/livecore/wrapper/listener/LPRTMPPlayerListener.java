/*
 * Stand-in for the live SDK's listener of a media courseware stream the player plays.
 */
package com.baijiayun.livecore.wrapper.listener;

public interface LPRTMPPlayerListener {
    void onReadyToPlay(String playId);

    void onSeekComplete(String playId);

    void onPlayComplete(String playId);

    void onBufferingUpdate(String playId, int cacheDuration);
}

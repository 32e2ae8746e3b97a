/*
 * Stand-in for the player SDK's video player contract. Positions and durations are in seconds.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.widget.BJYPlayerView;

public interface IBJYVideoPlayer {
    /**
     * Renders into the view and tells it the video size.
     */
    void bindPlayerView(BJYPlayerView playerView);

    void play();

    void pause();

    void seek(int seconds);

    int getCurrentPosition();

    int getDuration();

    PlayerStatus getPlayerStatus();

    void setPlayRate(float rate);

    float getPlayRate();

    /**
     * Whether playback was running when the host paused, so it is resumed on return.
     */
    boolean isPlayingWhenPause();

    void setPlayingWhenPause(boolean playingWhenPause);

    void addOnPlayerStatusChangeListener(OnPlayerStatusChangeListener listener);

    void addOnPlayingTimeChangeListener(OnPlayingTimeChangeListener listener);

    void release();
}

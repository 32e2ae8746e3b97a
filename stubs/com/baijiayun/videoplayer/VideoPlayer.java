/*
 * Stand-in for the player SDK's video player. It decodes nothing: a source is given by what
 * decoding would tell (its length and frame size), and the player keeps status, position,
 * duration and rate, advancing the position once per played second on a main-thread Handler
 * (faster at a higher rate) until the end. Bound to a host lifecycle, it pauses when the host
 * pauses and remembers whether it was playing, as the SDK does.
 */
package com.baijiayun.videoplayer;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.player.IPlayer;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.widget.BJYPlayerView;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayer implements IBJYVideoPlayer, IPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnPlayerStatusChangeListener> statusListeners = new ArrayList<>();
    private final List<OnPlayingTimeChangeListener> timeListeners = new ArrayList<>();
    private final Runnable tick = this::tick;
    private PlayerStatus status = PlayerStatus.STATE_IDLE;
    private int position, duration, videoWidth, videoHeight;
    private float rate = 1f;
    private boolean playingWhenPause;
    private Surface surface;
    private BJYPlayerView playerView;

    public VideoPlayer(Lifecycle lifecycle) {
        if (lifecycle != null) {
            lifecycle.addObserver((LifecycleEventObserver) (owner, event) -> {
                if (event == Lifecycle.Event.ON_PAUSE) {
                    playingWhenPause = status == PlayerStatus.STATE_STARTED;
                    pause();
                } else if (event == Lifecycle.Event.ON_RESUME && playingWhenPause) {
                    play();
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    release();
                }
            });
        }
    }

    /**
     * Opens a source of the given length (seconds) and frame size; the player is then prepared.
     */
    public void setupVideo(int durationSeconds, int width, int height) {
        handler.removeCallbacks(tick);
        duration = Math.max(0, durationSeconds);
        videoWidth = width;
        videoHeight = height;
        position = 0;
        if (playerView != null) {
            playerView.onVideoSizeChange(width, height, 1, 1);
        }
        setStatus(PlayerStatus.STATE_PREPARED);
        notifyTime();
    }

    @Override
    public void bindPlayerView(BJYPlayerView playerView) {
        this.playerView = playerView;
        playerView.setVideoPlayer(this);
        playerView.onVideoSizeChange(videoWidth, videoHeight, 1, 1);
    }

    @Override
    public void setSurface(Surface surface) {
        // The surface is only kept, and nothing is ever drawn on it in this stub, whereas a real
        // player renders decoded frames onto the surface it is given.
        this.surface = surface;
    }

    @Override
    public void play() {
        if (status == PlayerStatus.STATE_IDLE || status == PlayerStatus.STATE_STARTED) {
            return;
        }
        if (position >= duration) {
            position = 0;
        }
        setStatus(PlayerStatus.STATE_STARTED);
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, tickMillis());
    }

    @Override
    public void pause() {
        if (status == PlayerStatus.STATE_STARTED) {
            handler.removeCallbacks(tick);
            setStatus(PlayerStatus.STATE_PAUSED);
        }
    }

    @Override
    public void seek(int seconds) {
        if (status == PlayerStatus.STATE_IDLE) {
            return;
        }
        position = Math.max(0, Math.min(seconds, duration));
        notifyTime();
    }

    private void tick() {
        if (status != PlayerStatus.STATE_STARTED) {
            return;
        }
        // Position here steps one whole second per tick, and ticks are 1000 / rate ms apart (rate
        // 2 gives 500 ms), instead of following decoded playback; a pause drops the part of a
        // second already waited, since play posts a full tick again.
        position = Math.min(position + 1, duration);
        notifyTime();
        if (position >= duration) {
            setStatus(PlayerStatus.STATE_PLAYBACK_COMPLETED);
        } else {
            handler.postDelayed(tick, tickMillis());
        }
    }

    private long tickMillis() {
        return Math.round(1000 / rate);
    }

    private void setStatus(PlayerStatus newStatus) {
        status = newStatus;
        for (OnPlayerStatusChangeListener listener : new ArrayList<>(statusListeners)) {
            listener.onStatusChange(newStatus);
        }
    }

    private void notifyTime() {
        for (OnPlayingTimeChangeListener listener : new ArrayList<>(timeListeners)) {
            listener.onPlayingTimeChange(position, duration);
        }
    }

    @Override
    public int getCurrentPosition() {
        return position;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public PlayerStatus getPlayerStatus() {
        return status;
    }

    @Override
    public void setPlayRate(float rate) {
        if (rate > 0) {
            this.rate = rate;
        }
    }

    @Override
    public float getPlayRate() {
        return rate;
    }

    @Override
    public boolean isPlayingWhenPause() {
        return playingWhenPause;
    }

    @Override
    public void setPlayingWhenPause(boolean playingWhenPause) {
        this.playingWhenPause = playingWhenPause;
    }

    @Override
    public void addOnPlayerStatusChangeListener(OnPlayerStatusChangeListener listener) {
        statusListeners.add(listener);
    }

    @Override
    public void addOnPlayingTimeChangeListener(OnPlayingTimeChangeListener listener) {
        timeListeners.add(listener);
    }

    @Override
    public void release() {
        handler.removeCallbacks(tick);
        surface = null;
        statusListeners.clear();
        timeListeners.clear();
        setStatus(PlayerStatus.STATE_STOPPED);
    }
}

/*
 * The video with its components: a BJYPlayerView (built with this view's XML attributes, so
 * bjy_render_type and bjy_aspect_ratio apply to it) and, above it, the components' views. The
 * player's playing time reaches the components as PLAYER_EVENT_ON_TIMER_UPDATE, a component's seek
 * request seeks the player, and the host sends component and custom events through here.
 */
package com.baijiayun.videoplayer.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.event.BundlePool;
import com.baijiayun.videoplayer.ui.component.BaseComponent;
import com.baijiayun.videoplayer.ui.event.UIEventKey;
import com.baijiayun.videoplayer.widget.BJYPlayerView;

import java.util.ArrayList;
import java.util.List;

public class BJYVideoView extends FrameLayout {
    private final BJYPlayerView playerView;
    private final FrameLayout componentContainer;
    private final List<BaseComponent> components = new ArrayList<>();
    private IBJYVideoPlayer player;

    public BJYVideoView(Context context) {
        this(context, null);
    }

    public BJYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playerView = new BJYPlayerView(context, attrs);
        // The player view takes only its own attributes from this view's set; the general ones
        // (id, visibility, background, padding) stay with this view.
        playerView.setId(NO_ID);
        playerView.setVisibility(VISIBLE);
        playerView.setBackground(null);
        playerView.setPadding(0, 0, 0, 0);
        addView(playerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        componentContainer = new FrameLayout(context);
        addView(componentContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void initPlayer(IBJYVideoPlayer player) {
        this.player = player;
        player.bindPlayerView(playerView);
        player.addOnPlayingTimeChangeListener((currentTime, duration) -> {
            Bundle bundle = BundlePool.obtain();
            bundle.putInt(UIEventKey.KEY_INT_DATA, currentTime);
            for (BaseComponent component : components) {
                component.onPlayerEvent(UIEventKey.PLAYER_EVENT_ON_TIMER_UPDATE, bundle);
            }
        });
    }

    public BJYPlayerView getPlayerView() {
        return playerView;
    }

    public void addComponent(BaseComponent component) {
        component.attach(() -> player == null ? 0 : player.getDuration(), bundle -> {
            if (player != null) {
                player.seek(bundle.getInt(UIEventKey.KEY_INT_DATA));
            }
        });
        components.add(component);
        componentContainer.addView(component.getView());
    }

    public void sendComponentEvent(int eventCode, Bundle bundle) {
        for (BaseComponent component : components) {
            component.onComponentEvent(eventCode, bundle);
        }
    }

    public void sendCustomEvent(int eventCode, Bundle bundle) {
        for (BaseComponent component : components) {
            component.onCustomEvent(eventCode, bundle);
        }
    }

    /**
     * Shows or hides the components, leaving the video as it is.
     */
    public void setComponentVisibility(int visibility) {
        componentContainer.setVisibility(visibility);
    }
}

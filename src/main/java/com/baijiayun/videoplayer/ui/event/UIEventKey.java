/*
 * Event codes and bundle keys that BJYVideoView and its components pass each other.
 */
package com.baijiayun.videoplayer.ui.event;

public final class UIEventKey {
    /**
     * Player event: the playing time changed; KEY_INT_DATA holds it in seconds.
     */
    public static final int PLAYER_EVENT_ON_TIMER_UPDATE = -99019;
    /**
     * Component event: the controller's seek bar moved; KEY_INT_DATA holds the second.
     */
    public static final int CODE_SEEK_PROGRESS = -80002;
    /**
     * Component event: the controller was shown or hidden; KEY_BOOL_DATA holds which.
     */
    public static final int CODE_CONTROLLER_SHOW = -80034;
    /**
     * Custom event: show the key frame panel.
     */
    public static final int CUSTOM_CODE_SHOW_KEY_FRAME = -80006;
    /**
     * Custom event: the video's key frames; KEY_KEY_FRAME_MODEL holds a KeyFrameModel.
     */
    public static final int CUSTOM_CODE_KEY_FRAME = -80040;

    public static final String KEY_INT_DATA = "int_data";
    public static final String KEY_BOOL_DATA = "bool_data";
    public static final String KEY_KEY_FRAME_MODEL = "key_frame_model";

    private UIEventKey() {
    }
}

package com.baijiayun.liveuibase.base;

import com.baijiayun.livecore.context.LiveRoom;

/**
 * What a room activity offers the shared windows (toolbox, settings): its live room and the
 * callbacks by which a window tells it that it was dismissed.
 */
public interface RouterListener {

    LiveRoom getLiveRoom();

    /** True when the room runs on a TV, driven by key events instead of touches. */
    boolean isTvModel();

    void onDismissSetting();

    void onDismissRollCall(boolean isRollCallSign);

    void onDismissAnswerer();
}

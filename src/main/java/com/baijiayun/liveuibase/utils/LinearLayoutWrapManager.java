package com.baijiayun.liveuibase.utils;

import android.content.Context;

/**
 * The room lists use the video player's crash-safe vertical layout manager, which drops a layout
 * pass that meets an adapter changed under it.
 */
public class LinearLayoutWrapManager extends com.baijiayun.videoplayer.ui.playback.viewsupport.LinearLayoutWrapManager {

    public LinearLayoutWrapManager(Context context) {
        super(context);
    }
}

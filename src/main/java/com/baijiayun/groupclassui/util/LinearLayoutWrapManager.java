/*
 * The group class's lists use the same tolerant vertical layout manager as the playback lists.
 */
package com.baijiayun.groupclassui.util;

import android.content.Context;

public class LinearLayoutWrapManager extends com.baijiayun.videoplayer.ui.playback.viewsupport.LinearLayoutWrapManager {

    public LinearLayoutWrapManager(Context context) {
        super(context);
    }
}

package com.baijiayun.groupclassui.util;

import android.content.Context;

/**
 * The group class's lists use the same crash-safe layout manager as the shared room UI.
 */
public class LinearLayoutWrapManager extends com.baijiayun.liveuibase.utils.LinearLayoutWrapManager {

    public LinearLayoutWrapManager(Context context) {
        super(context);
    }
}

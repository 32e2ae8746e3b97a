package com.baijiayun.groupclassui.window.toolbar;

import android.content.Context;

import com.baijiayun.groupclassui.window.InteractiveBaseWindow;

/**
 * Base of the small windows the drawing toolbar opens over the board (text entry, bitmap
 * settings): a window with the router, whose view the host places.
 */
public abstract class ToolbarBaseWindow extends InteractiveBaseWindow {

    public ToolbarBaseWindow(Context context) {
        super(context);
    }
}

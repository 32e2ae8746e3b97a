/*
 * A small window above every app (a system overlay; the host must hold the draw-over-apps
 * permission) that shows the given content view. show places it, dismiss removes it, and
 * isShown tells whether it is showing.
 */
package com.baijiayun.videoplayer.ui.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class FloatingView extends FrameLayout {
    private final WindowManager windowManager;
    private boolean showing;

    public FloatingView(Context context, View content) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        addView(content, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Shows the window with the given size in pixels, its top left corner at (x, y) on the screen.
     */
    public void show(int width, int height, int x, int y) {
        if (showing) {
            return;
        }
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = x;
        params.y = y;
        windowManager.addView(this, params);
        showing = true;
    }

    public void dismiss() {
        if (showing) {
            windowManager.removeViewImmediate(this);
            showing = false;
        }
    }

    @Override
    public boolean isShown() {
        return showing;
    }
}

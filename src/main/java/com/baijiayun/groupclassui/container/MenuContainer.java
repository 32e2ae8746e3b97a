/*
 * The classroom's menu area: it holds the left menu (built once the screen's router is there,
 * when the container is attached) and the drawing toolbar and text box the screen adds over it.
 */
package com.baijiayun.groupclassui.container;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baijiayun.groupclassui.global.RouterListener;
import com.baijiayun.groupclassui.window.bottommenu.LeftMenuWindow;

public class MenuContainer extends FrameLayout {
    private LeftMenuWindow leftMenuWindow;

    public MenuContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (leftMenuWindow == null && getContext() instanceof RouterListener) {
            leftMenuWindow = new LeftMenuWindow(getContext());
            addView(leftMenuWindow.getView(), 0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (leftMenuWindow != null) {
            removeView(leftMenuWindow.getView());
            leftMenuWindow.onDestroy();
            leftMenuWindow = null;
        }
        super.onDetachedFromWindow();
    }
}

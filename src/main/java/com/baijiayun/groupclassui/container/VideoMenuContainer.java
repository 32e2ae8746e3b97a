/*
 * The layer that holds a video tile's "more" menu: addMenu opens the menu at the point of the
 * tile's request (replacing one already open), removeMenu closes it. Without a menu the layer
 * lets every touch through.
 */
package com.baijiayun.groupclassui.container;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baijiayun.groupclassui.model.VideoMenuControlModel;
import com.baijiayun.groupclassui.window.video.VideoMenuMoreWindow;

public class VideoMenuContainer extends FrameLayout {
    private static final int MENU_WIDTH_DP = 120;
    private VideoMenuMoreWindow menu;

    public VideoMenuContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addMenu(VideoMenuControlModel videoMenuControlModel) {
        removeMenu();
        menu = new VideoMenuMoreWindow(getContext(), MENU_WIDTH_DP, videoMenuControlModel);
        addView(menu.getView());
    }

    public void removeMenu() {
        if (menu == null) return;
        removeView(menu.getView());
        menu.onDestroy();
        menu = null;
    }
}

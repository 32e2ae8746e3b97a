package com.baijiayun.groupclassui.model;

import com.baijiayun.groupclassui.window.video.VideoWindow;

/**
 * Opens or closes a video tile's menu, sent on EventKey.ShowVideoMenu: the tile and the screen
 * point where it was tapped. The empty model closes the menu.
 */
public class VideoMenuControlModel {
    private final VideoWindow videoWindow;
    private final int currX;
    private final int currY;
    private final boolean show;

    public VideoMenuControlModel() {
        this(null, 0, 0, false);
    }

    public VideoMenuControlModel(VideoWindow videoWindow, int currX, int currY, boolean show) {
        this.videoWindow = videoWindow;
        this.currX = currX;
        this.currY = currY;
        this.show = show;
    }

    public VideoWindow getVideoWindow() {
        return videoWindow;
    }

    public int getCurrX() {
        return currX;
    }

    public int getCurrY() {
        return currY;
    }

    public boolean isShow() {
        return show;
    }
}

package com.baijiayun.groupclassui.model;

import com.baijiayun.groupclassui.window.video.VideoWindow;

/**
 * Asks the room screen to open the "more" menu of a video tile at a screen point, or (the empty
 * model) to close the open one.
 */
public class VideoMenuControlModel {
    private VideoWindow videoWindow;
    private int currX, currY;
    private boolean isShow;

    /** Closes the menu. */
    public VideoMenuControlModel() {
    }

    public VideoMenuControlModel(VideoWindow videoWindow, int currX, int currY, boolean isShow) {
        this.videoWindow = videoWindow;
        this.currX = currX;
        this.currY = currY;
        this.isShow = isShow;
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
        return isShow;
    }
}

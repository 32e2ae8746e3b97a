package com.baijiayun.groupclassui.container;

import com.baijiayun.groupclassui.layer.VideoDragLayer;
import com.baijiayun.livebase.context.LPConstants;

/**
 * The part of the class screen that holds the video tiles (seats, or the study room): the room
 * activity builds the tiles with initVideo, puts getVideoDragLayer above everything for dragged
 * tiles, switches between the blackboard and gallery layouts and the study room modes, and
 * releases the tiles when the room goes.
 */
public interface VideoContainerListener {
    void initVideo();

    VideoDragLayer getVideoDragLayer();

    void switchLayoutMode(boolean isBoardLayout);

    void switchStudyRoomMode(LPConstants.StudyRoomMode roomMode);

    void release();
}

package com.baijiayun.groupclassui.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baijiayun.groupclassui.global.RouterListener;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;

/**
 * The seats: where the video tiles of the users on stage sit. A teacher long-presses a seated tile
 * to lift it into the drag layer and drop it on the blackboard, which the room shows only in the
 * board layout (isBoardLayout).
 */
public class SeatLayer extends FrameLayout {
    private VideoDragLayer dragLayer;

    public SeatLayer(Context context) {
        this(context, null);
    }

    public SeatLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoDragLayer(VideoDragLayer dragLayer) {
        this.dragLayer = dragLayer;
    }

    public VideoDragLayer getDragLayer() {
        return dragLayer;
    }

    /** The room shows the blackboard beside the seats, not the gallery of tiles. */
    public boolean isBoardLayout() {
        if (!(getContext() instanceof RouterListener)) return false;
        LiveRoom room = ((RouterListener) getContext()).getRouter().getLiveRoom();
        return room.getCurrentRoomLayout() == LPConstants.RoomLayoutMode.BOARD
                && !room.getStudyRoomVM().getStudyRoomMode().isGalleryLayout();
    }
}

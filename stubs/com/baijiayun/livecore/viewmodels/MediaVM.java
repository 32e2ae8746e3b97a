/*
 * Stand-in for the live SDK's media view model: placing video windows on the shared blackboard.
 */
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPPlayerViewUpdateModel;
import com.baijiayun.livecore.server.RoomServer;

import io.reactivex.Observable;

public class MediaVM {
    private final LiveRoom room;

    public MediaVM(LiveRoom room) {
        this.room = room;
    }

    public void requestPlayerViewUpdate(LPPlayerViewUpdateModel model) {
        room.getServer().updatePlayerView(room.getCurrentUser().getUserId(), model);
    }

    public Observable<LPPlayerViewUpdateModel> getObservableOfPlayerViewUpdate() {
        return room.getServer().on(RoomServer.PLAYER_VIEW, room.getCurrentUser().getUserId());
    }
}

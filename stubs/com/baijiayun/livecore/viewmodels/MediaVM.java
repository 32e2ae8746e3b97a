/*
 * Stand-in for the live SDK's media view model: placing video windows on the shared blackboard.
 */
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livecore.models.LPCloudVideoStateModel;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.imodels.IUserModel;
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

    // gc-video
    /** An admin asks a student to share the screen or to stop. */
    public void requestStudentScreenShareChange(boolean on, IUserModel user) {
        room.getServer().requestStudentMedia(room.getCurrentUser().getUserId(), user.getUserId(), LPConstants.MediaSourceType.ScreenShare, on);
    }

    /** An admin asks a student to open a second camera or to close it. */
    public void requestStudentExtCameraChange(boolean on, IUserModel user) {
        room.getServer().requestStudentMedia(room.getCurrentUser().getUserId(), user.getUserId(), LPConstants.MediaSourceType.ExtCamera, on);
    }

    // gc-courseware-ppt
    public void sendBroadcastOfCloudVideoStatus(String fid, LPConstants.LPCloudVideoStatus status) {
        room.getServer().docs().broadcastCloudVideo(room.getCurrentUser().getUserId(), fid, status, null, null);
    }

    public void sendBroadcastOfCloudVideoSpeed(String fid, float speed) {
        room.getServer().docs().broadcastCloudVideo(room.getCurrentUser().getUserId(), fid, null, speed, null);
    }

    public void sendBroadcastOfCloudVideoTime(String fid, int time) {
        room.getServer().docs().broadcastCloudVideo(room.getCurrentUser().getUserId(), fid, null, null, time);
    }

    /** The media courseware played in the room, now and on every change. */
    public Observable<LPCloudVideoStateModel> getObservableOfCloudVideo() {
        return room.getServer().docs().cloudVideo;
    }
}

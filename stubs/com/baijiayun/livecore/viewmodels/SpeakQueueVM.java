/*
 * Stand-in for the live SDK's speak-queue view model: the users publishing camera or microphone,
 * raised hands and the answers to them, teachers' media commands, drawing rights and the phone
 * used as an extra camera.
 */
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.context.LPError;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPResRoomMediaControlModel;
import com.baijiayun.livecore.models.LPSpeakApplyResResultModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.server.RoomServer;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class SpeakQueueVM {
    private final LiveRoom room;

    public SpeakQueueVM(LiveRoom room) {
        this.room = room;
    }

    private RoomServer server() {
        return room.getServer();
    }

    private String self() {
        return room.getCurrentUser().getUserId();
    }

    public List<IMediaModel> getActiveUserList() {
        return new ArrayList<>(server().getMedia());
    }

    /** A teacher turns a user's camera and microphone on or off. */
    public void controlRemoteUser(String userId, boolean videoOn, boolean audioOn) {
        server().controlRemoteUser(self(), userId, audioOn, videoOn);
    }

    /** A teacher stops a user's speaking. */
    public void closeOtherSpeak(String userId) {
        controlRemoteUser(userId, false, false);
    }

    /** The current user raises a hand; false when hands are off or class has not started. */
    public boolean requestSpeakApply() {
        return server().raiseHand(self());
    }

    public List<IUserModel> getApplyList() {
        return new ArrayList<>(server().getSpeakApplies());
    }

    public void agreeSpeakApply(String userId) {
        server().answerHand(self(), userId, true);
    }

    public void disagreeSpeakApply(String userId) {
        server().answerHand(self(), userId, false);
    }

    /** A hand raised. */
    public Observable<IUserModel> getObservableOfSpeakApply() {
        return server().on(RoomServer.SPEAK_APPLY, self());
    }

    public Observable<LPSpeakApplyResResultModel> getObservableOfSpeakApplyResResult() {
        return server().on(RoomServer.SPEAK_APPLY_RESULT, self());
    }

    /** A user's media turned on or off. */
    public Observable<IMediaModel> getObservableOfSpeakResponse() {
        return server().on(RoomServer.SPEAK_RESPONSE, self());
    }

    /** A teacher's command for the current user's media. */
    public Observable<LPResRoomMediaControlModel> getObservableOfMediaControl() {
        return server().on(RoomServer.MEDIA_CONTROL, self());
    }

    public boolean getDrawingAuth() {
        return server().hasDrawingAuth(self());
    }

    /** The current user's drawing rights after each change. */
    public Observable<Boolean> getPublishSubjectOfStudentDrawingAuth() {
        return server().on(RoomServer.DRAWING_AUTH, self());
    }

    /** The link a phone opens to become the current user's extra camera number index. */
    public Observable<String> getObservableOfAsCameraUrl(int index) {
        LPUserModel user = (LPUserModel) room.getCurrentUser();
        return Observable.just(LPConstants.HOSTS_WEB[LiveSDK.getDeployType().getType()] + "m/ascamera?room="
                + room.getRoomInfo().roomId + "&user=" + user.number + "&index=" + index);
    }

    public void stopAsCameraUser() {
        server().stopAsCamera(self());
    }

    public Observable<Boolean> getObservableOfStopAsCamera() {
        return server().on(RoomServer.STOP_AS_CAMERA, self());
    }

    // gc-users

    public boolean isForbidRaiseHand() {
        return server().isRaiseHandForbidden();
    }

    /** An admin forbids raising hands (the raised ones are put down) or allows it. */
    public void requestForbidRaiseHand(boolean forbid) {
        server().forbidRaiseHand(self(), forbid);
    }

    public Observable<Boolean> getObservableOfForbidRaiseHand() {
        return server().on(RoomServer.FORBID_RAISE_HAND, self());
    }

    /** An admin gives a student (by number) drawing rights or takes them back. */
    public LPError requestStudentDrawingAuthChange(boolean auth, String number) {
        IUserModel user = server().getUserByNumber(number);
        if (user == null || !server().isAdmin(self())) return new LPError(-13, "only a teacher or assistant may do this");
        server().changeDrawingAuth(self(), user.getUserId(), auth);
        return null;
    }

    public boolean hasDrawingAuth(IUserModel user) {
        return server().hasDrawingAuth(user.getUserId());
    }

    /** An admin lets a student (by number) share the screen or takes the right back. */
    public void requestScreenShareAuthChange(boolean auth, String number) {
        server().changeScreenShareAuth(self(), number, auth);
    }

    public boolean hasScreenShareAuth(String number) {
        return server().hasScreenShareAuth(number);
    }

    // live-show
    public boolean isMixStreamClass() {
        return server().config.mixStreamClass;
    }

    // gc-video
    /** The user whose camera a phone replaces, or null. */
    public IUserModel getReplacedUser() {
        return server().getReplacedUser();
    }

    public boolean hasAsCameraUser() {
        return server().getReplacedUser() != null;
    }

    /** A phone replaces the current user's camera. */
    public boolean isReplacedUser() {
        IUserModel user = server().getReplacedUser();
        return user != null && user.getUserId().equals(self());
    }

    public boolean enableAttachPhoneCamera() {
        return room.getPartnerConfig().enableAttachPhoneCamera;
    }

    public java.util.Set<String> getHorizontalMirrorModeSet() {
        return server().getMirrorMode(true);
    }

    public java.util.Set<String> getVerticalMirrorModeSet() {
        return server().getMirrorMode(false);
    }
}

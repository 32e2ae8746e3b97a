/*
 * Stand-in for the live SDK's toolbox view model, for roll calls, attention checks and bonus
 * points. Roll calls reach the screens through the OnPhoneRollCallListener set here.
 */
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.OnPhoneRollCallListener;
import com.baijiayun.livecore.models.LPBonusPointsRemainModel;
import com.baijiayun.livecore.models.LPRoomRollCallResultModel;
import com.baijiayun.livecore.server.RoomServer;

import io.reactivex.Observable;

public class ToolBoxVM {
    private final LiveRoom room;
    private OnPhoneRollCallListener rollCallListener;

    public ToolBoxVM(LiveRoom room) {
        this.room = room;
    }

    private String self() {
        return room.getCurrentUser().getUserId();
    }

    public void setOnRollCallListener(OnPhoneRollCallListener listener) {
        rollCallListener = listener;
    }

    /** An admin opens the roll call: the listener gets time -1 to show the window as it stands. */
    public void requestRollCall() {
        if (room.isTeacherOrAssistant() && rollCallListener != null) rollCallListener.onRollCall(-1, null);
    }

    /** An admin starts a roll call of time seconds. */
    public void startRollCall(int time) {
        room.getServer().startRollCall(self(), time);
    }

    /** Ends the roll call with that id early; fails when it is not the one running. */
    public Observable<Boolean> requestCloseRollCall(int rollCallId) {
        RoomServer server = room.getServer();
        if (rollCallId != server.getRollCallId() || !room.isTeacherOrAssistant()) {
            return Observable.error(new IllegalStateException("roll call " + rollCallId + " is not running"));
        }
        return Observable.just(server.endRollCall());
    }

    /** The server calls the roll: the listener gets the seconds to answer and the answer. */
    public void dispatchRollCall(int time, OnPhoneRollCallListener.RollCall rollCall) {
        if (rollCallListener != null) rollCallListener.onRollCall(time, rollCall);
    }

    public void dispatchRollCallTimeOut() {
        if (rollCallListener != null) rollCallListener.onRollCallTimeOut();
    }

    public Observable<LPRoomRollCallResultModel> getObservableOfRollCallResult() {
        return room.getServer().on(RoomServer.ROLL_CALL_RESULT, self());
    }

    /** An admin asks whether the room is in front; the value is the admin asking. */
    public Observable<IUserModel> getObservableOfAttentionDetection() {
        return room.getServer().on(RoomServer.ATTENTION_DETECTION, self());
    }

    public void requestAttentionReport(boolean isFocused, LPUserModel user) {
        room.getServer().reportAttention(user.userId, isFocused);
    }

    /** For admins: a student who is away. */
    public Observable<String> getObservableOfAttentionAlert() {
        return room.getServer().on(RoomServer.ATTENTION_ALERT, self());
    }

    public Observable<LPBonusPointsRemainModel> getObservableOfBonusPointsRemainUpdate() {
        return room.getServer().on(RoomServer.BONUS_POINTS_REMAIN, self());
    }
}

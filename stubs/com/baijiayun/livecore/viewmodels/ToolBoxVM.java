/*
 * Stand-in for the live SDK's toolbox view model, for roll calls, attention checks and bonus
 * points. Roll calls reach the screens through the OnPhoneRollCallListener set here.
 */
package com.baijiayun.livecore.viewmodels;

import android.os.Handler;
import android.os.Looper;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.OnPhoneRollCallListener;
import com.baijiayun.livecore.models.LPAnswerModel;
import com.baijiayun.livecore.models.LPAnswerRankModel;
import com.baijiayun.livecore.models.LPAnswerRecordModel;
import com.baijiayun.livecore.models.LPAnswerSheetOptionModel;
import com.baijiayun.livecore.models.LPBonusPointsRankList;
import com.baijiayun.livecore.models.LPBonusPointsRemainModel;
import com.baijiayun.livecore.models.LPRandomSelectValueModel;
import com.baijiayun.livecore.models.LPRoomRollCallResultModel;
import com.baijiayun.livecore.server.RoomServer;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

    // toolbox: answerer and bonus points

    /** An admin publishes a question; it comes back on getObservableOfAnswerStart. */
    public void requestAnswerStart(LPAnswerModel model) {
        room.getServer().startAnswer(self(), model);
    }

    /** An admin ends the running question (revoke drops its answers) after delay seconds. */
    public void requestAnswerEnd(boolean revoke, long delay) {
        if (delay <= 0) {
            room.getServer().endAnswer(self(), revoke);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(() -> room.getServer().endAnswer(self(), revoke), delay * 1000);
        }
    }

    /** A student submits the chosen options of the running question; false when refused. */
    public boolean submitAnswers(List<LPAnswerSheetOptionModel> options) {
        List<String> chosen = new ArrayList<>();
        for (LPAnswerSheetOptionModel option : options) if (option.isActive) chosen.add(option.text);
        return room.getServer().submitAnswer(self(), chosen);
    }

    /** The records of one question come back on getObservableOfAnswerPullRes. */
    public void requestAnswerPullReq(String answerId) {
        room.getServer().sendAnswerRecords(self(), answerId);
    }

    /** The ranking (range students of groupId, 0 for all) comes back on getObservableOfAnswerRankRes. */
    public void requestAnswerRankList(int range, String number, int groupId) {
        room.getServer().sendAnswerRank(self(), range, groupId);
    }

    /** Closing a component's window ends what it runs for this user. */
    public void requestComponentDestroy(LPConstants.ComponentType type) {
        if (type == LPConstants.ComponentType.Answerer && room.getServer().getAnswer() != null && room.isTeacherOrAssistant()) {
            room.getServer().endAnswer(self(), true);
        }
    }

    public Observable<LPAnswerModel> getObservableOfAnswerStart() {
        return room.getServer().on(RoomServer.ANSWER_START, self());
    }

    public Observable<LPAnswerModel> getObservableOfAnswerUpdate() {
        return room.getServer().on(RoomServer.ANSWER_UPDATE, self());
    }

    public Observable<LPAnswerModel> getObservableOfAnswerEnd() {
        return room.getServer().on(RoomServer.ANSWER_END, self());
    }

    public Observable<Map<Object, LPAnswerRecordModel>> getObservableOfAnswerPullRes() {
        return room.getServer().on(RoomServer.ANSWER_RECORDS, self());
    }

    public Observable<LPAnswerRankModel> getObservableOfAnswerRankRes() {
        return room.getServer().on(RoomServer.ANSWER_RANK, self());
    }

    /** The ranking comes back on getObservableOfBonusPointsRankList. */
    public void requestBonusPointsRankList(LPConstants.BonusPointType type, int count) {
        room.getServer().sendBonusPointsRank(self(), type, count);
    }

    public Observable<LPBonusPointsRankList> getObservableOfBonusPointsRankList() {
        return room.getServer().on(RoomServer.BONUS_POINTS_RANK, self());
    }

    // gc-toolbox
    /** An admin asks for a random selection; it comes back to everyone on getObservableOfRandomSelect. */
    public void requestRandomSelect() {
        room.getServer().randomSelect(self());
    }

    public Observable<LPRandomSelectValueModel> getObservableOfRandomSelect() {
        return room.getServer().on(RoomServer.RANDOM_SELECT, self());
    }

    public Observable<com.baijiayun.livebase.models.LPJsonModel> getObservableOfQuizStart() {
        return room.getServer().on(RoomServer.QUIZ_START, self());
    }

    public Observable<com.baijiayun.livebase.models.LPJsonModel> getObservableOfQuizEnd() {
        return room.getServer().on(RoomServer.QUIZ_END, self());
    }

    /** Submits the quiz page's answer text as it is. */
    public void requestQuizSubmit(String answer) {
        room.getServer().submitQuiz(self(), answer);
    }

    // gc-toolbox: small blackboard
    public void requestSnippetPublish(com.baijiayun.livecore.models.LPSnippetPublishModel model) {
        room.getServer().publishSnippet(self(), model);
    }

    public void requestSnippetSubmit(com.baijiayun.livecore.models.LPSnippetSubmitModel model) {
        room.getServer().submitSnippet(self(), model);
    }

    public void requestSnippetPullReq(com.baijiayun.livecore.models.LPSnippetPullReqModel model) {
        room.getServer().pullSnippet(self(), model);
    }

    public Observable<com.baijiayun.livecore.models.LPSnippetPublishModel> getObservableOfSnippetPublish() {
        return room.getServer().on(RoomServer.SNIPPET_PUBLISH, self());
    }

    public Observable<com.baijiayun.livecore.models.LPSnippetParticipateModel> getObservableOfSnippetParticipate() {
        return room.getServer().on(RoomServer.SNIPPET_PARTICIPATE, self());
    }

    public Observable<com.baijiayun.livecore.models.LPSnippetSubmitModel> getObservableOfSnippetSubmit() {
        return room.getServer().on(RoomServer.SNIPPET_SUBMIT, self());
    }

    public Observable<com.baijiayun.livecore.models.LPSnippetPullResModel> getObservableOfSnippetPullRes() {
        return room.getServer().on(RoomServer.SNIPPET_PULL_RES, self());
    }

    // gc-toolbox: turntable
    public void requestTurntable(String result) {
        room.getServer().spinTurntable(self(), result);
    }

    public Observable<String> getObservableOfTurntable() {
        return room.getServer().on(RoomServer.TURNTABLE, self());
    }
}

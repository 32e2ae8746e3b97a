/*
 * Stand-in for the live SDK's study-room view model: whether the room is a study room (the room
 * file's "studyRoom"), its mode and note, and the server's switches.
 */
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPStudyRoomNote;
import com.baijiayun.livecore.models.LPStudyRoomQuestionModel;
import com.baijiayun.livecore.models.LPStudyRoomTutorAnswerModel;
import com.baijiayun.livecore.models.LPStudyUserStatus;
import com.baijiayun.livecore.models.LPStudyRoomReEnterInfo;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;

import io.reactivex.Observable;

import java.util.List;

public class StudyRoomVM {
    private final LiveRoom room;

    public StudyRoomVM(LiveRoom room) {
        this.room = room;
    }

    private RoomConfig.StudyRoom studyRoom() {
        return room.getServer().config.studyRoom;
    }

    private String self() {
        return room.getCurrentUser().getUserId();
    }

    public boolean isStudyRoom() {
        return studyRoom() != null;
    }

    public boolean isFromTutorOutside() {
        return isStudyRoom() && studyRoom().fromTutorOutside;
    }

    /** A room that is not a study room is taught as in tutoring: the blackboard, no gallery. */
    public LPConstants.StudyRoomMode getStudyRoomMode() {
        LPConstants.StudyRoomMode mode = room.getServer().getStudyRoomMode();
        return mode == null ? LPConstants.StudyRoomMode.Tutor : mode;
    }

    public Observable<LPConstants.StudyRoomMode> getObservableOfStudyRoomSwitch() {
        return room.getServer().on(RoomServer.STUDY_ROOM_SWITCH, self());
    }

    /** The room's note, once, when it has one. */
    public Observable<LPStudyRoomNote> getObservableOfStudyRoomNote() {
        return isStudyRoom() && studyRoom().note != null ? Observable.just(studyRoom().note) : Observable.empty();
    }

    public Observable<LPStudyRoomReEnterInfo> getObservableOfReEnterInfo() {
        return room.getServer().on(RoomServer.STUDY_REENTER, self());
    }

    /** The tutoring session closed: true when the current user closed it. */
    public Observable<Boolean> getObservableOfTutorClose() {
        return room.getServer().on(RoomServer.TUTOR_CLOSE, self());
    }

    /** Asks the server for who is on stage; the answer comes as active-user notices. */
    public void requestActiveUserStatus() {
        room.getServer().sendActiveUsers(self());
    }

    // gc-study
    /** The users' study times, the current list first (when there is one), then each change. */
    public Observable<List<LPStudyUserStatus>> getObservableOfTimeRank() {
        List<LPStudyUserStatus> current = room.getServer().getStudyTimeRank();
        Observable<List<LPStudyUserStatus>> changes = room.getServer().on(RoomServer.STUDY_TIME_RANK, self());
        return current.isEmpty() ? changes : changes.startWith(current);
    }

    /** The current user's question waiting for an answer (id "-1" when there is none). */
    public Observable<LPStudyRoomQuestionModel> getObservableOfQuestionNotAnswer() {
        return Observable.fromCallable(() -> room.getServer().getQuestionNotAnswer(self()));
    }

    /** Sends a question with the pictures it keeps and the local ones to upload; true when taken. */
    public Observable<Boolean> getObservableOfSubmitQuestion(List<String> remoteImgPaths, String content, List<String> localImgPaths) {
        return Observable.fromCallable(() -> room.getServer().submitQuestion(self(), content, remoteImgPaths, localImgPaths));
    }

    /** Takes back the pending question; true when there was one. */
    public Observable<Boolean> getObservableOfRecallQuestion() {
        return Observable.fromCallable(() -> room.getServer().recallQuestion(self()));
    }

    public Observable<LPStudyRoomTutorAnswerModel> getObservableOfTutorAnswer() {
        return room.getServer().on(RoomServer.STUDY_TUTOR_ANSWER, self());
    }

    /** The current user's answered questions, newest first. */
    public Observable<List<LPStudyRoomQuestionModel>> getObservableOfQuestionAndAnswerList() {
        return Observable.fromCallable(() -> room.getServer().getQuestionAndAnswerList(self()));
    }
}

/*
 * Stand-in for the live SDK's study-room view model: whether the room is a study room (the room
 * file's "studyRoom"), its mode and note, and the server's switches.
 */
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPStudyRoomNote;
import com.baijiayun.livecore.models.LPStudyRoomReEnterInfo;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;

import io.reactivex.Observable;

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
}

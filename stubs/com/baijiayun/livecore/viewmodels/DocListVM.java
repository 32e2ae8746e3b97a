/*
 * Stand-in for the live SDK's document view model, as far as the room start needs it: which
 * students may turn courseware pages.
 */
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livebase.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;

import java.util.List;

import io.reactivex.subjects.BehaviorSubject;

public class DocListVM {
    private final LiveRoom room;

    public DocListVM(LiveRoom room) {
        this.room = room;
    }

    /** The numbers of the students with page rights; the latest list is its value. */
    public BehaviorSubject<List<String>> getPublishSubjectOfStudentPPTAuth() {
        return room.getServer().getPPTAuth();
    }

    // gc-users

    /** An admin lets a student (by number) turn courseware pages or takes the right back. */
    public LPError requestStudentPPTAuthChange(boolean auth, String number) {
        if (!room.getServer().isAdmin(room.getCurrentUser().getUserId())) return new LPError(-13, "only a teacher or assistant may do this");
        room.getServer().setPPTAuth(number, auth);
        return null;
    }
}

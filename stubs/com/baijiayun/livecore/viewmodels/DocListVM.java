/*
 * Stand-in for the live SDK's document view model, as far as the room start needs it: which
 * students may turn courseware pages.
 */
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livebase.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;

import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPResRoomDocAllModel;

import java.util.List;

import io.reactivex.Observable;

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

    // gc-courseware-ppt

    /** Whether this user may turn the pages of the shared documents. */
    public boolean hasPPTAuth() {
        return room.getServer().docs().mayTurnPages(room.getCurrentUser().getUserId());
    }

    public boolean isContainH5PPTDoc(String docId) {
        LPDocumentModel doc = room.getServer().docs().getDocument(docId);
        return doc != null && doc.isH5;
    }

    /** The room's whole document list, now and on every change. */
    public Observable<LPResRoomDocAllModel> getObservableOfDocAll() {
        return room.getServer().docs().docAll;
    }

    /** Places, maximises, restores or closes document windows for everyone (admins). */
    public void requestDocViewUpdate(LPDocViewUpdateModel model) {
        room.getServer().docs().updateDocView(room.getCurrentUser().getUserId(), model);
    }

    public Observable<LPDocViewUpdateModel> getObservableOfDocViewUpdate() {
        return room.getServer().docs().docViewUpdates;
    }

    public void deleteDocument(String docId) {
        room.getServer().docs().deleteDocument(room.getCurrentUser().getUserId(), docId);
    }
}

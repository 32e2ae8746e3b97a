/*
 * Stand-in for the live SDK's document view model, as far as the room start needs it: which
 * students may turn courseware pages.
 */
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livebase.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;

import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.LPHomeworkModel;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.models.LPUploadHomeworkUserModel;
import com.baijiayun.livecore.models.courseware.LPMediaCoursewareModel;
import com.baijiayun.livecore.models.roomresponse.LPAllowUploadHomeworkModel;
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

    /** The windows already placed (as one "add" each, as the server sends a client that enters), then every update. */
    public Observable<LPDocViewUpdateModel> getObservableOfDocViewUpdate() {
        return Observable.defer(() -> Observable.fromIterable(room.getServer().docs().getDocViews()).map(element -> {
            LPDocViewUpdateModel model = new LPDocViewUpdateModel();
            model.docId = element.docId;
            model.action = "add";
            model.all = room.getServer().docs().getDocViews();
            return model;
        })).concatWith(room.getServer().docs().docViewUpdates);
    }

    public void deleteDocument(String docId) {
        room.getServer().docs().deleteDocument(room.getCurrentUser().getUserId(), docId);
    }

    /** Uploads a file; it comes back stored, and a courseware upload joins the document list. */
    public Observable<LPUploadDocModel> uploadFile(String path, boolean homework) {
        return Observable.fromCallable(() -> room.getServer().docs().upload(room.getCurrentUser().getUserId(), path, homework));
    }

    public Observable<Boolean> requestDeleteMediaCourseware(String id) {
        return Observable.fromCallable(() -> room.getServer().docs().deleteMediaCourseware(room.getCurrentUser().getUserId(), id));
    }

    public Observable<List<LPMediaCoursewareModel>> getObservableOfMediaCourseware() {
        return room.getServer().docs().mediaCoursewareList;
    }

    public void requestUpdateAllowUploadHomework(LPAllowUploadHomeworkModel model) {
        room.getServer().docs().setAllowUploadHomework(room.getCurrentUser().getUserId(), model.allowUpload);
    }

    public Observable<Boolean> getObservableOfAllowUploadHomework() {
        return room.getServer().docs().allowUploadHomework;
    }

    public Observable<List<LPHomeworkModel>> getObservableOfHomeworkList() {
        return room.getServer().docs().homeworkList;
    }

    /** Asks for the homework page after nextPage; the stand-in keeps all homework on one page. */
    public void requestNextPageHomework(String nextPage) {
        room.getServer().docs().homeworkList.onNext(room.getServer().docs().homeworkList.getValue());
    }

    public void requestDeleteHomework(String homeworkId, LPUploadHomeworkUserModel user) {
        room.getServer().docs().deleteHomework(user.userId, homeworkId);
    }
}

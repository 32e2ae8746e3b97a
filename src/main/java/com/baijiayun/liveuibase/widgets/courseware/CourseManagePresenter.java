/*
 * Keeps the courseware panel in step with the room. subscribe stores the room and connects three
 * room streams to the view on the main thread. upload sends each picked file through the room and
 * tracks it in a local list. Every change to that list goes to the view as a fresh copy. Room
 * streams and uploads live in separate disposable sets: unSubscribe stops the streams and drops
 * the room but lets uploads in flight finish, while destroy also cancels them and empties the
 * list. subscribe must come first, because upload and deleteHomework do nothing while no room is
 * held.
 */
package com.baijiayun.liveuibase.widgets.courseware;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPDocModel;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPUploadHomeworkUserModel;
import com.baijiayun.liveuibase.base.BaseUIConstant;
import com.baijiayun.liveuibase.widgets.courseware.models.UploadDocModel;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Feeds the courseware panel from the room (documents, media courseware, homework and its switch)
 * and runs its uploads. Opening, previewing and playing are the host's: it overrides them.
 */
public abstract class CourseManagePresenter implements BaseCourseWareContract.BaseCourseWarePresenter {
    private final BaseCourseWareContract.BaseCourseWareView view;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final CompositeDisposable uploadDisposables = new CompositeDisposable();
    /**
     * Uploads this presenter started, in the order they began. A row leaves only on success or
     * through deleteTranslating; a failed upload stays, marked STATUS_UPLOAD_FAILED.
     */
    private final List<UploadDocModel> uploads = new ArrayList<>();
    private LiveRoom liveRoom;

    public CourseManagePresenter(BaseCourseWareContract.BaseCourseWareView view) {
        this.view = view;
    }

    @Override
    public void subscribe(LiveRoom liveRoom) {
        this.liveRoom = liveRoom;
        // Clears earlier room subscriptions first, so a second subscribe does not deliver every
        // event twice.
        disposables.clear();
        disposables.add(liveRoom.getDocListVM().getObservableOfDocAll()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(all -> {
                    List<LPDocModel> docs = new ArrayList<>();
                    for (LPDocumentModel doc : all.docList) {
                        // Skips any document whose id is "0" and converts the rest with
                        // LPDocModel.of, keeping the stream's order.
                        if (!"0".equals(doc.id)) docs.add(LPDocModel.of(doc));
                    }
                    view.showDocList(docs);
                }));
        disposables.add(liveRoom.getDocListVM().getObservableOfMediaCourseware()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::showMediaCoursewareList));
        // combineLatest emits only after both the homework list and the allow switch have each
        // emitted once. After that it emits on every change of either, pairing the latest of each.
        disposables.add(Observable.combineLatest(liveRoom.getDocListVM().getObservableOfHomeworkList(),
                        liveRoom.getDocListVM().getObservableOfAllowUploadHomework(), (list, allow) -> new Object[]{list, allow})
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> view.showHomework((List) pair[0], (Boolean) pair[1])));
        // Shows the uploads still tracked straight away, so a panel that subscribes again sees
        // uploads that began earlier. The view gets a copy, never this list itself.
        view.showUploadList(new ArrayList<>(uploads));
    }

    @Override
    public void upload(String path, BaseUIConstant.UploadType type) {
        // With no room the pick is dropped silently and never listed.
        if (liveRoom == null) return;
        UploadDocModel model = new UploadDocModel(path, type);
        uploads.add(model);
        view.showUploadList(new ArrayList<>(uploads));
        uploadDisposables.add(liveRoom.getDocListVM().uploadFile(path, type == BaseUIConstant.UploadType.Homework)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // On success the row is removed. Removing a model that deleteTranslating
                    // already dropped changes nothing, and the list is sent again.
                    uploads.remove(model);
                    view.showUploadList(new ArrayList<>(uploads));
                }, error -> {
                    // On failure the row stays, marked failed, until the user removes it. The
                    // error's message is shown as a toast.
                    model.status = UploadDocModel.STATUS_UPLOAD_FAILED;
                    view.showUploadList(new ArrayList<>(uploads));
                    view.showToast(error.getMessage());
                }));
    }

    @Override
    public void deleteTranslating(UploadDocModel model) {
        // Only drops the row. The upload's subscription stays in uploadDisposables until destroy.
        uploads.remove(model);
        view.showUploadList(new ArrayList<>(uploads));
    }

    @Override
    public void deleteHomework(String homeworkId, LPUploadHomeworkUserModel user) {
        if (liveRoom != null) liveRoom.getDocListVM().requestDeleteHomework(homeworkId, user);
    }

    @Override
    public void unSubscribe() {
        disposables.clear();
        // With the room cleared, upload and deleteHomework become no-ops until subscribe is called
        // again.
        liveRoom = null;
    }

    @Override
    public void destroy() {
        unSubscribe();
        // Clearing the CompositeDisposable disposes the upload subscriptions, so no result arrives
        // after destroy.
        uploadDisposables.clear();
        uploads.clear();
    }
}

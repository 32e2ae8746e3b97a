/*
 * Fragment that runs the courseware management panel of the group class UI. It gets its router,
 * lifecycle and room status feed from a host context that implements RouterListener. User actions
 * in the panel become router events or live room requests. Opening a document adds it to the
 * shared doc view list and then moves it into the maximized or fullscreen PPT slot. The upload
 * listener is only active while the room status is OK, and that subscription is held back until
 * the content view is attached.
 */
package com.baijiayun.groupclassui.window.coursewaremanage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.global.RouterListener;
import com.baijiayun.groupclassui.window.IRoomStatusListener;
import com.baijiayun.groupclassui.window.ppt.PPTWindow;
import com.baijiayun.livebase.widgets.dialog.CommonDialog;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPDocModel;
import com.baijiayun.livecore.models.LPDocViewElementModel;
import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.models.LPUploadHomeworkUserModel;
import com.baijiayun.livecore.models.courseware.LPMediaCoursewareModel;
import com.baijiayun.livecore.models.file.cloudfile.LPCloudFileModel;
import com.baijiayun.livecore.models.roomresponse.LPAllowUploadHomeworkModel;
import com.baijiayun.liveuibase.utils.ToastUtil;
import com.baijiayun.liveuibase.widgets.courseware.BaseCourseWareContract;
import com.baijiayun.liveuibase.widgets.courseware.BaseCourseWareFragment;
import com.baijiayun.liveuibase.widgets.courseware.CourseManagePresenter;
import com.baijiayun.liveuibase.widgets.courseware.ICourseWareViewListener;
import com.baijiayun.liveuibase.widgets.courseware.models.UploadDocModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fragment that also observes the host lifecycle and the room connection status, so subscriptions
 * follow both the view state and the room state.
 */
public class CourseManageWindow extends BaseCourseWareFragment implements LifecycleObserver, IRoomStatusListener {
    /**
     * Gives access to the live room and to keyed subjects, queues, lists and values. It is set
     * from the host context and set back to null by unSubscribe, so it is only non-null between a
     * subscribe and the next disconnect.
     */
    private IRouter iRouter;
    private Lifecycle lifecycle;


    /**
     * Holds the upload path subscription and any pending media courseware deletions. It is cleared
     * on disconnect, so subscribe can add to it again afterwards.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * The host context must implement RouterListener, because onCreateView uses iRouter right
     * after this runs.
     */
    @Override
    protected void initChildData() {
        // Both flags are created here, before the attach listener or the status listener can read
        // them.
        isWindowInit = new AtomicBoolean(false);
        lateCallRoomStatusChange = new AtomicBoolean(false);
        if (context instanceof RouterListener) {
            iRouter = ((RouterListener) context).getRouter();
            lifecycle = ((RouterListener) context).getLifecycle();
            // Registering as an observer lets the host's ON_DESTROY reach onDestroy below.
            lifecycle.addObserver(this);
            ((RouterListener) context).addRoomStatusListener(this);
        }

        // The room status can become OK before the view is attached. In that case
        // onRoomStatusChange only records a pending call, and that call is replayed here once the
        // view is in a window.
        contentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                isWindowInit.set(true);
                if (lateCallRoomStatusChange.get()) {
                    onRoomStatusChange(true);
                    // The flag is cleared after the replay, so a later reattach does not subscribe
                    // again for the same status change.
                    lateCallRoomStatusChange.set(false);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The presenter starts on the room's data as soon as the view exists, using the router set
        // in initChildData.
        presenter.subscribe(iRouter.getLiveRoom());
        return rootView;
    }


    @Override
    protected ICourseWareViewListener initCourseWareViewListener() {
        // Each callback turns a panel action into a router event or a live room request. The
        // destructive ones run only after the red confirmation dialog's positive button.
        return new ICourseWareViewListener() {
            @Override
            public void onClose() {
                // Nothing is closed here directly; false is published on the
                // CoursewareManageEnable subject for its subscribers.
                iRouter.getSubjectByKey(EventKey.CoursewareManageEnable)
                        .onNext(false);
            }

            @Override
            public void onPlayImg(LPUploadDocModel lpUploadDocModel) {
                iRouter.getSubjectByKey(EventKey.GraphBitmapEnable).onNext(lpUploadDocModel);
            }

            @Override
            public void onReminderMsg(String msg) {
                iRouter.getSubjectByKey(EventKey.ReminderMessage).onNext(msg);
            }

            @Override
            public void onDeleteDoc(String docId, boolean isLocalDoc) {
                // Only non-local documents ask for confirmation; a local document is deleted
                // immediately.
                if (!isLocalDoc) {
                    CommonDialog deleteDocDialog = new CommonDialog(context, CommonDialog.ChoiceMode.Double_Red);
                    deleteDocDialog.setMainDisplayText(context.getString(R.string.base_course_manage_delete_doc_reminder))
                            .setPositive(context.getString(R.string.base_course_manage_delete_confirm), (dialog, which) -> {
                                iRouter.getLiveRoom().getDocListVM().deleteDocument(docId);
                            })
                            .setNegative(context.getString(R.string.base_cancel), null).show();
                } else {
                    iRouter.getLiveRoom().getDocListVM().deleteDocument(docId);
                }
            }

            @Override
            public void onDeleteMediaCourseware(String id) {
                CommonDialog deleteDocDialog = new CommonDialog(context, CommonDialog.ChoiceMode.Double_Red);
                deleteDocDialog.setMainDisplayText(context.getString(R.string.base_course_manage_delete_doc_reminder))
                        .setPositive(context.getString(R.string.base_course_manage_delete_confirm), (dialog, which) -> {
                            // The request is kept in compositeDisposable so it is disposed when
                            // the room disconnects. The result is ignored.
                            compositeDisposable.add(iRouter.getLiveRoom().getDocListVM().requestDeleteMediaCourseware(id)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(result -> {
                                    }));
                        })
                        .setNegative(context.getString(R.string.base_cancel), null).show();
            }

            @Override
            public void onDeleteCloudFile(LPCloudFileModel lpCloudFileModel) {
                CommonDialog deleteDocDialog = new CommonDialog(context, CommonDialog.ChoiceMode.Double_Red);
                deleteDocDialog.setMainDisplayText(context.getString(R.string.base_course_manage_delete_doc_reminder))
                        .setPositive(context.getString(R.string.base_course_manage_delete_confirm), (dialog, which) -> {
                            iRouter.getLiveRoom().getCloudFileVM().deleteCloudFile(lpCloudFileModel.getFileId());
                        })
                        .setNegative(context.getString(R.string.base_cancel), null).show();
            }

            @Override
            public void onDeleteHomework(String id) {
                CommonDialog deleteDocDialog = new CommonDialog(context, CommonDialog.ChoiceMode.Double_Red);
                deleteDocDialog.setMainDisplayText(context.getString(R.string.base_course_manage_delete_homework_reminder))
                        .setPositive(context.getString(R.string.base_course_manage_delete_confirm), (dialog, which) -> {
                            // The homework is deleted with a copy of the current user's data built
                            // by LPUploadHomeworkUserModel.copyData.
                            presenter.deleteHomework(id, LPUploadHomeworkUserModel.copyData(iRouter.getLiveRoom().getCurrentUser()));
                        })
                        .setNegative(context.getString(R.string.base_cancel), null).show();
            }

            @Override
            public void onRemindHomeworkSupport() {
                CommonDialog remindDialog = new CommonDialog(context, CommonDialog.ChoiceMode.Double_Blue);
                remindDialog.setMainDisplayText(context.getString(R.string.base_course_manage_homework_support_remind_text))
                        .setPositive(context.getString(R.string.base_has_know), null)
                        .setNegative(context.getString(R.string.base_do_not_remind), (dialog, which) -> {
                            // Only "do not remind" changes state, storing DO_NOT_REMIND in the
                            // inherited homeworkRemindStatus. The positive button just closes the
                            // dialog.
                            homeworkRemindStatus = HomeworkRemindStatus.DO_NOT_REMIND;
                        }).show();
            }

            @Override
            public void onCancelTransfer(UploadDocModel model) {
                CommonDialog deleteDocDialog = new CommonDialog(context, CommonDialog.ChoiceMode.Double_Red);
                deleteDocDialog.setMainDisplayText(context.getString(R.string.base_course_manage_cancel_transfer_reminder))
                        .setPositive(context.getString(R.string.base_course_manage_delete_confirm), (dialog, which) -> {
                            presenter.deleteTranslating(model);
                        })
                        .setNegative(context.getString(R.string.base_cancel), null).show();
            }

            @Override
            public void onUpdateAllowUploadHomework(boolean allowUploadHomework) {
                iRouter.getLiveRoom().getDocListVM().requestUpdateAllowUploadHomework(new LPAllowUploadHomeworkModel(allowUploadHomework));
            }

            @Override
            public void requestLoadNextPage(String nextPage) {
                // The next page token is handed to the doc list VM as received.
                iRouter.getLiveRoom().getDocListVM().requestNextPageHomework(nextPage);
            }
        };
    }

    @Override
    protected BaseCourseWareContract.BaseCourseWarePresenter initPresenter() {
        // Presenter that maps the open, preview and play actions onto router state and doc view
        // update requests.
        return new CourseManagePresenter(this) {
            @Override
            public boolean playDoc(LPDocModel docModel) {
                // At most 15 PPT windows are allowed. At 15 or more, the document is refused with
                // a toast and false is returned.
                int size = iRouter.getQueueByKey(EventKey.PPTWindows, PPTWindow.class).size();
                if (size >= 15) {
                    showToast(getString(R.string.bjysc_doc_count_out_of_limit));
                    return false;
                }
                // The "add" update carries the complete doc view list in updateModel.all, not just
                // the new element.
                LPDocViewUpdateModel updateModel = new LPDocViewUpdateModel();
                updateModel.docId = docModel.docId;
                updateModel.action = "add";
                LPDocViewElementModel docViewElementModel = new LPDocViewElementModel();
                docViewElementModel.docId = docModel.docId;
                docViewElementModel.max = 0;
                docViewElementModel.full = 0;
                // A new element is 0.33 of the board wide. Its height is the document's
                // height/width ratio times 0.66, and max and full are cleared so it opens as a
                // normal window.
                docViewElementModel.width = "0.33";
                docViewElementModel.height = String.valueOf(docModel.height / docModel.width * 0.66f);
                List<LPDocViewElementModel> all = new ArrayList<>(iRouter.getListByKey(EventKey.AllDocViewList, LPDocViewElementModel.class));
                // The cascade index restarts at 0 whenever no doc view is open.
                if (all.size() == 0) {
                    nowDocPosIndex = 0;
                }
                // Each new element shifts right by 0.0125: index 0 gives "0.0", 1 gives "0.0125"
                // and 2 gives "0.025". The index is advanced before the duplicate check below.
                docViewElementModel.x = String.valueOf((nowDocPosIndex++) * 0.0125);
                docViewElementModel.y = "0";
                boolean docHadAddToPpt = false;
                // A document already in the list is not added or sent again; only the switch below
                // runs for it.
                for (LPDocViewElementModel item : all) {
                    if (docModel.docId.equals(item.docId)) {
                        docHadAddToPpt = true;
                        break;
                    }
                }
                if (!docHadAddToPpt) {
                    all.add(docViewElementModel);
                    updateModel.all = all;
                    // The list is stored before the request, so later reads of AllDocViewList,
                    // including the one in sendSwitchSignal, include the new element.
                    iRouter.setObjectByKey(EventKey.AllDocViewList, all);
                    iRouter.getLiveRoom().getDocListVM().requestDocViewUpdate(updateModel);
                }
                // Whether new or already open, the document is then moved into the maximized or
                // fullscreen slot if one is occupied.
                sendSwitchSignal(docViewElementModel);
                return true;
            }

            @Override
            public void playMediaCourseware(LPMediaCoursewareModel mediaCoursewareModel) {
                // Media can only be played when the current user is in the active user list;
                // otherwise a toast explains that being on stage is required.
                if (iRouter.getLiveRoom().getOnlineUserVM().getActiveUserList().contains(iRouter.getLiveRoom().getCurrentUser())) {
                    iRouter.getSubjectByKey(EventKey.openMediaPlayerWindow).onNext(mediaCoursewareModel);
                } else {
                    new ToastUtil(context).setText(context.getString(R.string.bjy_group_play_media_require_on_stage)).show();
                }
            }

            @Override
            public void playBds(LPDocModel docModel) {
                // A BdsRepaint event with the doc id is published only after the user confirms.
                CommonDialog commonDialog = new CommonDialog(context, CommonDialog.ChoiceMode.Double_Blue);
                commonDialog
                        .setMainDisplayText(context.getString(R.string.bjy_group_open_bds_tip))
                        .setPositive(context.getString(R.string.bjysc_confirm), (dialog, which) -> {
                            iRouter.getSubjectByKey(EventKey.BdsRepaint).onNext(docModel.docId);
                        }).setNegative(context.getString(R.string.bjysc_cancel), null).show();
            }

            @Override
            public void previewDoc(LPDocModel docModel) {
                // Uses the same 15-window limit as playDoc, checked before the preview event is
                // published.
                if (iRouter.getQueueByKey(EventKey.PPTWindows, PPTWindow.class).size() >= 15) {
                    showToast(getString(R.string.bjysc_doc_count_out_of_limit));
                } else {
                    iRouter.getSubjectByKey(EventKey.DocPreview).onNext(docModel);
                }
            }
        };
    }

    /**
     * Cascade position counter used by playDoc. It is reset only when AllDocViewList is empty.
     */
    int nowDocPosIndex = 0;

    /**
     * Moves elementModel into the slot held by the current maximized or fullscreen PPT window.
     * Nothing is sent if there are no PPT windows, neither slot is set, or the document already
     * holds it. Otherwise the current occupant is set to normal, elementModel is sent with max or
     * full, and in the fullscreen case the old occupant is sent as normal once more.
     */
    private void sendSwitchSignal(final LPDocViewElementModel elementModel) {
        ConcurrentLinkedQueue<PPTWindow> windows = iRouter.getQueueByKey(EventKey.PPTWindows, PPTWindow.class);
        if (windows == null || windows.isEmpty()) {
            return;
        }
        PPTWindow targetWindow = iRouter.getValueByKey(EventKey.MaxScreenPPTWindow, PPTWindow.class);
        PPTWindow fullTargetWindow = iRouter.getValueByKey(EventKey.FullScreenPPTWindow, PPTWindow.class);
        if (targetWindow == null && fullTargetWindow == null) {
            return;
        }
        // If both a fullscreen and a maximized window are set, the fullscreen one is chosen.
        boolean lastIsFull = fullTargetWindow != null;
        if (lastIsFull) {
            targetWindow = fullTargetWindow;
        }
        // The window's getId is compared with the doc id here, while getRealDocId is what the
        // demotion request below carries.
        if (TextUtils.equals(targetWindow.getId(), elementModel.docId)) {
            return;
        }
        List<LPDocViewElementModel> all = iRouter.getListByKey(EventKey.AllDocViewList, LPDocViewElementModel.class);

        LPDocViewUpdateModel docViewUpdateModel;

        docViewUpdateModel = new LPDocViewUpdateModel();
        // Step one: the occupant goes back to normal. nextAction records which state the incoming
        // document will take.
        docViewUpdateModel.docId = targetWindow.getRealDocId();
        docViewUpdateModel.action = "normal";
        docViewUpdateModel.nextAction = lastIsFull ? "full" : "max";

        // Skipped for a preview window and when the occupant is not in the list. Its max and full
        // are cleared in the list entries before sending.
        if (all != null && !all.isEmpty() && !targetWindow.isPreviewPPT()) {
            for (LPDocViewElementModel item : all) {
                if (item.docId.equals(docViewUpdateModel.docId)) {
                    item.max = 0;
                    item.full = 0;
                    docViewUpdateModel.all = all;
                    iRouter.getLiveRoom().getDocListVM().requestDocViewUpdate(docViewUpdateModel);
                    break;
                }
            }
        }

        // With a fullscreen occupant this gives max=0, full=1 and action "full". With only a
        // maximized occupant it gives max=1, full=0 and action "max".
        elementModel.max = lastIsFull ? 0 : 1;
        elementModel.full = lastIsFull ? 1 : 0;
        LPDocViewUpdateModel switchUpdateModel = new LPDocViewUpdateModel();
        switchUpdateModel.docId = elementModel.docId;
        switchUpdateModel.action = docViewUpdateModel.nextAction;
        // If the router has no list, a new one is built locally. It is sent in the request but
        // never stored under AllDocViewList.
        all = all != null ? all : new ArrayList<LPDocViewElementModel>();
        boolean docHadAddToList = false;
        // An existing entry gets the new flags in place, so the document is never listed twice.
        for (LPDocViewElementModel item : all) {
            if (elementModel.docId.equals(item.docId)) {
                item.max = elementModel.max;
                item.full = elementModel.full;
                docHadAddToList = true;
                break;
            }
        }
        if (!docHadAddToList) {
            all.add(elementModel);
        }
        switchUpdateModel.all = all;
        iRouter.getLiveRoom().getDocListVM().requestDocViewUpdate(switchUpdateModel);

        // In the fullscreen case, a second normal update with an empty nextAction is sent for the
        // old occupant after the switch request.
        if (lastIsFull && !targetWindow.isPreviewPPT()) {
            docViewUpdateModel.nextAction = "";
            if (all.isEmpty()) {
                return;
            }
            for (LPDocViewElementModel item : all) {
                if (item.docId.equals(docViewUpdateModel.docId)) {
                    item.max = 0;
                    item.full = 0;
                    docViewUpdateModel.all = all;
                    iRouter.getLiveRoom().getDocListVM().requestDocViewUpdate(docViewUpdateModel);
                    break;
                }
            }
        }
    }

    @Override
    protected LiveRoom getLiveRoom() {
        // Returns null while disconnected, because unSubscribe clears iRouter.
        return iRouter == null ? null : iRouter.getLiveRoom();
    }

    //标志窗口是否加载完毕，可以修改view
    private AtomicBoolean isWindowInit;
    //懒处理 onRoomStatusChange 方法的调用
    private AtomicBoolean lateCallRoomStatusChange;


    /**
     * Always returns true. If the status is OK and the view is attached, it subscribes now. If OK
     * before attach, the call is deferred to the attach listener. If not OK, it tears everything
     * down and drops any deferred call.
     */
    @Override
    public boolean onRoomStatusChange(boolean isOk) {
        if (isOk) {
            if (isWindowInit.get()) {//已初始化
                subscribe();
            } else {//正在初始化
                lateCallRoomStatusChange.set(true);
            }
        } else {
            unSubscribe();
            lateCallRoomStatusChange.set(false);
        }
        return true;
    }


    private void subscribe() {
        // After a disconnect iRouter is null, so it is fetched again and the presenter is
        // resubscribed to the room. On the first subscribe iRouter is already set, and the
        // presenter was subscribed in onCreateView.
        if (context instanceof RouterListener && iRouter == null) {
            iRouter = ((RouterListener) context).getRouter();
            presenter.subscribe(iRouter.getLiveRoom());
        }
        // Only single-entry maps published on UploadPPTPath are passed to onUpload; any other
        // payload is dropped.
        compositeDisposable.add(iRouter.getSubjectByKey(EventKey.UploadPPTPath)
                .ofType(Map.class)
                .filter(map -> {
                    return map.size() == 1;
                }).subscribe(the -> onUpload((Map) the)));
    }

    /**
     * The order is: adapter notified, subscriptions cleared, presenter unsubscribed, then the
     * router dropped. subscribe must run again before iRouter is used.
     */
    private void unSubscribe() {
        courseWareAdapter.onRoomLoseConnect();
        compositeDisposable.clear();
        if (presenter != null) {
            presenter.unSubscribe();
        }
        iRouter = null;
    }

    /**
     * Called by the host's ON_DESTROY through the observer registered in initChildData. The
     * presenter is destroyed before unSubscribe calls its unSubscribe.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroy();
        unSubscribe();
    }

    @Override
    public View getView() {
        // Returns the inflated contentView instead of the Fragment's own view.
        return contentView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch event this listener receives.
        return true;
    }
}

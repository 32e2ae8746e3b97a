/*
 * Runs one small-blackboard session in a draggable window with a fixed aspect ratio. The teacher
 * publishes a drawing task to every student or to a chosen few, students draw and submit it, and
 * the teacher then reviews each submission as its own page. The constructor picks the teacher or
 * the student footer. Once the room status succeeds, startObservable subscribes to the snippet
 * participate, submit, pull, publish and close streams. initStatus or init seeds the pages, and
 * changeSbbStatus then moves the window between UI modes. layerList holds one page key per user
 * number, with "0" for the teacher's own page, and sbbAllList (teacher entry, then on-seat users,
 * then down-seat users) keeps the same order so list positions map to pages. Drawing is tagged
 * with windowId and the current layer and sent through a ShapeVM of its own.
 */
package com.baijiayun.groupclassui.window.toolbox.smallblackboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baijiahulian.common.cropperv2.uikit.CircleColorView;
import com.baijiahulian.common.permission.AppPermissions;
import com.baijiahulian.common.utils.StringUtils;
import com.baijiayun.bjyutils.TimeUtilsKt;
import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.bjyutils.log.LPLogger;
import com.baijiayun.bjyutils.query.QueryPlus;
import com.baijiayun.bjyutils.reactivex.RxUtils;
import com.baijiayun.bjyutils.screen.DisplayUtils;
import com.baijiayun.bjyutils.toast.ToastCompat;
import com.baijiayun.bjyutils.widgets.SimpleTextWatcher;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.container.ShapePaint;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.model.SbbCloseWindowEvent;
import com.baijiayun.groupclassui.model.SbbStatusModel;
import com.baijiayun.groupclassui.window.BaseFixedRatioTitledWindow;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livebase.utils.ThemeDataUtil;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPDocViewElementModel;
import com.baijiayun.livecore.models.LPGroupItem;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.models.LPSnippetPublishModel;
import com.baijiayun.livecore.models.LPSnippetPullReqModel;
import com.baijiayun.livecore.models.LPSnippetPullResModel;
import com.baijiayun.livecore.models.LPSnippetSubmitModel;
import com.baijiayun.livecore.models.LPWhiteboardViewInfo;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiayun.livecore.ppt.smallblackboard.IWhiteboardViewCallback;
import com.baijiayun.livecore.ppt.smallblackboard.SmallBlackboardView;
import com.baijiayun.livecore.ppt.util.LPShapeConverter;
import com.baijiayun.livecore.ppt.whiteboard.OnDoubleTapListener2;
import com.baijiayun.livecore.ppt.whiteboard.ShapeDispatcher;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.ppt.whiteboard.shape.DoodleShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.LaserShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.ppt.whiteboard.shape.TextShape;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;
import com.baijiayun.liveuibase.base.BaseWindow;
import com.baijiayun.liveuibase.toolbox.browser.Tuple;
import com.baijiayun.liveuibase.utils.BaseUtilsKt;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the callback target of SmallBlackboardView (page creation and page changes), of the
 * shared ShapePaint (toolbar paint settings) and of each WhiteboardView (outgoing shape edits), so
 * all three feed the same windowId, layer and ShapeDispatcher.
 */
public class SmallBlackboardWindow extends BaseFixedRatioTitledWindow implements IWhiteboardViewCallback, ShapePaint.IShapePaintListener, WhiteboardView.LPShapeSendListener {

    /**
     * Separates the user number from the window id inside a layer string, e.g. "12_s_0_99";
     * setCurrentLayer, getUserNumber and showWindowOwnerName split at its first occurrence.
     */
    public static final String SBB_ID_INFIX = "_";
    /**
     * Start of every generated window id (prefix plus current milliseconds). setCurrentLayer uses
     * it to find where the window id begins inside a longer layer string.
     */
    public static final String SBB_ID_PREFIX = "s_0_";
    public static final String FAKE_TEACHER_ID_PREFIX = "0_s_0";
    private static final String FAKE_TEACHER_NUMBER = "0";
    private static final String NUM_ZERO = "0";
    /**
     * Participate and submit events add users to the roster only while layerList holds fewer than
     * 20 pages; users beyond that arrive through loadMore pull requests when the list is scrolled
     * to the bottom.
     */
    private static final int MAX_AUTO_LOAD_COUNT = 20;
    /**
     * Holds the stream subscriptions from startObservable and the per-state publish-button and
     * countdown-tip subscriptions; onDestroy clears it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private CircleColorView circleColorView;
    private CircleColorView circleColorViewSbb;
    private LiveRoom liveRoom;
    private ShapeDispatcher shapeDispatcher;
    private ShapePaint shapePaint;
    private SmallBlackboardView smallBlackboardView;
    private SbbStudentSelectView sbbStudentSelectView;
    private ShapeVM shapeVM;
    /**
     * Document id used for every shape request and snippet message. When it is empty at publish
     * time, it is generated from SBB_ID_PREFIX and the clock, then kept for later calls.
     */
    private String windowId;
    /**
     * The full layer string given to setCurrentLayer; getId returns it, and every incoming snippet
     * stream is filtered against that value.
     */
    private String originWindowId;
    /**
     * User number of the page currently shown, and the layer that outgoing shapes are tagged with;
     * "0" is the teacher's own page.
     */
    private String layer;
    /**
     * isPublishToAll marks a window that shows one student's board to the whole class, and
     * disables most roster and review logic; isShowPaintOwnerEnable is only handed to the
     * dispatcher.
     */
    private boolean isPublishToAll, isShowPaintOwnerEnable;
    private ImageView uploadImgIv;
    private ImageView deleteIv;
    private ImageView prePageIV;
    private ImageView nextPageIv;
    private ExpandableListView commitExpandableListView;
    private Button commitBtn;
    private TextView tvGroupName;
    private TextView tvGroupNameSbb;
    private TextView currentReviewPageTv;
    /**
     * Timer that hides the page-owner label about three seconds after it is shown.
     */
    private Disposable previewUpdateCountingDown;
    private TextView pageTipTv;
    private TextView sbbOwnerTv;
    private TextView takeBackCountingDownTv;
    /**
     * Seconds remaining in the task countdown; startCountingDown recomputes it from duration and
     * timeStart and then decrements it once per tick.
     */
    private int countDownLeftTime;
    private Disposable timerDisposable;

    private RelativeLayout contentTopRl;

    private LinearLayout pageContainer;
    private View groupLayout;
    private View viewContainer;

    /**
     * Page keys in page order; SmallBlackboardView.initData is rebuilt from this list, so its
     * order must match sbbAllList.
     */
    private List<String> layerList;

    /**
     * Roster behind the page list, in the same order as layerList. It is a CopyOnWriteArrayList,
     * so loops over it run on a snapshot even when an entry is removed inside the loop.
     */
    private List<SbbStatusModel> sbbAllList;

    private List<SbbStatusModel> sbbOnSeatUserList;
    private List<SbbStatusModel> sbbDownSeatUserList;
    /**
     * Users whose boards were sent out as separate publish-to-all windows. The close-window
     * handler matches them by number so their page can be restored when that window closes.
     */
    private final Set<IUserModel> sbbAllSubmitSet = new HashSet<>();
    private SbbExpandableListViewAdapter adapter;
    /**
     * Last user number of the previous pull response, sent as the paging cursor by loadMore.
     */
    public String cursor;
    //是否全员 true全员 false 部分
    private boolean toAll;
    // 选中的用户信息，如果没有选人就是大家
    private List<IUserModel> selectUsers;
    /**
     * True while a pull request is in flight; the scroll listener will not start another one until
     * the response clears it.
     */
    private boolean isLoadMore;
    /**
     * Set once the task has ended for this client, either by timeout or by the teacher taking it
     * back; later submit events are then ignored.
     */
    private boolean isCloseByTeacher;
    /**
     * Copied from each pull response; loadMore also fires without it once more than 5000 ms have
     * passed since the last request.
     */
    private boolean hasMore;
    private long loadMoreTimeStamp;
    /**
     * Task start in epoch seconds, taken from the server or from the local clock at publish;
     * combined with duration (seconds) to derive the remaining time.
     */
    private long timeStart;
    private int duration;

    /**
     * Current UI mode. changeSbbStatus always writes it first, and several handlers branch on it.
     */
    private SmallBlackboardStatus windowStatus;
    private EditText inputCountDownTimeEt;
    private Button publishBtn;
    private Button reselectBtn;
    private LinearLayout inputTimeLl;
    private View ssbReviewStudentFl;
    private Button revokeBtn;
    private Button takeBackBtn;
    /**
     * Makes the "count-down is zero" hint appear at most once per window.
     */
    private boolean hasNotice;
    /**
     * Set by the republish button so that the next TEACHER_REVIEW entry hides the countdown
     * instead of restarting it; the review case resets it afterwards.
     */
    private boolean isRePublish;
    /**
     * One-based page number shown in the footer tip, e.g. "2/5".
     */
    private int currentPage = 1;
    private ImageView publishSbbToAllIv;
    private ImageView captureIv;
    private CheckBox showNickNameCheckbox;
    private Disposable disposableOfPermission;
    private Context context;

    /**
     * Subscribes to the room streams only when the base class accepts the change and it succeeded;
     * the method returns true in both branches.
     */
    @Override
    public boolean onRoomStatusChange(boolean success) {
        if (super.onRoomStatusChange(success)) {
            if (success) {
                startObservable();
            }
            return true;
        }
        return true;
    }

    /**
     * Field defaults are set before attachLiveRoom and the footer inflation, which read toAll,
     * isShowPaintOwnerEnable and the router. A teacher gets the teacher footer only for a normal
     * task window; a teacher viewing a publish-to-all window gets the student footer, which is why
     * the PUBLISH_TO_ALL state works with commitBtn and the nickname checkbox.
     */
    public SmallBlackboardWindow(Context context, ShapePaint shapePaint, boolean isPublishToAll, boolean isShowPaintOwnerEnable) {
        super(context);
        cursor = "";
        loadMoreTimeStamp = 0;
        toAll = true;
        selectUsers = new ArrayList<>();
        isLoadMore = false;
        hasMore = true;
        layerList = new ArrayList<>();
        // Concurrent copy-on-write lists let the roster be iterated and rebuilt from stream
        // callbacks without a ConcurrentModificationException.
        sbbAllList = new CopyOnWriteArrayList<>();
        sbbOnSeatUserList = new CopyOnWriteArrayList<>();
        sbbDownSeatUserList = new CopyOnWriteArrayList<>();
        windowStatus = SmallBlackboardStatus.TEACHER_INIT;
        hasNotice = false;
        isRePublish = false;
        currentPage = 1;
        this.shapePaint = shapePaint;
        // Paint changes from the shared toolbar now reach this window through the on*Change
        // callbacks; onDestroy unregisters it.
        this.shapePaint.registerShapePaintListener(this);
        this.isPublishToAll = isPublishToAll;
        this.isShowPaintOwnerEnable = isShowPaintOwnerEnable;
        this.context = context;

        // Each time the window view is attached, its current layout params are handed back to the
        // base window.
        getView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                setWindowLayoutParams(v.getLayoutParams());
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
        attachLiveRoom();

        sbbOwnerTv = getView().findViewById(R.id.sbb_window_owner_tv);
        viewContainer = getView().findViewById(R.id.layout_group_container);
        tvGroupNameSbb = viewContainer.findViewById(R.id.tv_group_name);
        circleColorViewSbb = viewContainer.findViewById(R.id.view_group_color);
        if (BaseUtilsKt.isTeacher(iRouter.getLiveRoom().getCurrentUser()) && !isPublishToAll) {
            initFooterView(LayoutInflater.from(context).inflate(R.layout.layout_small_blackboard_teacher_footer, rlFooterContainer), true);
        } else {
            initFooterView(LayoutInflater.from(context).inflate(R.layout.layout_small_blackboard_student_footer, rlFooterContainer), false);
        }
    }

    /**
     * Builds a ShapeDispatcher in small-blackboard mode and a ShapeVM on top of it, so this
     * window's shapes go through its own dispatcher rather than the room's main whiteboard path.
     */
    private void attachLiveRoom() {
        this.liveRoom = iRouter.getLiveRoom();
        this.shapeDispatcher = new ShapeDispatcher();
        this.shapeDispatcher.setIsInSbbMode(true);
        this.shapeDispatcher.setShowPaintOwnerEnable(isShowPaintOwnerEnable);
        this.shapeVM = liveRoom.newShapeVM(shapeDispatcher);

        // Only a teacher's publish-to-all window relays moves and resizes. It emits a Tuple of
        // "move" or "scale", the layer, and the new x/y or width/height on SbbRepositionWindow.
        setOnWindowRepositionListener(new BaseWindow.OnWindowRepositionListener() {
            @Override
            public void onWindowMove(int x, int y) {
                if (BaseUtilsKt.isTeacher(SmallBlackboardWindow.this.iRouter.getLiveRoom().getCurrentUser()) && isPublishToAll) {
                    SmallBlackboardWindow.this.iRouter.getSubjectByKey(EventKey.SbbRepositionWindow).onNext(new Tuple("move", layer, x, y));
                }
            }

            @Override
            public void OnWindowScale(int width, int height) {
                if (BaseUtilsKt.isTeacher(SmallBlackboardWindow.this.iRouter.getLiveRoom().getCurrentUser()) && isPublishToAll) {
                    SmallBlackboardWindow.this.iRouter.getSubjectByKey(EventKey.SbbRepositionWindow).onNext(new Tuple("scale", layer, width, height));
                }
            }
        });
    }


    private void startObservable() {
        // A student joining this window's task is added to the teacher's roster with NORMAL
        // status; this runs only in a teacher task window that still holds fewer than
        // MAX_AUTO_LOAD_COUNT pages.
        Disposable disposableOfParticipate = iRouter.getLiveRoom().getToolBoxVM().getObservableOfSnippetParticipate()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(lpSnippetParticipateModel -> TextUtils.equals(lpSnippetParticipateModel.id, getId()))
                .filter(lpSnippetParticipateModel -> BaseUtilsKt.isTeacher(iRouter.getLiveRoom().getCurrentUser()) && !isPublishToAll && layerList.size() < MAX_AUTO_LOAD_COUNT)
                .subscribe(lpSnippetParticipateModel -> {
                    sortSbbUser(new SbbStatusModel(lpSnippetParticipateModel.from, SbbStatusModel.SbbStatus.NORMAL), false);
                });

        // Submit events for this window. They are skipped in publish-to-all windows, after the
        // task has ended locally, and once the page limit is reached.
        Disposable disposableOfSubmit = iRouter.getLiveRoom().getToolBoxVM().getObservableOfSnippetSubmit()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(lpSnippetSubmitModel -> TextUtils.equals(lpSnippetSubmitModel.id, getId()))
                .filter(item -> !isPublishToAll && !isCloseByTeacher && layerList.size() < MAX_AUTO_LOAD_COUNT)
                .subscribe(item -> {
                    if (BaseUtilsKt.isTeacher(iRouter.getLiveRoom().getCurrentUser())) {
                        // The teacher re-sorts the submitter in with COMMIT status and
                        // isRefreshList false, so the new status replaces any previous one.
                        sortSbbUser(new SbbStatusModel(item.from, SbbStatusModel.SbbStatus.COMMIT), false);
                    } else {
                        // Only the submitting student's own window reacts. It shows a closing tip
                        // and counts down over three one-second ticks: tick 0 shows 2, tick 1
                        // shows 1, tick 2 shows 0 and emits SbbCloseWindow for this window.
                        if (item.from.getNumber().equals(iRouter.getLiveRoom().getCurrentUser().getNumber())) {
                            final View tips = SmallBlackboardDialogUtil.showTips(getView(), getView().getContext().getString(R.string.sbb_submit_close_tip, 3));
                            final TextView textView = tips.findViewById(R.id.lp_sbb_tip_content_tv);
                            // The tip text is hidden while the window is minimized in sync mode,
                            // and each tick re-checks this.
                            textView.setVisibility(isMinInSync ? View.GONE : View.VISIBLE);
                            Disposable d = Observable.interval(1, TimeUnit.SECONDS)
                                    .take(3)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(aLong -> {
                                        textView.setVisibility(isMinInSync ? View.GONE : View.VISIBLE);
                                        textView.setText(getView().getContext().getString(R.string.sbb_submit_close_tip, 2 - aLong));
                                        if (aLong == 2) {
                                            iRouter.getSubjectByKey(EventKey.SbbCloseWindow).onNext(new SbbCloseWindowEvent(getId(), layer, true));
                                        }
                                    });
                            disposables.add(d);
                        }
                    }
                });
        // 获取到用户列表
        Disposable disposableOfPullRes = iRouter.getLiveRoom().getToolBoxVM().getObservableOfSnippetPullRes()
                .filter(lpSnippetPullResModel ->
                        TextUtils.equals(lpSnippetPullResModel.id, getId()))
                .observeOn(AndroidSchedulers.mainThread())
                .filter(lpSnippetPullResModel -> BaseUtilsKt.isTeacher(iRouter.getLiveRoom().getCurrentUser()))
                .subscribe(lpSnippetPullResModel -> {
                    cursor = SbbUtils.getLastUserNumber(lpSnippetPullResModel);
                    addSbbUser(lpSnippetPullResModel);
                    notifyList();
                    isLoadMore = false;
                    hasMore = lpSnippetPullResModel.hasMore;
                });
        // Any group change re-applies group names and colours to the roster and redraws the list.
        Disposable disposableOfGroupItem = iRouter.getLiveRoom().getOnlineUserVM().getObservableOfOnGroupItem()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(groupItemResModel -> notifyList());

        // When a user becomes active or inactive, the teacher re-sorts that user with
        // isRefreshList true. The user moves between the on-seat and down-seat lists but keeps
        // their existing status. The teacher's own number is excluded.
        Disposable disposableOfActiveUserAdd = iRouter.getLiveRoom().getOnlineUserVM().getPublishSubjectOfActiveUserAdd()
                .filter(lpUserModel -> !isPublishToAll && BaseUtilsKt.isTeacher(iRouter.getLiveRoom().getCurrentUser())
                        && !liveRoom.getCurrentUser().getNumber().equals(lpUserModel.getUser().getNumber()))
                .subscribe(lpUserModel -> sortSbbUser(new SbbStatusModel(lpUserModel.getUser()), true));
        Disposable disposableOfActiveUserRemove = iRouter.getLiveRoom().getOnlineUserVM().getPublishSubjectOfActiveUserRemove()
                .filter(lpUserModel -> !isPublishToAll && BaseUtilsKt.isTeacher(iRouter.getLiveRoom().getCurrentUser())
                        && !liveRoom.getCurrentUser().getNumber().equals(lpUserModel.getUser().getNumber()))
                .subscribe(lpUserModel -> sortSbbUser(new SbbStatusModel(lpUserModel.getUser()), true));


        // Publish operations for this window. A publish-to-all window only closes, on operate 1;
        // other windows branch on whether the current user's type is exactly Teacher.
        Disposable disposableOfPublish = iRouter.getLiveRoom().getToolBoxVM().getObservableOfSnippetPublish()
                .filter(item -> TextUtils.equals(item.id, getId()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(item -> {
                    if (isPublishToAll) {
                        if (item.operate == 1) {
                            iRouter.getSubjectByKey(EventKey.SbbCloseWindow).onNext(new SbbCloseWindowEvent(getId(), layer, true));
                        }
                        return;
                    }

                    if (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
                        switch (item.operate) {
                            case 0:
                                // Operate 0 on the teacher side shows a tip and enters
                                // ALL_COMMITTED, the same state the take-back button sets locally.
                                showTips(getString(R.string.sbb_all_take_back), 1);
                                changeSbbStatus(SmallBlackboardStatus.ALL_COMMITTED);
                                break;
                            case 1:
                                changeSbbStatus(SmallBlackboardStatus.TEACHER_REVIEW);
                                break;
                            case 2:
                                // Operate 2 returns the teacher to page 0 in the
                                // TEACHER_TO_PUBLISH state.
                                smallBlackboardView.goToPage(0);
                                changeSbbStatus(SmallBlackboardStatus.TEACHER_TO_PUBLISH);
                                break;
                        }

                    } else {
                        switch (item.operate) {
                            case 0:
                                // Operate 0 on the student side locks the commit button, marks the
                                // task closed, stops the timer and submits the board as it is.
                                // When this was the last open small-blackboard window, the toolbar
                                // is restored. The window closes three seconds later.
                                commitBtn.setEnabled(false);
                                isCloseByTeacher = true;
                                cancelCountDown();
                                requestSnippetSubmit();
                                showTips(getString(R.string.sbb_student_revoke_tip), 3);
                                // subSbbWindowCount also decrements the shared window counter, so
                                // it must run exactly once for each window that ends.
                                if (iRouter != null && subSbbWindowCount() <= 0) {
                                    iRouter.getSubjectByKey(EventKey.SbbShowToolBarWindow).onNext(-1);
                                    iRouter.getSubjectByKey(EventKey.ResetToolbarStatus).onNext(true);
                                }
                                Disposable d = Observable.timer(3, TimeUnit.SECONDS)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(aLong -> {
                                            if (iRouter != null) {
                                                iRouter.getSubjectByKey(EventKey.SbbCloseWindow).onNext(new SbbCloseWindowEvent(getId(), layer, true));
                                            }
                                        });
                                disposables.add(d);
                                break;
                            case 2:
                                // Operate 2 closes the student's window at once without
                                // submitting; the toolbar is restored when no other
                                // small-blackboard window remains.
                                cancelCountDown();
                                if (subSbbWindowCount() <= 0) {
                                    iRouter.getSubjectByKey(EventKey.SbbShowToolBarWindow).onNext(0);
                                    iRouter.getSubjectByKey(EventKey.ResetToolbarStatus).onNext(true);
                                }
                                iRouter.getSubjectByKey(EventKey.SbbCloseWindow).onNext(new SbbCloseWindowEvent(getId(), layer, true));
                                break;
                        }
                    }
                });

        // Close events seen by the teacher's task window. When a publish-to-all window closes, its
        // layer (a user number) is matched against sbbAllSubmitSet so that user's page can come
        // back. This happens only in ALL_COMMITTED or EMPTY.
        Disposable disposableOfCloseWindow = iRouter.getSubjectByKey(EventKey.SbbCloseWindow)
                .observeOn(AndroidSchedulers.mainThread())
                .ofType(SbbCloseWindowEvent.class)
                .filter(sbbCloseWindowEvent -> BaseUtilsKt.isTeacher(iRouter.getLiveRoom().getCurrentUser()) && !isPublishToAll)
                .subscribe(sbbCloseWindowEvent -> {
                    if (windowStatus == SmallBlackboardStatus.ALL_COMMITTED || windowStatus == SmallBlackboardStatus.EMPTY) {
                        String shownLayer = layer;
                        IUserModel userModel = null;
                        String targetId = sbbCloseWindowEvent.layer;
                        for (IUserModel model : sbbAllSubmitSet) {
                            if (model.getNumber().equals(targetId)) {
                                userModel = model;
                                break;
                            }
                        }
                        if (userModel != null) {
                            // The teacher's own page is re-inserted at index 0, because
                            // sortSbbUserInternal keeps the first entry only when its number is
                            // "0". Any other user is re-sorted back in with READ status.
                            if (NUM_ZERO.equals(targetId)) {
                                sbbAllList.add(0, new SbbStatusModel(userModel, SbbStatusModel.SbbStatus.NORMAL));
                                sortSbbUserInternal();
                            } else {
                                // 把选中的用户添加回去
                                sortSbbUser(new SbbStatusModel(userModel, SbbStatusModel.SbbStatus.READ), true);
                            }
                        }
                        // Leaves EMPTY for ALL_COMMITTED because a page exists again.
                        if (windowStatus == SmallBlackboardStatus.EMPTY) {
                            windowStatus = SmallBlackboardStatus.ALL_COMMITTED;
                            changeSbbStatus(windowStatus);
                        }
                        updateCurrentReviewTips();
                        // The page shown before goes on showing, wherever the re-sort put it.
                        int shownIndex = layerList.indexOf(shownLayer);
                        smallBlackboardView.goToPage(shownIndex >= 0 ? shownIndex : currentPage - 1);
                    }
                });

        // When the class ends, an admin sends publish operate 0 and stops the local countdown.
        Disposable disposableOfClassEnd = iRouter.getLiveRoom().getObservableOfClassEnd()
                .filter(integer -> isAdmin())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    requestSnippetPublish(0);
                    cancelCountDown();
                });

        disposables.add(disposableOfParticipate);
        disposables.add(disposableOfSubmit);
        disposables.add(disposableOfPullRes);
        disposables.add(disposableOfGroupItem);
        disposables.add(disposableOfActiveUserAdd);
        disposables.add(disposableOfActiveUserRemove);
        disposables.add(disposableOfPublish);
        disposables.add(disposableOfCloseWindow);
        disposables.add(disposableOfClassEnd);
    }

    /**
     * Decrements the shared SbbWindowCount, never below zero, and returns the stored value. With a
     * stored 2 it stores and returns 1; with 1 or 0 it stores and returns 0, which callers read as
     * "no window left".
     */
    private int subSbbWindowCount() {
        int sbbCount = iRouter.getValueByKey(EventKey.SbbWindowCount, Integer.class, 0);
        iRouter.setObjectByKey(EventKey.SbbWindowCount, Math.max(--sbbCount, 0));
        return Math.max(sbbCount, 0);
    }

    public void initStatus(LPSnippetPullResModel resModel, SmallBlackboardStatus status) {
        layerList.clear();
        sbbAllList.clear();
        sbbAllSubmitSet.clear();
        if (BaseUtilsKt.isTeacher(iRouter.getLiveRoom().getCurrentUser()) && !isPublishToAll) {
            LPUserModel teacher = (LPUserModel) iRouter.getLiveRoom().getCurrentUser();
            LPUserModel fake = new LPUserModel();
            fake.number = NUM_ZERO;
            fake.name = teacher.name;
            fake.userId = teacher.userId;
            if (!resModel.isTeacherInPublishStatus) {
                layerList.add(NUM_ZERO);
                sbbAllList.add(new SbbStatusModel(fake, SbbStatusModel.SbbStatus.NORMAL));
            }
            initExpandableListView();
            addSbbUser(resModel);
        } else {
            layerList.add(layer);
        }
        // An active task resumes its countdown from the server's timeStart, so the remaining time
        // matches what other clients see.
        if (!isPublishToAll) {
            if (resModel.isActive) {
                duration = resModel.duration;
                timeStart = resModel.timeStart;
                startCountingDown(duration, timeStart);
            }
        }
        smallBlackboardView.initData(layerList);
        // While the teacher is still in publish status there is no "0" page, so the first user's
        // page becomes current.
        if (resModel.isTeacherInPublishStatus && layerList.size() > 0) {
            layer = layerList.get(0);
        }
        shapeVM.requestPageAllShape(windowId, 0, layer, true);

        // A teacher window with no pages is forced into EMPTY whatever status was requested.
        if (layerList.isEmpty() && BaseUtilsKt.isTeacher(iRouter.getLiveRoom().getCurrentUser())) {
            status = SmallBlackboardStatus.EMPTY;
        }
        changeSbbStatus(status);
        // Every state except PUBLISH_TO_ALL sends 1 on SbbShowToolBarWindow.
        if (status != SmallBlackboardStatus.PUBLISH_TO_ALL) {
            iRouter.getSubjectByKey(EventKey.SbbShowToolBarWindow).onNext(1);
        }
    }

    public void init() {
        layerList.clear();
        sbbAllList.clear();
        sbbAllSubmitSet.clear();
        layerList.add(NUM_ZERO);
        LPUserModel teacher = (LPUserModel) iRouter.getLiveRoom().getCurrentUser();
        LPUserModel fake = new LPUserModel();
        fake.number = NUM_ZERO;
        fake.name = teacher.name;
        fake.userId = teacher.userId;
        sbbAllList.add(new SbbStatusModel(fake, SbbStatusModel.SbbStatus.NORMAL));
        smallBlackboardView.initData(layerList);

        initExpandableListView();
        changeSbbStatus(SmallBlackboardStatus.TEACHER_INIT);
    }


    /**
     * The minimum size of 192 and the 960:512 (1.875) ratio are assigned before delegating to the
     * base view creation.
     */
    @Override
    protected View onCreateView(Context context) {
        DEFAULT_MIN_SIZE = 192;
        otherSizeRatio = 960f / 512f;
        return super.onCreateView(context);
    }

    /**
     * Left empty on purpose: the constructor inflates the teacher or student footer after the role
     * is known.
     */
    @Override
    protected void onCreateFooterView(Context context) {
    }

    /**
     * Also called again by TEACHER_TO_PUBLISH after the content container is cleared. The
     * SmallBlackboardView is created only once, with at most 2 pages, and is re-attached each
     * time, so its pages and dispatcher registrations survive re-inflation.
     */
    @Override
    protected void onCreateContentView(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.layout_sbb_window_content, rlContentContainer);
        if (smallBlackboardView == null) {
            smallBlackboardView = new SmallBlackboardView(context, this);
            smallBlackboardView.initViewpager(ThemeDataUtil.getResIdByAttributeId(context, R.attr.base_theme_blackboard_color));
            smallBlackboardView.setMaxPage(2);
            smallBlackboardView.setOnShapeSelectedListener(selected -> iRouter.getSubjectByKey(EventKey.Action2ShapeSelected).onNext(selected));
        }
        ssbReviewStudentFl = root.findViewById(R.id.sbb_window_commit_status_root_ll);
        FrameLayout previewPageFl = root.findViewById(R.id.sbb_window_content_container);
        // The board view is detached from its old parent first, because Android throws when a view
        // that already has a parent is added to another.
        UtilsKt.removeViewFromParent(smallBlackboardView.getView());
        previewPageFl.addView(smallBlackboardView.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        initCommitStatusView(root);
    }

    @Override
    protected void onCreateTopView(Context context) {
        // Teachers use the countdown label in the title; for students, initFooterView later points
        // takeBackCountingDownTv at the footer's label instead.
        LayoutInflater.from(context).inflate(R.layout.layout_sbb_top_title, rlTitleContainer);
        takeBackCountingDownTv = rlTitleContainer.findViewById(R.id.sbb_counting_down_iv);
    }

    @Override
    protected void initTopTitleView() {
        ivClose = dragScaleRelativeLayout.findViewById(R.id.window_titled_close);
        ivMaxSync = dragScaleRelativeLayout.findViewById(R.id.window_titled_max_in_sync_layer);
        minIv = dragScaleRelativeLayout.findViewById(R.id.window_titled_min_in_sync_layer);
        // The max button cycles through states: from minimized it restores, from maximized it
        // resets, otherwise it maximizes. isReceiveOrder is cleared first.
        ivMaxSync.setOnClickListener(v -> {
            isReceiveOrder = false;
            if (isMinInSync) {
                resetMinInSync();
            } else if (isMaxInSync) {
                resetInSync();
            } else {
                maxInSync();
            }
        });
        minIv.setOnClickListener(v -> minInSync());
    }

    /**
     * Binds only the controls of the footer that was inflated. The other footer's fields stay
     * null, so the teacher-only states of changeSbbStatus must never run in a window built with
     * the student footer.
     */
    private void initFooterView(View root, boolean isTeacher) {
        if (isTeacher) {
            uploadImgIv = root.findViewById(R.id.window_sbb_teacher_upload_image_iv);
            deleteIv = root.findViewById(R.id.window_sbb_teacher_delete_iv);
            prePageIV = root.findViewById(R.id.window_titled_prev_page);
            nextPageIv = root.findViewById(R.id.window_titled_next_page);
            inputCountDownTimeEt = root.findViewById(R.id.sbb_count_down_et);
            pageContainer = root.findViewById(R.id.sbb_page_tip_ll);
            pageTipTv = root.findViewById(R.id.window_center_pageNumber);
            reselectBtn = root.findViewById(R.id.sbb_reselect_btn);
            publishBtn = root.findViewById(R.id.sbb_publish_btn);
            revokeBtn = root.findViewById(R.id.sbb_revoke_btn);
            takeBackBtn = root.findViewById(R.id.sbb_take_back_btn);
            inputTimeLl = root.findViewById(R.id.sbb_count_down_ll);
            publishSbbToAllIv = root.findViewById(R.id.sbb_publish_iv);
            captureIv = root.findViewById(R.id.sbb_capture_iv);
        } else {
            uploadImgIv = root.findViewById(R.id.window_sbb_student_upload_image_iv);
            deleteIv = root.findViewById(R.id.window_sbb_student_delete_iv);
            takeBackCountingDownTv = root.findViewById(R.id.sbb_student_counting_down_tv);
            showNickNameCheckbox = root.findViewById(R.id.sbb_show_nickname_cb);
            commitBtn = root.findViewById(R.id.sbb_commit_btn);
        }
    }

    private void initCommitStatusView(View root) {
        View hiddenArea = root.findViewById(R.id.sbb_window_commit_status_toggle_fl);
        commitExpandableListView = root.findViewById(R.id.sbb_window_commit_status_rl);
        // Tapping the toggle area shows or hides the submission list and swaps its open/close
        // icon.
        hiddenArea.setOnClickListener(view -> {
            boolean opened = commitExpandableListView.getVisibility() == View.VISIBLE;
            commitExpandableListView.setVisibility(opened ? View.GONE : View.VISIBLE);
            $.id(R.id.sbb_window_commit_status_icon).image(opened ? R.drawable.ic_sbb_open : R.drawable.ic_sbb_close);
        });
        adapter = new SbbExpandableListViewAdapter();
        commitExpandableListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            SbbStatusModel model = (SbbStatusModel) adapter.getChild(groupPosition, childPosition);
            // Opening a submitted entry marks it as read before jumping to its page.
            if (model.sbbStatus == SbbStatusModel.SbbStatus.COMMIT) {
                //点击之后变为已阅
                model.sbbStatus = SbbStatusModel.SbbStatus.READ;
                notifyList();
            }
            int destinationPage;
            // Maps a list child to a page, with page 0 being the teacher's own board. A child in
            // group 0 (on-seat) goes to page child + 1; a child in group 1 (down-seat) comes after
            // all on-seat pages. For example, with 3 on-seat users, down-seat child 1 maps to 3 +
            // 1 + 1 = page 5.
            if (groupPosition == 1) {
                destinationPage = adapter.getActiveGroupCount() + childPosition + 1;
            } else {
                destinationPage = childPosition + 1;
            }
            smallBlackboardView.goToPage(destinationPage);
            return false;
        });
        commitExpandableListView.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            commitExpandableListView.setSelectedGroup(groupPosition);
            return false;
        });
        commitExpandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging starts only when scrolling stops with the last row visible and no pull is
                // already in flight.
                if (!isLoadMore) {
                    if (scrollState == SCROLL_STATE_IDLE && (view.getLastVisiblePosition() == view.getCount() - 1)) {
                        loadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        contentTopRl = root.findViewById(R.id.sbb_window_content_top_rl);
        currentReviewPageTv = root.findViewById(R.id.sbb_current_page_owner_tv);

        groupLayout = root.findViewById(R.id.rl_layout_group);
        tvGroupName = root.findViewById(R.id.tv_group_name);
        circleColorView = root.findViewById(R.id.view_group_color);
    }

    /**
     * sbb状态切换方法
     *
     * @param status 要切换的状态类型
     */
    @SuppressWarnings("deprecation")
    private void changeSbbStatus(SmallBlackboardStatus status) {
        windowStatus = status;
        switch (status) {
            // Setup choice. The content area is replaced by the all/few chooser and the footer is
            // hidden. "Few" leads to student selection with toAll false; "all" goes straight to
            // publishing with toAll true. Closing also sends publish operate 3.
            case TEACHER_INIT://初始状态 提供老师选择哪些用户所见到的白板widow 全员模式 部分模式
                selectUsers.clear();
                rlFooterContainer.setVisibility(View.GONE);
                rlContentContainer.removeAllViews();
                sbbOwnerTv.setText(getString(R.string.small_blackboard));
                View view = LayoutInflater.from(context).inflate(R.layout.bjy_group_layout_sbb_window_init, rlContentContainer);
                view.findViewById(R.id.sbb_few_iv).setOnClickListener(v -> {
                    toAll = false;
                    changeSbbStatus(SmallBlackboardStatus.TEACHER_SELECT);
                    sbbOwnerTv.setText(getString(R.string.bjy_group_sbb_few));
                });

                view.findViewById(R.id.sbb_all_iv).setOnClickListener(v -> {
                    toAll = true;
                    changeSbbStatus(SmallBlackboardStatus.TEACHER_TO_PUBLISH);
                    sbbOwnerTv.setText(getString(R.string.bjy_group_sbb_all));
                });
                ivClose.setOnClickListener(v -> {
                    iRouter.getSubjectByKey(EventKey.SbbCloseWindow).onNext(new SbbCloseWindowEvent(getId(), layer, isPublishToAll));
                    requestSnippetPublish(3);
                });
                break;
            case TEACHER_SELECT://选择学生的状态
                // Drops earlier selections of students who are no longer in the online student
                // list.
                if (!selectUsers.isEmpty()) {
                    List<LPUserModel> students = iRouter.getLiveRoom().getOnlineUserVM().getStudentList();
                    Iterator<IUserModel> iterator = selectUsers.iterator();
                    while (iterator.hasNext()) {
                        IUserModel user = iterator.next();
                        if (!students.contains(user)) {
                            iterator.remove();
                        }
                    }
                }
                // When the teacher page heads the roster, the roster is cut back to that entry and
                // both seat lists are emptied, so the next publish starts without earlier users.
                if (!sbbAllList.isEmpty() && NUM_ZERO.equals(sbbAllList.get(0).user.getNumber())) {
                    SbbStatusModel statusModel = sbbAllList.get(0);
                    sbbAllList.clear();
                    sbbAllList.add(statusModel);
                    sbbOnSeatUserList.clear();
                    sbbDownSeatUserList.clear();
                }
                uploadImgIv.setVisibility(View.GONE);
                deleteIv.setVisibility(View.GONE);
                inputCountDownTimeEt.setVisibility(View.GONE);
                publishBtn.setVisibility(View.GONE);
                inputTimeLl.setVisibility(View.GONE);
                reselectBtn.setVisibility(View.GONE);
                publishSbbToAllIv.setVisibility(View.GONE);
                pageContainer.setVisibility(View.GONE);
                captureIv.setVisibility(View.GONE);

                revokeBtn.setVisibility(View.VISIBLE);
                takeBackBtn.setVisibility(View.VISIBLE);
                revokeBtn.setText(getString(R.string.bjy_group_sbb_previous_step));
                takeBackBtn.setText(getString(R.string.bjy_group_sbb_next_step));
                // "Next" is enabled only while at least one student is selected; the select
                // listener keeps this in step as the selection changes.
                takeBackBtn.setEnabled(!selectUsers.isEmpty());
                revokeBtn.setOnClickListener(v -> {
                    sbbStudentSelectView.destroy();
                    changeSbbStatus(SmallBlackboardStatus.TEACHER_INIT);
                });
                takeBackBtn.setOnClickListener(v -> {
                    sbbStudentSelectView.destroy();
                    changeSbbStatus(SmallBlackboardStatus.TEACHER_TO_PUBLISH);
                    //把选中的用户信息存起来
                    selectUsers = sbbStudentSelectView.getSelectUsers();
                });
                // The selection view is created once and reused; createView and setSelectList
                // refill it with the saved selection each time this state is entered.
                if (sbbStudentSelectView == null) {
                    sbbStudentSelectView = new SbbStudentSelectView(iRouter, rlContentContainer);
                }
                ivClose.setOnClickListener(v -> {
                    iRouter.getSubjectByKey(EventKey.SbbCloseWindow).onNext(new SbbCloseWindowEvent(getId(), layer, isPublishToAll));
                    requestSnippetPublish(3);
                });

                sbbStudentSelectView.setSelectListener(userModelList -> {
                    takeBackBtn.setEnabled(!userModelList.isEmpty());
                });
                sbbStudentSelectView.createView();
                sbbStudentSelectView.setSelectList(selectUsers);
                rlFooterContainer.setVisibility(View.VISIBLE);
                break;
            // Ready-to-publish mode. The content is rebuilt, with the blackboard view re-attached,
            // and the teacher can draw the task. The countdown input and the publish and reselect
            // buttons are shown, while the review panel and page tips are hidden.
            case TEACHER_TO_PUBLISH://发布白板之后或从学生选择状态切换而来的状态
                rlContentContainer.removeAllViews();

                rlFooterContainer.setVisibility(View.VISIBLE);
                onCreateContentView(this.context);
                if (BaseUtilsKt.isTeacher(iRouter.getLiveRoom().getCurrentUser()) && !isPublishToAll) {
                    initExpandableListView();
                }
                deleteIv.setVisibility(View.VISIBLE);

                publishSbbToAllIv.setVisibility(View.GONE);
                captureIv.setVisibility(View.GONE);

                inputCountDownTimeEt.setVisibility(View.VISIBLE);
                publishBtn.setVisibility(View.VISIBLE);
                inputTimeLl.setVisibility(View.VISIBLE);
                reselectBtn.setVisibility(View.VISIBLE);
                revokeBtn.setVisibility(View.GONE);
                takeBackBtn.setVisibility(View.GONE);
                pageContainer.setVisibility(View.GONE);
                takeBackCountingDownTv.setVisibility(View.GONE);
                ssbReviewStudentFl.setVisibility(View.GONE);
                contentTopRl.setVisibility(View.GONE);
                // The back button returns to the all/few chooser when toAll is set, and to student
                // selection otherwise.
                reselectBtn.setText(getString(toAll ? R.string.bjy_group_sbb_previous_step : R.string.bjy_group_sbb_reselect));

                shapeDispatcher.setTouchAble(true);
                ivClose.setOnClickListener(v -> {
                    iRouter.getSubjectByKey(EventKey.SbbCloseWindow).onNext(new SbbCloseWindowEvent(getId(), layer, isPublishToAll));
                    requestSnippetPublish(3);
                });
                reselectBtn.setOnClickListener(v -> changeSbbStatus(toAll ? SmallBlackboardStatus.TEACHER_INIT : SmallBlackboardStatus.TEACHER_SELECT));
                deleteIv.setOnClickListener(v -> clearAllShapeWithDialog());

                inputCountDownTimeEt.setOnFocusChangeListener((v, hasFocus) -> {
                    if (hasFocus) {
                        // Focusing the count-down input while it still reads "0" shows a hint once
                        // per window.
                        if (NUM_ZERO.equals(inputCountDownTimeEt.getText().toString()) && !hasNotice) {
                            showToastMessage(getString(R.string.sbb_input_count_down_tip));
                            hasNotice = true;
                        }
                    }
                });
                //限制EditText输入的最大值
                inputCountDownTimeEt.addTextChangedListener(new SimpleTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!TextUtils.isEmpty(s.toString()) && Integer.parseInt(s.toString()) > 150) {
                            inputCountDownTimeEt.setText("150");
                        }
                    }
                });
                //老师操作
                Disposable d = QueryPlus.with(rlFooterContainer).id(R.id.sbb_publish_btn).clicks()
                        .observeOn(AndroidSchedulers.mainThread())
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(integer -> {
                            LPSnippetPublishModel model = new LPSnippetPublishModel();
                            String minText = inputCountDownTimeEt.getText().toString();
                            int min = TextUtils.isEmpty(minText) ? 0 : Integer.parseInt(minText);
                            if (TextUtils.isEmpty(windowId)) {
                                windowId = SBB_ID_PREFIX + System.currentTimeMillis();
                            }
                            model.id = windowId;
                            model.toAll = toAll;
                            model.duration = min * 60;
                            model.operate = 1;
                            model.from = (LPUserModel) iRouter.getLiveRoom().getCurrentUser();
                            if (!toAll) {
                                List<LPSnippetPublishModel.User> userList = new ArrayList<>();
                                for (IUserModel userModel : selectUsers) {
                                    LPSnippetPublishModel.User user = new LPSnippetPublishModel.User(userModel.getUserId(), userModel.getNumber());
                                    userList.add(user);
                                }
                                model.toUserList = userList;
                            }
                            iRouter.getLiveRoom().getToolBoxVM().requestSnippetPublish(model);
                            timeStart = System.currentTimeMillis() / 1000;
                            duration = model.duration;
                            startCountingDown(model.duration, timeStart);
                            // 点击发布，取消EditText输入框聚焦
                            clearEditText();
                        });
                disposables.add(d);
                break;

            // Review mode. Drawing is disabled, the submission list and the owner bar are shown,
            // and capture plus the revoke and take-back buttons become available.
            case TEACHER_REVIEW://老师点交卷的时候的状态
                captureIv.setVisibility(View.VISIBLE);
                publishSbbToAllIv.setVisibility(View.GONE);
                uploadImgIv.setVisibility(View.GONE);
                deleteIv.setVisibility(View.GONE);
                inputCountDownTimeEt.setVisibility(View.GONE);
                publishBtn.setVisibility(View.GONE);
                inputTimeLl.setVisibility(View.GONE);
                reselectBtn.setVisibility(View.GONE);
                revokeBtn.setVisibility(View.VISIBLE);
                takeBackBtn.setVisibility(View.VISIBLE);
                ssbReviewStudentFl.setVisibility(View.VISIBLE);
                contentTopRl.setVisibility(View.VISIBLE);
                shapeDispatcher.setTouchAble(false);
                updateCurrentReviewTips();
                updateFooterPageTips(currentPage);
                takeBackBtn.setText(getView().getContext().getString(R.string.sbb_take_back));
                revokeBtn.setText(getView().getContext().getString(R.string.sbb_revoke));
                // Closing during review asks for confirmation, then ends the task (operate 0),
                // closes the window and sends operate 3.
                ivClose.setOnClickListener((v) -> {
                    SmallBlackboardDialogUtil.showDialog(getView(), getString(R.string.sbb_close_all_window_in_publish_status), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestSnippetPublish(0);
                            iRouter.getSubjectByKey(EventKey.SbbCloseWindow).onNext(new SbbCloseWindowEvent(getId(), layer, true));
                            requestSnippetPublish(3);
                        }
                    });
                });
                captureIv.setOnClickListener(v -> {
                    capture();
                });
                // Revoke, after confirmation, sends operate 2, stops the countdown and erases
                // shapes on every layer through eraseAllShape.
                revokeBtn.setOnClickListener((v) -> SmallBlackboardDialogUtil.showDialog(this.view, getString(R.string.sbb_revoke_hint), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestSnippetPublish(2);
                        cancelCountDown();
                        takeBackCountingDownTv.setVisibility(View.GONE);
                        eraseAllShape();
                    }
                }));

                // Take-back, after confirmation, ends the task for everyone (operate 0) and moves
                // to ALL_COMMITTED locally, without waiting for the server's echo.
                takeBackBtn.setOnClickListener((v) -> SmallBlackboardDialogUtil.showDialog(
                        getView(), getString(R.string.sbb_close_confirm),
                        v1 -> {
                            requestSnippetPublish(0);
                            cancelCountDown();
                            takeBackCountingDownTv.setVisibility(View.GONE);
                            changeSbbStatus(SmallBlackboardStatus.ALL_COMMITTED);
                        }));
                prePageIV.setOnClickListener(v -> smallBlackboardView.prePage());
                nextPageIv.setOnClickListener(v -> smallBlackboardView.nextPage());
                // A republished task was sent with duration 0, so review hides the countdown
                // instead of restarting it; the flag is consumed here.
                if (!isRePublish) {
                    startCountingDown(duration, timeStart);
                    takeBackCountingDownTv.setVisibility(View.VISIBLE);
                } else {
                    takeBackCountingDownTv.setVisibility(View.GONE);
                }
                isRePublish = false;
                break;
            // Collection finished. The teacher can capture a page, send one page to the whole
            // class, republish, or go back to editing. Drawing is enabled again.
            case ALL_COMMITTED://点击撤回收到所有人的白板之后的状态
                revokeBtn.setVisibility(View.VISIBLE);
                takeBackBtn.setVisibility(View.VISIBLE);
                contentTopRl.setVisibility(View.VISIBLE);
                ssbReviewStudentFl.setVisibility(View.VISIBLE);
                reselectBtn.setVisibility(View.GONE);
                updateCurrentReviewTips();
                updateFooterPageTips(currentPage);
                captureIv.setVisibility(View.VISIBLE);
                publishSbbToAllIv.setVisibility(View.VISIBLE);
                // Sends the current page to the whole class. The user is removed from the roster
                // and the pages, SbbAddWindow is emitted with a submit model so a separate
                // publish-to-all window opens, and the user is kept in sbbAllSubmitSet so the
                // close handler can bring the page back.
                publishSbbToAllIv.setOnClickListener((v) -> {
                    int pagePosition = -1;
                    for (int i = 0; i < layerList.size(); i++) {
                        if (layer.equals(layerList.get(i))) {
                            pagePosition = i;
                            break;
                        }
                    }
                    IUserModel userModel = null;
                    for (SbbStatusModel sbbStatusModel : sbbAllList) {
                        if (sbbStatusModel.user.getNumber().equals(layer)) {
                            userModel = sbbStatusModel.user;
                            sbbAllList.remove(sbbStatusModel);
                            sbbOnSeatUserList.remove(sbbStatusModel);
                            sbbDownSeatUserList.remove(sbbStatusModel);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    layerList.remove(layer);
                    smallBlackboardView.initData(layerList);
                    // Chooses the next page after removal. If the removed page was not first, the
                    // view steps back one page; if it was first and pages remain, it jumps to the
                    // new first page. For example, layers [0, 12, 15] with 12 shown at index 1
                    // become [0, 15], and the view steps back.
                    if (pagePosition > 0) {
                        smallBlackboardView.prePage();
                    } else if (pagePosition == 0 && layerList.size() > 0) {
                        smallBlackboardView.goToPage(0);
                        layer = layerList.get(0);
                        updateCurrentReviewTips();
                        updateFooterPageTips(1);
                    }
                    // 想要撤回时 应该再次收到这个人的window
                    if (userModel != null) {
                        LPSnippetSubmitModel submitModel = new LPSnippetSubmitModel();
                        submitModel.id = windowId;
                        if (userModel instanceof LPUserModel) {
                            submitModel.from = (LPUserModel) userModel;
                        }
                        iRouter.getSubjectByKey(EventKey.SbbAddWindow).onNext(submitModel);
                        sbbAllSubmitSet.add(userModel);
                    }
                    if (layerList.size() == 0) {
                        changeSbbStatus(SmallBlackboardStatus.EMPTY);
                    }
                });


                takeBackBtn.setText(getView().getContext().getString(R.string.sbb_republish));
                revokeBtn.setText(getView().getContext().getString(R.string.sbb_edit_again));
                // Republish sends operate 1 with duration 0 and the same id and recipients, and
                // sets isRePublish so the coming review skips the countdown.
                takeBackBtn.setOnClickListener((v) -> {
                    isRePublish = true;
                    LPSnippetPublishModel model = new LPSnippetPublishModel();
                    if (TextUtils.isEmpty(windowId)) {
                        windowId = SBB_ID_PREFIX + System.currentTimeMillis();
                    }
                    model.id = windowId;
                    model.toAll = toAll;
                    model.duration = 0;
                    model.operate = 1;
                    model.from = (LPUserModel) iRouter.getLiveRoom().getCurrentUser();
                    if (!toAll) {
                        List<LPSnippetPublishModel.User> userList = new ArrayList<>();
                        for (IUserModel userModel : selectUsers) {
                            LPSnippetPublishModel.User user = new LPSnippetPublishModel.User(userModel.getUserId(), userModel.getNumber());
                            userList.add(user);
                        }
                        model.toUserList = userList;
                    }
                    iRouter.getLiveRoom().getToolBoxVM().requestSnippetPublish(model);
                    // 点击发布，取消EditText输入框聚焦
                    clearEditText();
                });
                // "Edit again" returns to page 0 in ready-to-publish mode and clears shapes on all
                // layers.
                revokeBtn.setOnClickListener(v -> {
                    smallBlackboardView.goToPage(0);
                    changeSbbStatus(SmallBlackboardStatus.TEACHER_TO_PUBLISH);
                    eraseAllShape();
                });
                shapeDispatcher.setTouchAble(true);
                ivClose.setOnClickListener(v -> {
                    iRouter.getSubjectByKey(EventKey.SbbCloseWindow).onNext(new SbbCloseWindowEvent(getId(), layer, isPublishToAll));
                    requestSnippetPublish(3);
                });
                prePageIV.setOnClickListener(v -> smallBlackboardView.prePage());
                nextPageIv.setOnClickListener(v -> smallBlackboardView.nextPage());
                captureIv.setOnClickListener(v -> capture());

                // Every entry not yet opened is marked as submitted, so the list badges show what
                // is still unread.
                for (SbbStatusModel statusModel : sbbAllList) {
                    if (statusModel.sbbStatus != SbbStatusModel.SbbStatus.READ) {
                        statusModel.sbbStatus = SbbStatusModel.SbbStatus.COMMIT;
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            // One student's board shown to the whole class. The teacher can close it with the
            // close or commit button, toggle owner names, and bring it to the front with a tap;
            // students see no window controls or footer. Any countdown is stopped.
            case PUBLISH_TO_ALL:
                uploadImgIv.setVisibility(View.GONE);
                deleteIv.setVisibility(View.GONE);
                takeBackCountingDownTv.setVisibility(View.GONE);
                cancelCountDown();
                shapeDispatcher.setTouchAble(true);
                if (BaseUtilsKt.isTeacher(iRouter.getLiveRoom().getCurrentUser())) {
                    View.OnClickListener listener = v -> iRouter.getSubjectByKey(EventKey.SbbCloseWindow).onNext(new SbbCloseWindowEvent(getId(), layer, true));
                    ivClose.setOnClickListener(listener);
                    commitBtn.setOnClickListener(listener);
                    commitBtn.setText(getView().getContext().getString(R.string.sbb_close));
                    showNickNameCheckbox.setVisibility(View.VISIBLE);
                    showNickNameCheckbox.setOnClickListener(v -> iRouter.getSubjectByKey(EventKey.SbbShowName).onNext(this));
                    setOnSingleTapListener(singleTapEvent -> {
                        if (iRouter == null) {
                            return;
                        }
                        iRouter.getSubjectByKey(EventKey.SbbBringToFront).onNext(getId());
                    });
                } else {
                    ivClose.setVisibility(View.GONE);
                    ivMaxSync.setVisibility(View.GONE);
                    minIv.setVisibility(View.GONE);
                    rlFooterContainer.setVisibility(View.GONE);
                }
                break;
            case STUDENT_WRITING:
                // Once the close button is hidden, the max button is aligned to the right edge.
                ivClose.setVisibility(View.GONE);
                ((RelativeLayout.LayoutParams) ivMaxSync.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                deleteIv.setOnClickListener(v -> clearAllShapeWithDialog());
                // Commit disables itself, stops the countdown, submits the board and restores the
                // toolbar when no other small-blackboard window remains.
                commitBtn.setOnClickListener(v -> {
                    commitBtn.setEnabled(false);
                    cancelCountDown();
                    requestSnippetSubmit();
                    if (subSbbWindowCount() <= 0) {
                        iRouter.getSubjectByKey(EventKey.SbbShowToolBarWindow).onNext(0);
                        iRouter.getSubjectByKey(EventKey.ResetToolbarStatus).onNext(true);
                    }
                });
                setAllowTouch(true);
                shapeDispatcher.setTouchAble(true);
                sbbOwnerTv.setText(getString(toAll ? R.string.bjy_group_sbb_all : R.string.bjy_group_sbb_few));
                break;
            // No pages are left: the review panel, owner bar and action buttons are hidden.
            case EMPTY:
                ssbReviewStudentFl.setVisibility(View.GONE);
                contentTopRl.setVisibility(View.GONE);
                takeBackBtn.setVisibility(View.GONE);
                revokeBtn.setVisibility(View.GONE);
                reselectBtn.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Saves a screenshot of the window into the public Pictures directory. On API 33 and higher it
     * asks for READ_MEDIA_IMAGES, below that for WRITE_EXTERNAL_STORAGE; a denial shows a toast. A
     * non-Activity context saves without asking. Any earlier permission request is disposed first.
     */
    private void capture() {
        if (context instanceof Activity) {
            RxUtils.dispose(disposableOfPermission);
            disposableOfPermission = AppPermissions.newPermissions((Activity) context)
                    .request(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.WRITE_EXTERNAL_STORAGE")
                    .subscribe(result -> {
                        if (result) {
                            DisplayUtils.saveViewCapture(getView(), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
                            showTips(getString(R.string.sbb_capture_tip), 3);
                        } else {
                            ToastCompat.showToast(context, context.getString(com.baijiayun.livebase.R.string.live_no_write_permission), Toast.LENGTH_SHORT);
                        }

                    });
        } else {
            DisplayUtils.saveViewCapture(getView(), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
            showTips(getString(R.string.sbb_capture_tip), 3);
        }
    }

    private void clearEditText() {
        // Clears a text box being edited only when the DrawTextEnable subject currently holds
        // true.
        Object value = iRouter.getSubjectByKey(EventKey.DrawTextEnable).getValue();
        if (value instanceof Boolean && (boolean) value) {
            iRouter.getSubjectByKey(EventKey.ClearEditText).onNext(true);
        }
    }

    private void startReviewPageUpdateCountingDown(String ownerName) {
        currentReviewPageTv.setVisibility(View.VISIBLE);
        currentReviewPageTv.setText(ownerName);
        RxUtils.dispose(previewUpdateCountingDown);
        // interval(0, 1s) emits 0 at once, so the owner name stays visible until the tick numbered
        // 3, about three seconds later, and then the timer disposes itself.
        previewUpdateCountingDown = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    if (aLong >= 3) {
                        currentReviewPageTv.setVisibility(View.INVISIBLE);
                        RxUtils.dispose(previewUpdateCountingDown);
                    }
                });
    }

    /**
     * Shows the owner of the current page. A group badge is shown only for a student whose online
     * group model has a non-zero groupId and a group item. The online group list's model is
     * preferred over the roster entry when both exist.
     */
    private void updateCurrentReviewTips() {
        LPUserModel userModel = getUserByLayer(layer);
        if (userModel != null) {
            startReviewPageUpdateCountingDown(userModel.getName());
        } else {
            currentReviewPageTv.setVisibility(View.INVISIBLE);
        }

        if (userModel != null && userModel.getType() != LPConstants.LPUserType.Teacher && userModel.getType() != LPConstants.LPUserType.Assistant) {
            LPUserModel user = convertGroupUser(userModel.number);
            if (user == null) {
                user = userModel;
            }
            if (user.groupId != 0 && user.groupItem != null) {
                groupLayout.setVisibility(View.VISIBLE);
                tvGroupName.setText(user.groupItem.name);
                circleColorView.setColor(Color.parseColor(user.groupItem.color));
            } else {
                groupLayout.setVisibility(View.GONE);
            }
        } else {
            groupLayout.setVisibility(View.GONE);
        }
    }

    /***
     * 展示提示，最小化状态下，提示toast
     * @param tipMsg
     * @param duration 展示时长
     */
    private void showTips(String tipMsg, int duration) {
        if (isMinInSync) {
            showToastMessage(tipMsg);
        } else {
            SmallBlackboardDialogUtil.showTips(view, tipMsg, duration);
        }
    }

    /**
     * Leaves the tip alone in the setup states. Otherwise it stores the page and shows
     * "current/total" only when there is more than one page, e.g. "2/5".
     */
    private void updateFooterPageTips(int currentPage) {
        if (pageContainer == null) {
            return;
        }
        if (windowStatus == SmallBlackboardStatus.TEACHER_TO_PUBLISH ||
                windowStatus == SmallBlackboardStatus.TEACHER_INIT ||
                windowStatus == SmallBlackboardStatus.TEACHER_SELECT) {
            return;
        }
        this.currentPage = currentPage;
        if (smallBlackboardView.getItemCount() <= 1) {
            pageContainer.setVisibility(View.GONE);
        } else {
            pageContainer.setVisibility(View.VISIBLE);
            pageTipTv.setText(currentPage + "/" + smallBlackboardView.getItemCount());
        }
    }

    /**
     * 根据当前时间和开始时间 动态计算倒计时
     */
    private void startCountingDown(int countingDownTime, long startTime) {
        RxUtils.dispose(timerDisposable);
        if (countingDownTime == 0) {
            takeBackCountingDownTv.setVisibility(View.GONE);
        } else {
            countDownLeftTime = (int) (countingDownTime - (System.currentTimeMillis() / 1000 - startTime));

            if (countDownLeftTime <= 0) {
                onTimeToSubmit();
            } else {
                // The first tick fires immediately and already decrements, so with 260 left the
                // label first shows 259. When the count reaches 0, the label is hidden, the end
                // action runs and the timer stops.
                timerDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong -> {
                            countDownLeftTime -= 1;
                            if (countDownLeftTime == 0) {
                                takeBackCountingDownTv.setVisibility(View.GONE);
                                onTimeToSubmit();
                                timerDisposable.dispose();
                            } else {
                                // The teacher sees the remaining time inside a sentence resource;
                                // students see only the formatted time.
                                if (BaseUtilsKt.isTeacher(iRouter.getLiveRoom().getCurrentUser())) {
                                    takeBackCountingDownTv.setText(getView().getContext().getString(R.string.sbb_counting_down_sec_time,
                                            TimeUtilsKt.format24HoursTime(countDownLeftTime)));
                                } else {
                                    takeBackCountingDownTv.setText(TimeUtilsKt.format24HoursTime(countDownLeftTime));
                                }
                            }
                        });
            }
            takeBackCountingDownTv.setVisibility(View.VISIBLE);
        }
    }

    private void cancelCountDown() {
        RxUtils.dispose(timerDisposable);
    }

    //学生或者老师倒计时结束
    private void onTimeToSubmit() {
        isCloseByTeacher = true;
        // 老师发布截止
        if (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
            requestSnippetPublish(0);
        }
        // 学生提交
        if (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Student) {
            requestSnippetSubmit();
        }
    }


    /**
     * Called by SmallBlackboardView for each page it creates. The view's identity is
     * "<layer>_<windowId>", the same key eraseShapes uses. The toolbar's current paint settings
     * are copied in, because a new view has not seen earlier listener calls. Touch is turned off
     * in review mode. The view is registered with the dispatcher, and its page's shapes are
     * requested.
     */
    @Override
    public void instantiateWhiteboardView(WhiteboardView whiteboardView, String id, int width, int height) {
        whiteboardView.setShapeSendListener(this);
        whiteboardView.setIdentity(id + SBB_ID_INFIX + windowId, 0, 0);
        if (windowStatus == SmallBlackboardStatus.TEACHER_REVIEW) {
            whiteboardView.setTouchAble(false);
        }
        whiteboardView.setCustomShapeStrokeWidth(shapePaint.getCustomStrokeWidth());
        whiteboardView.setShapeStrokeWidth(shapePaint.getDoodleStrokeWidth());
        whiteboardView.setShapeColor(shapePaint.getShapeColor());
        whiteboardView.setPaintTextSize(shapePaint.getTextSize());
        whiteboardView.setCustomShapeType(shapePaint.getShapeType());
        whiteboardView.setPPTEditMode(shapePaint.getPPtEditMode());
        whiteboardView.setUserRole(liveRoom.getCurrentUser().getType());
        whiteboardView.setEnableEraseTeacherPaint(liveRoom.getPartnerConfig().enableEraseTeacherPaint);
        whiteboardView.setOnDoubleTapListener(new OnDoubleTapListener2() {
            @Override
            public void onDoubleTapOnShape(Shape shape) {
                // Double-tapping a text shape sends its text to the editor; the cast assumes the
                // tapped shape is a TextShape.
                iRouter.getSubjectByKey(EventKey.EditTextShape).onNext(((TextShape) shape).getText());
            }

            @Override
            public void onDoubleTapConfirmed() {
            }
        });

        shapeDispatcher.addWhiteboard(whiteboardView);
        shapeDispatcher.setWhiteboardWidthAndHeight(width, height);
        shapeVM.requestPageAllShape(windowId, 0, id, true);
    }

    @Override
    public void destroyWhiteboardView(WhiteboardView whiteboardView) {
        shapeDispatcher.removeWhiteboard(whiteboardView);
    }

    @Override
    public void onViewTap(View v, float x, float y) {
        if (iRouter != null) {
            iRouter.getSubjectByKey(EventKey.BgSingleTapConfirmed).onNext(true);
        }
    }

    /**
     * The layer is switched before anything else, because the tips, the send methods and the shape
     * request all read it. Page position indexes sbbAllList directly, which relies on the roster
     * and the page list sharing one order.
     */
    @Override
    public void onPageChange(int position, String layer) {
        LPLogger.e("yjm", "shape onPageChange position=" + position + ", layer=" + layer);
        this.layer = layer;
        updateCurrentReviewTips();
        updateFooterPageTips(position + 1);
        if (position < sbbAllList.size() && sbbAllList.get(position).sbbStatus == SbbStatusModel.SbbStatus.COMMIT) {
            sbbAllList.get(position).sbbStatus = SbbStatusModel.SbbStatus.READ;
            adapter.notifyDataSetChanged();
        }

        shapeVM.requestPageAllShape(windowId, 0, this.layer, true);
    }

    /**
     * Relays toolbar changes to the dispatcher, which applies them to every registered page.
     */
    @Override
    public void onShapeCustomStrokeWidthChange(float customStrokeWidth) {
        shapeDispatcher.setCustomShapeStrokeWidth(customStrokeWidth);
    }

    @Override
    public void onShapeDoodleStrokeWidthChange(float doodleStrokeWidth) {
        shapeDispatcher.setShapeStrokeWidth(doodleStrokeWidth);
    }

    @Override
    public void onShapeColorChange(int color) {
        shapeDispatcher.setPaintColor(color);
    }

    @Override
    public void onShapeTypeChange(LPConstants.ShapeType shapeType) {
        shapeDispatcher.setCustomShapeType(shapeType);
    }

    @Override
    public void onShapeEditModeChange(LPConstants.PPTEditMode pptEditMode) {
        shapeDispatcher.setPPTEditMode(pptEditMode);
    }

    @Override
    public void onShapeTextSizeChange(int textSize) {
        shapeDispatcher.setPaintTextSize(textSize);
    }

    /**
     * 确定文字后的回调
     *
     * @param oldText
     * @param newText
     */
    @Override
    public void onSendDrawTextConfirmed(String oldText, String newText) {
        shapeDispatcher.sendDrawTextConfirmed(oldText, newText);
    }

    public void invalidateTextBoundary() {
        shapeDispatcher.invalidateCurrentPage();
    }

    /**
     * Converts the shape to view-relative coordinates. The last argument is 0 for doodles and 1
     * for other shapes. The shape is always sent on page 0 of the current layer.
     */
    @Override
    public void sendShape(Shape shape, LPWhiteboardViewInfo lpWhiteboardViewInfo) {
        LPResRoomShapeSingleModel res = new LPResRoomShapeSingleModel();
        res.shape = LPShapeConverter.getModelFromShape(shape, lpWhiteboardViewInfo.viewWidth, lpWhiteboardViewInfo.viewHeight, lpWhiteboardViewInfo.offsetWidth, lpWhiteboardViewInfo.offsetHeight, shape instanceof DoodleShape ? 0 : 1);
        res.docId = windowId;
        res.page = 0;
        res.layer = layer;
        res.shape.dashType = lpWhiteboardViewInfo.dashType;
        shapeVM.requestShapeAdd(res, lpWhiteboardViewInfo.hasAppend, true);
    }

    /**
     * 对应shape消失协议
     */
    @Override
    public boolean eraseShape(Shape shape, String layerKey, int page) {
        LPResRoomShapeDelModel res = new LPResRoomShapeDelModel();
        res.docId = windowId;
        res.page = page;
        res.shapeId = shape.id;
        res.layer = layer;
        shapeVM.eraseShape(res, true);
        return true;
    }

    /**
     * Sends every moved or changed shape in one batch on the current layer; an empty or null list
     * sends nothing.
     */
    @Override
    public void shapeUpdate(List<Shape> shapeList, LPWhiteboardViewInfo lpWhiteboardViewInfo) {
        if (shapeList == null || shapeList.size() == 0) {
            return;
        }
        LPResRoomShapeMultipleModel shapeMultipleModel = new LPResRoomShapeMultipleModel();
        shapeMultipleModel.docId = windowId;
        shapeMultipleModel.layer = layer;
        List<LPShapeModel> shapeModelList = new ArrayList<>();

        for (Shape shape : shapeList) {
            LPShapeModel model = LPShapeConverter.getModelFromShape(shape, lpWhiteboardViewInfo.viewWidth, lpWhiteboardViewInfo.viewHeight, lpWhiteboardViewInfo.offsetWidth, lpWhiteboardViewInfo.offsetHeight, 1);
            shapeModelList.add(model);
        }
        shapeMultipleModel.shapeList = shapeModelList;
        shapeVM.requestShapeUpdate(shapeMultipleModel, true);
    }

    @Override
    public void laserShapeUpdate(Shape shape, LPWhiteboardViewInfo lpWhiteboardViewInfo) {
        if (shape == null) {
            return;
        }
        // Hover traces are dropped unless the partner config allows showing them before drawing.
        // When allowed, a trace is sent as a Doodle in the paint's colour. Only LaserShape
        // instances are actually sent.
        if (shape.isHoverTrace && !liveRoom.getPartnerConfig().livePainterShowTraceBeforeDraw) {
            return;
        }
        LPResRoomShapeSingleModel res = new LPResRoomShapeSingleModel();
        res.docId = windowId;
        res.layer = layer;
        res.shape = LPShapeConverter.getModelFromShape(shape, lpWhiteboardViewInfo.viewWidth, lpWhiteboardViewInfo.viewHeight, lpWhiteboardViewInfo.offsetWidth, lpWhiteboardViewInfo.offsetHeight, 1);
        if (shape.isHoverTrace && liveRoom.getPartnerConfig().livePainterShowTraceBeforeDraw) {
            res.shape.setShapeType(LPConstants.ShapeType.Doodle);
            res.shape.strokeStyle = LPShapeConverter.getColorHex(shape.getPaint().getColor());
        }
        if (shape instanceof LaserShape) {
            shapeVM.requestShapeLaserUpdate(res, true);
        }
    }

    /**
     * Sends one incremental piece of a stroke being drawn; index orders the pieces and isEnd marks
     * the last one.
     */
    @Override
    public void sendShapeAppend(Shape shape, LPWhiteboardViewInfo lpWhiteboardViewInfo, int index) {
        LPResRoomShapeSingleModel res = new LPResRoomShapeSingleModel();
        res.docId = windowId;
        res.layer = layer;
        res.shape = LPShapeConverter.getModelFromShape(shape, lpWhiteboardViewInfo.viewWidth, lpWhiteboardViewInfo.viewHeight, lpWhiteboardViewInfo.offsetWidth, lpWhiteboardViewInfo.offsetHeight, 0);
        res.shape.index = index;
        res.shape.isEnd = lpWhiteboardViewInfo.isEnd;
        shapeVM.requestShapeAppend(res, true);
    }

    /**
     * Splits a layer string into the window id and the page owner. "12_s_0_99" gives windowId
     * "s_0_99", originWindowId "12_s_0_99" and layer "12". "s_0_99" gives windowId and
     * originWindowId "s_0_99"; the text before the first "_" is "s", which is not numeric, so
     * layer becomes "0", and for a non-teacher that is replaced by the user's own number.
     */
    public void setCurrentLayer(String layer) {
        if (layer.startsWith(SBB_ID_PREFIX)) {
            windowId = this.originWindowId = layer;
        } else {
            int index = layer.indexOf(SBB_ID_PREFIX);
            if (index != -1) {
                windowId = layer.substring(index);
            } else {
                windowId = layer;
            }
            this.originWindowId = layer;
        }

        int hyphenIndex = layer.indexOf(SBB_ID_INFIX);
        if (hyphenIndex != -1) {
            String number = layer.substring(0, hyphenIndex);
            if (StringUtils.isNumeric(number)) {
                this.layer = number;
            } else {
                this.layer = NUM_ZERO;
            }
        }
        if (NUM_ZERO.equals(this.layer) && !BaseUtilsKt.isTeacher(iRouter.getLiveRoom().getCurrentUser()) && layer.startsWith(SBB_ID_PREFIX)) {
            this.layer = iRouter.getLiveRoom().getCurrentUser().getNumber();
        }
    }

    /**
     * 擦除图形
     */
    public void eraseShapes() {
        String id;
        // Teachers and assistants erase through the plain eraseShapes call. Other roles use it
        // only when enableEraseTeacherPaint is on; otherwise the filtered call excludes Teacher
        // and Assistant shapes. An empty returned id means nothing was erased, and no request is
        // sent.
        if (liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Teacher ||
                liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Assistant) {
            // 助教/老师可以擦掉所有图形
            id = shapeDispatcher.eraseShapes(layer + SBB_ID_INFIX + windowId, 0);
        } else {
            // 学生/巡课
            // 如果开启了擦除老师授权，则可以擦除老师画的图形
            // 否则不可以擦除老师图形
            if (liveRoom.getPartnerConfig().enableEraseTeacherPaint) {
                id = shapeDispatcher.eraseShapes(layer + SBB_ID_INFIX + windowId, 0);
            } else {
                id = shapeDispatcher.eraseFilterShapes(layer + SBB_ID_INFIX + windowId, 0, LPConstants.LPUserType.Teacher, LPConstants.LPUserType.Assistant);
            }
        }

        if (TextUtils.isEmpty(id)) {
            return;
        }
        LPResRoomShapeDelModel del = new LPResRoomShapeDelModel();
        del.docId = windowId;
        del.page = 0;
        del.shapeId = id;
        del.layer = layer;
        shapeVM.eraseShape(del, true);
    }

    /**
     * Sends a delete for layer "all" with an empty shape id, which erases shapes across every page
     * of this window, unlike clearAllShapeWithDialog, which targets only the current layer.
     */
    public void eraseAllShape() {
        LPResRoomShapeDelModel del = new LPResRoomShapeDelModel();
        del.docId = windowId;
        del.page = 0;
        del.layer = "all";
        del.shapeId = "";
        shapeVM.eraseShape(del, true);
    }

    public void setPPTEditMode(LPConstants.PPTEditMode pptEditMode) {
        shapeDispatcher.setPPTEditMode(pptEditMode);
    }

    /**
     * Shared builder for publish operations. windowId is generated here when still empty, so every
     * later message reuses the same id. Recipients are listed only for a partial (toAll false)
     * task.
     */
    private void requestSnippetPublish(int operate) {
        LPSnippetPublishModel model = new LPSnippetPublishModel();
        model.from = (LPUserModel) iRouter.getLiveRoom().getCurrentUser();
        model.operate = operate;
        if (TextUtils.isEmpty(windowId)) {
            windowId = SBB_ID_PREFIX + System.currentTimeMillis();
        }
        model.id = windowId;
        model.toAll = toAll;
        if (!toAll) {
            List<LPSnippetPublishModel.User> userList = new ArrayList<>();
            for (IUserModel userModel : selectUsers) {
                LPSnippetPublishModel.User user = new LPSnippetPublishModel.User(userModel.getUserId(), userModel.getNumber());
                userList.add(user);
            }
            model.toUserList = userList;
        }
        iRouter.getLiveRoom().getToolBoxVM().requestSnippetPublish(model);
    }

    private void requestSnippetSubmit() {
        LPSnippetSubmitModel model = new LPSnippetSubmitModel();
        model.from = (LPUserModel) iRouter.getLiveRoom().getCurrentUser();
        model.id = windowId;
        iRouter.getLiveRoom().getToolBoxVM().requestSnippetSubmit(model);
    }

    /**
     * Falls back to windowId and caches it, so the id used to filter events stays fixed once read.
     */
    @Override
    public String getId() {
        if (TextUtils.isEmpty(originWindowId)) {
            originWindowId = windowId;
        }
        return originWindowId;
    }

    /**
     * Returns the text before the first "_", e.g. "12" for "12_s_0_99", or an empty string when
     * there is none.
     */
    public static String getUserNumber(String layer) {
        int index = layer.indexOf(SBB_ID_INFIX);
        if (index != -1) {
            return layer.substring(0, index);
        } else {
            return "";
        }
    }

    /**
     * Releases the paint listener, the dispatcher and every subscription and timer before the base
     * teardown. Clearing the CompositeDisposable disposes everything it holds.
     */
    @Override
    public void onDestroy() {
        smallBlackboardView = null;
        if (shapePaint != null) {
            shapePaint.unregisterShapePaintListener(SmallBlackboardWindow.this);
        }
        if (shapeDispatcher != null) {
            shapeDispatcher.onDestroy();
        }
        if (liveRoom != null) {
            liveRoom = null;
        }
        disposables.clear();
        cancelCountDown();
        RxUtils.dispose(previewUpdateCountingDown);
        RxUtils.dispose(disposableOfPermission);
        super.onDestroy();
    }


    /**
     * Linear search of the roster by user number. The result is cast to LPUserModel, so the roster
     * must only hold that type.
     */
    private LPUserModel getUserByLayer(String layer) {
        if (sbbAllList.isEmpty()) {
            return null;
        }

        for (SbbStatusModel temp : sbbAllList) {
            if (temp.user.getNumber().equals(layer)) {
                return (LPUserModel) temp.user;
            }
        }
        return null;
    }

    public void setToAll(boolean toAll) {
        this.toAll = toAll;
    }

    /**
     * Two windows are equal when their layers match, and a window without a layer is never equal
     * to anything.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SmallBlackboardWindow)) {
            return false;
        }
        if (layer == null) {
            return false;
        }
        return layer.equals(((SmallBlackboardWindow) obj).layer);
    }

    /**
     * An empty name shows the generic title. Otherwise the user number is taken from before "_" in
     * docId for the group badge, so docId is expected in "number_windowId" form, and the name is
     * shown through getEncodePhoneNumber.
     */
    public void showWindowOwnerName(LPDocViewElementModel lpDocViewElementModel) {
        if (TextUtils.isEmpty(lpDocViewElementModel.name)) {
            sbbOwnerTv.setText(getString(R.string.small_blackboard));
            viewContainer.setVisibility(View.GONE);
        } else {
            int hyphenIndex = lpDocViewElementModel.docId.indexOf(SBB_ID_INFIX);
            String userNumber = lpDocViewElementModel.docId.substring(0, hyphenIndex);
            LPUserModel user = convertGroupUser(userNumber);
            if (user != null && user.groupId != 0 && user.groupItem != null) {
                viewContainer.setVisibility(View.VISIBLE);
                tvGroupNameSbb.setText(user.groupItem.name);
                circleColorViewSbb.setColor(Color.parseColor(user.groupItem.color));
            } else {
                viewContainer.setVisibility(View.GONE);
            }
            sbbOwnerTv.setText(getView().getContext().getString(R.string.sbb_owner_name, UtilsKt.getEncodePhoneNumber(lpDocViewElementModel.name)));
        }
    }

    /**
     * True only for a publish-to-all window whose nickname checkbox exists and is checked.
     */
    public boolean shouldShowOwnerName() {
        return isPublishToAll && showNickNameCheckbox != null && showNickNameCheckbox.isChecked();
    }

    /**
     * 带弹窗的全部清空事件
     */
    private void clearAllShapeWithDialog() {
        SmallBlackboardDialogUtil.showDialog(getView(), getString(R.string.sbb_clear_all_shape_tip), v1 -> {
            LPResRoomShapeDelModel del = new LPResRoomShapeDelModel();
            del.docId = windowId;
            del.layer = layer;
            shapeVM.eraseAllShape(del, true);
        });
    }

    /**
     * Once the task is collected, every participant counts as submitted. Before that, participants
     * are NORMAL and submitters are COMMIT. A user already in the roster is skipped by the list
     * overload, so their earlier status is kept.
     */
    private void addSbbUser(LPSnippetPullResModel model) {
        if (windowStatus == SmallBlackboardStatus.ALL_COMMITTED) {
            if (model.userParticipatedList != null) {
                List<SbbStatusModel> list = new ArrayList<>();
                for (IUserModel userModel : model.userParticipatedList) {
                    list.add(new SbbStatusModel(userModel, SbbStatusModel.SbbStatus.COMMIT));
                }
                sortSbbUser(list);
            }
        } else {
            if (model.userParticipatedList != null) {
                List<SbbStatusModel> list = new ArrayList<>();
                for (IUserModel userModel : model.userParticipatedList) {
                    list.add(new SbbStatusModel(userModel, SbbStatusModel.SbbStatus.NORMAL));
                }
                sortSbbUser(list);
            }
            if (model.userSubmittedList != null) {
                List<SbbStatusModel> list = new ArrayList<>();
                for (IUserModel userModel : model.userSubmittedList) {
                    list.add(new SbbStatusModel(userModel, SbbStatusModel.SbbStatus.COMMIT));
                }
                sortSbbUser(list);
            }
        }
    }

    // 添加iUserModel,isRefreshList 可能是修改了用户的在线状态，需要重新排序
    private void sortSbbUser(SbbStatusModel info, boolean isRefreshList) {
        SbbStatusModel statusModel = null;
        int onSeatIndex = sbbOnSeatUserList.indexOf(info);
        int downSeatIndex = sbbDownSeatUserList.indexOf(info);
        if (onSeatIndex >= 0) {
            statusModel = sbbOnSeatUserList.get(onSeatIndex);
            sbbOnSeatUserList.remove(info);
        }
        if (downSeatIndex >= 0) {
            statusModel = sbbDownSeatUserList.get(downSeatIndex);
            sbbDownSeatUserList.remove(downSeatIndex);
        }
        if (isRefreshList && statusModel != null) {
            // 只是刷新状态（修改user在线状态），需要使用原来sbbStatus状态新建
            info.sbbStatus = statusModel.sbbStatus;
        }
        if (isActiveUser(info.user)) {
            if (!sbbOnSeatUserList.contains(info)) {
                sbbOnSeatUserList.add(info);
            }
        } else {
            if (!sbbDownSeatUserList.contains(info)) {
                sbbDownSeatUserList.add(info);
            }
        }
        sortSbbUserInternal();
    }

    /**
     * Matches by user number against the room's active user list; a user with no match is treated
     * as down-seat.
     */
    private boolean isActiveUser(IUserModel user) {
        List<IUserModel> activeList = iRouter.getLiveRoom().getOnlineUserVM().getActiveUserList();
        for (IUserModel activeUser : activeList) {
            if (TextUtils.equals(activeUser.getNumber(), user.getNumber())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Batch add for pull responses. Entries already in the roster are skipped, and each new one
     * goes to the list that matches its activity. The roster is rebuilt once at the end.
     */
    private void sortSbbUser(List<SbbStatusModel> list) {
        for (SbbStatusModel statusModel : list) {
            if (sbbAllList.contains(statusModel)) {
                continue;
            }
            if (isActiveUser(statusModel.user)) {
                if (!sbbOnSeatUserList.contains(statusModel)) {
                    sbbOnSeatUserList.add(statusModel);
                }
            } else {
                if (!sbbDownSeatUserList.contains(statusModel)) {
                    sbbDownSeatUserList.add(statusModel);
                }
            }
        }
        sortSbbUserInternal();
    }

    /**
     * Rebuilds the roster and the page keys in one order: the teacher's "0" page if present, then
     * on-seat users, then down-seat users. For example, teacher plus on-seat [12] plus down-seat
     * [15] gives pages ["0", "12", "15"]. The board is then re-initialised and the footer tip
     * refreshed.
     */
    private void sortSbbUserInternal() {
        SbbStatusModel teacherStatusModel = null;
        if (!sbbAllList.isEmpty() && NUM_ZERO.equals(sbbAllList.get(0).user.getNumber())) {
            teacherStatusModel = sbbAllList.get(0);
        }
        sbbAllList.clear();
        if (teacherStatusModel != null) {
            sbbAllList.add(teacherStatusModel);
        }
        sbbAllList.addAll(sbbOnSeatUserList);
        sbbAllList.addAll(sbbDownSeatUserList);
        notifyList();
        layerList.clear();
        if (teacherStatusModel != null) {
            layerList.add(NUM_ZERO);
        }
        for (SbbStatusModel statusModel : sbbOnSeatUserList) {
            layerList.add(statusModel.user.getNumber());
        }
        for (SbbStatusModel statusModel : sbbDownSeatUserList) {
            layerList.add(statusModel.user.getNumber());
        }
        smallBlackboardView.initData(layerList);
        updateFooterPageTips(currentPage);
    }

    private void loadMore() {
        if (!BaseUtilsKt.isTeacher(iRouter.getLiveRoom().getCurrentUser())) {
            return;
        }
        // Teacher only. A pull is sent while the server reports more users, or when more than 5
        // seconds have passed since the last request. It asks for 10 users after the cursor and
        // lists the active users' numbers, excluding the current user.
        if (hasMore || (System.currentTimeMillis() - loadMoreTimeStamp) > 5000L) {
            LPSnippetPullReqModel model = new LPSnippetPullReqModel(windowId);
            model.count = 10;
            model.cursor = cursor;

            List<IUserModel> activeList = iRouter.getLiveRoom().getOnlineUserVM().getActiveUserList();
            List<String> activeUserList = new ArrayList<>();
            for (int i = 0; i < activeList.size(); i++) {
                IUserModel userModel = activeList.get(i);
                if (!iRouter.getLiveRoom().getCurrentUser().equals(userModel)) {
                    activeUserList.add(userModel.getNumber());
                }
            }
            model.activedUser = activeUserList.toArray(new String[0]);
            iRouter.getLiveRoom().getToolBoxVM().requestSnippetPullReq(model);
            isLoadMore = true;
            loadMoreTimeStamp = System.currentTimeMillis();
        }
    }

    /**
     * Finds the user in the online group list, attaches that group's item to the model and returns
     * it; null when the number is in no group.
     */
    private LPUserModel convertGroupUser(String number) {
        List<LPGroupItem> groupList = iRouter.getLiveRoom().getOnlineUserVM().getGroupList();
        for (LPGroupItem lpGroupItem : groupList) {
            for (LPUserModel user : lpGroupItem.userModelList) {
                if (number.equals(user.getNumber())) {
                    user.groupItem = lpGroupItem.groupItemModel;
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * Copies groupId and groupItem from the online group list onto the matching roster models. It
     * compares every roster entry with every grouped user and casts roster users to LPUserModel.
     */
    private void convertGroupUser(List<SbbStatusModel> list) {
        List<LPGroupItem> groupList = iRouter.getLiveRoom().getOnlineUserVM().getGroupList();
        List<LPUserModel> allUser = new ArrayList<>();
        for (LPGroupItem lpGroupItem : groupList) {
            for (LPUserModel user : lpGroupItem.userModelList) {
                user.groupItem = lpGroupItem.groupItemModel;
                allUser.add(user);
            }
        }
        for (SbbStatusModel sbbStatusModel : list) {
            for (LPUserModel user : allUser) {
                if (sbbStatusModel.user.getNumber().equals(user.getNumber())) {
                    LPUserModel sbbUser = (LPUserModel) sbbStatusModel.user;
                    sbbUser.groupId = user.groupId;
                    sbbUser.groupItem = user.groupItem;
                }
            }
        }
    }

    /**
     * Refreshes group data on both seat lists before redrawing, so badges follow group changes.
     */
    public void notifyList() {
        convertGroupUser(sbbOnSeatUserList);
        convertGroupUser(sbbDownSeatUserList);
        adapter.notifyDataSetChanged();
    }

    /**
     * 用LinearLayout作为列表标题。
     */
    @SuppressWarnings("deprecation")
    private void initExpandableListView() {
        convertGroupUser(sbbOnSeatUserList);
        convertGroupUser(sbbDownSeatUserList);
        adapter.setData(sbbOnSeatUserList, sbbDownSeatUserList);
        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        TextView tvTitle = new TextView(context);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTitle.setText(sbbAllList.isEmpty() ? iRouter.getLiveRoom().getCurrentUser().getName() : sbbAllList.get(0).user.getName());
        tvTitle.setGravity(Gravity.START);
        tvTitle.setMaxLines(1);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        int padding = UtilsKt.getDp(4);
        tvTitle.setPadding(padding, padding, padding, padding);
        tvTitle.setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_main_text_color));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        titleLayout.addView(tvTitle, params);
        titleLayout.setOnClickListener(v -> smallBlackboardView.goToPage(0));
        commitExpandableListView.addHeaderView(titleLayout);
        commitExpandableListView.setAdapter(adapter);
        commitExpandableListView.expandGroup(0);
    }

    /**
     * After each size change, the board's new size is given to the dispatcher and the page is
     * reloaded, so shapes are drawn at the new scale.
     */
    @Override
    public void maxInFull() {
        super.maxInFull();
        invalidateCurrentPage();
    }

    @Override
    public void resetInFull() {
        super.resetInFull();
        invalidateCurrentPage();
    }

    @Override
    public void maxInSync() {
        super.maxInSync();
        invalidateCurrentPage();
    }

    @Override
    public void resetInSync() {
        super.resetInSync();
        invalidateCurrentPage();
    }

    /**
     * Posted so that the new layout is measured before the sizes are read and the shapes are
     * requested again.
     */
    private void invalidateCurrentPage() {
        smallBlackboardView.getView().post(() -> {
            shapeDispatcher.setWhiteboardWidthAndHeight(smallBlackboardView.getView().getMeasuredWidth(), smallBlackboardView.getView().getMeasuredHeight());
            shapeVM.requestPageAllShape(windowId, 0, layer, true);
        });
    }

    /**
     * When more than one window is minimized, the owner title is swapped for the "multiple" label
     * and the original is kept in the view's tag; it does nothing if the label is already swapped.
     */
    public void minSbbOwner() {
        if (sbbOwnerTv.getText().toString().equals(getString(R.string.bjy_group_sbb_multi))) {
            return;
        }
        List<SmallBlackboardWindow> list = iRouter.getListByKey(EventKey.MinimizeWindows, SmallBlackboardWindow.class);
        if (list.size() > 1) {
            sbbOwnerTv.setTag(sbbOwnerTv.getText().toString());
            sbbOwnerTv.setText(getString(R.string.bjy_group_sbb_multi));
        }
    }

    /**
     * Restores the owner title saved by minSbbOwner, but only while the "multiple" label is still
     * shown.
     */
    public void resetMinSbbOwner() {
        Object tag = sbbOwnerTv.getTag();
        if (tag instanceof String && sbbOwnerTv.getText().toString().equals(getString(R.string.bjy_group_sbb_multi))) {
            sbbOwnerTv.setText((String) tag);
        }
    }

    /**
     * Adds this window to the shared minimized list. When it is not the only one, both this window
     * and the first minimized window switch to the "multiple" label.
     */
    @Override
    public void minInSync() {
        List<SmallBlackboardWindow> list = iRouter.getListByKey(EventKey.MinimizeWindows, SmallBlackboardWindow.class);
        list.add(this);
        iRouter.setObjectByKey(EventKey.MinimizeWindows, list);
        if (list.size() > 1) {
            sbbOwnerTv.setTag(sbbOwnerTv.getText().toString());
            sbbOwnerTv.setText(getString(R.string.bjy_group_sbb_multi));
            SmallBlackboardWindow first = list.get(0);
            first.minSbbOwner();
        }
        super.minInSync();
    }

    /**
     * Keeps the close button hidden after restoring a student who is still writing.
     */
    @Override
    public void resetMinInSync() {
        super.resetMinInSync();
        if (windowStatus == SmallBlackboardStatus.STUDENT_WRITING) {
            ivClose.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the minimized window's views and its max or full mode directly, without calling the
     * base resetMinInSync, and keeps close hidden while a student is writing.
     */
    public void resetMinInSyncWithoutEvent() {
        if (isMinInSync) {
            contentOuterContainer.setVisibility(View.VISIBLE);
            rlFooterContainer.setVisibility(View.VISIBLE);
            minIv.setVisibility(View.VISIBLE);
            ivScale.setVisibility(View.VISIBLE);
            ivClose.setVisibility(View.VISIBLE);
        }
        ivMaxSync.setImageDrawable(maxDrawable);
        if (isMaxInSync) {
            maxInSync();
            ivMaxSync.setImageDrawable(maxResetDrawable);
        } else if (isMaxInFull) {
            maxInFull();
            ivMaxSync.setImageDrawable(fullResetDrawable);
        }
        isMinInSync = false;
        if (windowStatus == SmallBlackboardStatus.STUDENT_WRITING) {
            ivClose.setVisibility(View.GONE);
        }
    }

    /**
     * Small-blackboard windows may always be brought to the foreground.
     */
    @Override
    protected boolean canBringToForeground() {
        return true;
    }

}

package com.baijiayun.groupclassui.study;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.container.StudyRoomContainer;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.global.RouterImpl;
import com.baijiayun.groupclassui.global.RouterListener;
import com.baijiayun.groupclassui.window.IRoomStatusListener;
import com.baijiayun.groupclassui.window.multiupload.PreviewImgWindow;
import com.baijiayun.groupclassui.window.study.DisplayStudyQuestion;
import com.baijiayun.groupclassui.window.study.QuestionRecordWindow;
import com.baijiayun.groupclassui.window.study.QuickQuestionState;
import com.baijiayun.groupclassui.window.study.QuickQuestionWindow;
import com.baijiayun.groupclassui.window.studyreport.StudyReportDialogFragment;
import com.baijiayun.groupclassui.window.studyreport.StudyReportDialogPresenter;
import com.baijiayun.livebase.context.LPError;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.baijiayun.livecore.models.LPRedPacketModel;

import java.util.ArrayList;
import java.util.List;

/**
 * GroupClassActivity's part for the study room: enters with a join code through LiveSDK, wraps the
 * room in a RouterImpl, puts the StudyRoomContainer above the sync container in a ConstraintLayout,
 * and opens and closes the quick question, question record and picture preview windows and the
 * study report dialog on the router's events as GroupClassActivity does.
 */
public class StudyHostActivity extends AppCompatActivity implements RouterListener {
    IRouter router;
    StudyRoomContainer studyRoomContainer;
    FrameLayout popupWindowContainer;
    QuickQuestionWindow quickQuestionWindow;
    QuestionRecordWindow questionRecordWindow;
    PreviewImgWindow previewImgWindow;
    StudyReportDialogFragment studyReportDialogFragment;
    private ConstraintLayout root;
    private final List<IRoomStatusListener> statusListeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(com.quavetor.R.style.AppTheme);
        super.onCreate(savedInstanceState);
        root = new ConstraintLayout(this);
        setContentView(root);
    }

    void enter(String joinCode, String name) {
        LiveRoom room = LiveSDK.enterRoom(this, new LPJoinCodeEnterRoomModel(joinCode, name), new LPLaunchListener() {
            @Override
            public void onLaunchSteps(int step, int totalStep) {
            }

            @Override
            public void onLaunchError(LPError lpError) {
            }

            @Override
            public void onLaunchSuccess(LiveRoom liveRoom) {
                initView();
                for (IRoomStatusListener listener : new ArrayList<>(statusListeners)) listener.onRoomStatusChange(true);
            }
        });
        router = new RouterImpl(room);
    }

    private void initView() {
        View sync = new View(this);
        sync.setId(R.id.activity_group_class_sync_container);
        ConstraintLayout.LayoutParams syncParams = new ConstraintLayout.LayoutParams(0, 300);
        syncParams.bottomToBottom = syncParams.startToStart = syncParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        root.addView(sync, syncParams);
        studyRoomContainer = new StudyRoomContainer(this);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
        params.topToTop = params.startToStart = params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToTop = R.id.activity_group_class_sync_container;
        root.addView(studyRoomContainer, params);
        popupWindowContainer = new FrameLayout(this);
        root.addView(popupWindowContainer, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
        studyRoomContainer.initVideo();
        studyRoomContainer.switchStudyRoomMode(router.getLiveRoom().getStudyRoomVM().getStudyRoomMode());
        router.getLiveRoom().getStudyRoomVM().getObservableOfStudyRoomSwitch().subscribe(studyRoomContainer::switchStudyRoomMode);

        router.getSubjectByKey(EventKey.DisplayStudyQuestion).ofType(DisplayStudyQuestion.class).subscribe(display -> {
            popupWindowContainer.removeAllViews();
            switch (display) {
                case Quick_Question_Open:
                    if (quickQuestionWindow == null) quickQuestionWindow = new QuickQuestionWindow(this);
                    quickQuestionWindow.setShowing(true);
                    popupWindowContainer.addView(quickQuestionWindow.getView());
                    break;
                case Quick_Question_Close:
                    if (quickQuestionWindow != null) {
                        quickQuestionWindow.setShowing(false);
                        if (quickQuestionWindow.getQuestionState() == QuickQuestionState.Replyed) quickQuestionWindow.refreshQuestionState();
                    }
                    break;
                case Question_Record_Open:
                    if (questionRecordWindow == null) questionRecordWindow = new QuestionRecordWindow(this);
                    popupWindowContainer.addView(questionRecordWindow.getView());
                    break;
                default:
                    break;
            }
        });
        router.getSubjectByKey(EventKey.DisplayImgPreview).ofType(String.class).subscribe(imgPath -> {
            if (TextUtils.isEmpty(imgPath)) {
                popupWindowContainer.removeView(previewImgWindow.getView());
            } else {
                if (previewImgWindow == null) previewImgWindow = new PreviewImgWindow(this, imgPath);
                else previewImgWindow.setImgPath(imgPath);
                popupWindowContainer.addView(previewImgWindow.getView());
            }
        });
        router.getSubjectByKey(EventKey.DismissStudyReportDialog).subscribe(o -> studyReportDialogFragment.dismissAllowingStateLoss());
    }

    void showStudyReport() {
        studyReportDialogFragment = new StudyReportDialogFragment();
        StudyReportDialogPresenter presenter = new StudyReportDialogPresenter(studyReportDialogFragment, this);
        presenter.setRouter(router);
        studyReportDialogFragment.setPresenter(presenter);
        studyReportDialogFragment.show(getSupportFragmentManager(), StudyReportDialogFragment.class.getName());
    }

    @Override
    public IRouter getRouter() {
        return router;
    }

    @Override
    public LiveRoom getLiveRoom() {
        return router.getLiveRoom();
    }

    @Override
    public void addRoomStatusListener(IRoomStatusListener roomStatusListener) {
        statusListeners.add(roomStatusListener);
        if (router.getLiveRoom().getServer() != null) roomStatusListener.onRoomStatusChange(true);
    }

    @Override
    public void removeRoomStatusListener(IRoomStatusListener roomStatusListener) {
        statusListeners.remove(roomStatusListener);
    }

    @Override
    public boolean isTvModel() {
        return false;
    }

    @Override
    public void inviteToSpeak(LPUserModel userModel) {
    }

    @Override
    public void switchRedPacketUI(boolean isShow, LPRedPacketModel lpRedPacketModel) {
    }

    @Override
    public void onDismissRedPacketPublish() {
    }

    @Override
    public void onRepublishRedPacket() {
    }

    @Override
    public void onDismissAnnouncement() {
    }

    @Override
    public void onDismissQAInteractive() {
    }

    @Override
    public void onDismissAdminTimer() {
    }

    @Override
    public void transferToCourseware(String path) {
    }

    @Override
    public void onDismissSetting() {
    }

    @Override
    public void onDismissRollCall(boolean isRollCallSign) {
    }

    @Override
    public void onDismissAnswerer() {
    }
}

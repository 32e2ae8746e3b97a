/*
 * The left menu's view and presenter: the presenter follows the room (media, recording, raised
 * hands, which panels are open) and tells the view what to show; the view's buttons ask the
 * presenter to open panels, raise a hand, switch the recording or leave.
 */
package com.baijiayun.groupclassui.window.bottommenu;

import com.baijiayun.groupclassui.base.BaseGroupPresenter;
import com.baijiayun.livebase.base.BaseView;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livecore.models.LPCloudRecordModel;

public interface BottomMenuContract {

    interface View extends BaseView<Presenter> {
        void showStudentView();

        void showTeacherView();

        void showAssistantView();

        void showRecordingStatus(LPCloudRecordModel.LPRecordValueModel lpRecordValueModel);

        void showBonusPointsAdd(Integer bonusPoints);

        void showForbidHandsUpStatus(boolean isForbidHands);

        void showUserListWindowShowingStatus(boolean isShowing);

        void showChatWindowShowingStatus(boolean isShowing);

        void showFloatChatWindowShowingStatus(boolean isShowing);

        void showGalleryModel(boolean model);

        void showStudyGalleryModel(LPConstants.StudyRoomMode model);

        void showChatWindowRedPoint(boolean show);

        void showShortTermClassAlreadyHasPlayback();

        void showCloudRecordHint();

        void showCloudRecordRestartDialog();

        void showMicStatus(boolean isOff);

        void showCameraStatus(boolean isOff);

        void showUserListStatus(boolean show);

        void showSpeakApplyCountDown(int currentSecond, int totalSecond);

        void showSpeakApplyNormal();

        void showSpeakApplyDisable();

        void showHandsUpRemind(int countDown, String totalCount);

        void hideHandsUpCount();

        void showCloudRecordButton(boolean isShowCloudRecord);

        void showMuteAllStateChange(boolean roomMuteAll);
    }

    interface Presenter extends BaseGroupPresenter {
        void changeRecordStatus();

        void speakApply();

        void navigateToUserList();

        void navigateToChat();

        void navigateToHomework();

        void navigateToEyeCare(boolean enable);

        void exit();

        /** Whether the user may start the cloud recording now (an admin, recording shown and not running). */
        boolean showCloudRecord();

        void continueCloudRecord();

        void startNewCloudRecord();
    }
}

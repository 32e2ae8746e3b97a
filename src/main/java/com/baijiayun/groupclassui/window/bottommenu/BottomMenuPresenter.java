/*
 * Drives the left menu from the room: microphone and camera state from the recorder, the cloud
 * recording, the raised-hand countdown of a student and the raised hands an admin is told of, and
 * which panels (chat, user list, float chat) are open and whether unread messages wait. The
 * buttons' actions publish the router events that open those panels, or call the room.
 */
package com.baijiayun.groupclassui.window.bottommenu;

import android.content.Context;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.user.UserStatus;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * The window hands this presenter the router through setRouter before calling subscribe, and
 * room() reads the router, so setRouter must come first.
 */
public class BottomMenuPresenter implements BottomMenuContract.Presenter {
    /** Seconds a raised hand waits for the teacher's answer. */
    private static final int SPEAK_APPLY_SECONDS = 30;
    /**
     * Set to null by destroy; stopSpeakApplyCountDown and showCloudRecord check for that.
     */
    private BottomMenuContract.View view;
    private final Context context;
    private IRouter router;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Held apart from disposables, so it is only live while a raised hand waits; speakApply reads
     * its disposed state to ignore repeated taps.
     */
    private Disposable speakApplyCountDown;
    /**
     * These mirror the last values seen on the router, so the navigate methods can toggle the
     * panels.
     */
    private boolean isChatShowing, isUserListShowing;
    /**
     * Replaced by the room's real status in subscribe.
     */
    private CloudRecordStatus recordStatus = CloudRecordStatus.Stopped;

    public BottomMenuPresenter(BottomMenuContract.View view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void setRouter(IRouter iRouter) {
        router = iRouter;
    }

    private LiveRoom room() {
        return router.getLiveRoom();
    }

    @Override
    public void subscribe() {
        LiveRoom room = room();
        // The view takes an "is off" flag, so the recorder's attached state is negated here and in
        // the two streams below.
        view.showMicStatus(!room.getRecorder().isAudioAttached());
        view.showCameraStatus(!room.getRecorder().isVideoAttached());
        disposables.add(room.getRecorder().getObservableOfMicOn().observeOn(AndroidSchedulers.mainThread())
                .subscribe(on -> view.showMicStatus(!on)));
        disposables.add(room.getRecorder().getObservableOfCameraOn().observeOn(AndroidSchedulers.mainThread())
                .subscribe(on -> view.showCameraStatus(!on)));

        // The router's subjects are BehaviorSubjects, so this gets the current value at once;
        // ofType drops any value that is not a Boolean.
        disposables.add(router.getSubjectByKey(EventKey.DisplayChat).ofType(Boolean.class).subscribe(showing -> {
            isChatShowing = showing;
            view.showChatWindowShowingStatus(showing);
        }));
        disposables.add(router.getSubjectByKey(EventKey.DisplayFloatChat).ofType(Boolean.class)
                .subscribe(showing -> view.showFloatChatWindowShowingStatus(showing)));
        disposables.add(router.getSubjectByKey(EventKey.NewMsgCount).ofType(Integer.class)
                .subscribe(count -> view.showChatWindowRedPoint(count > 0)));
        disposables.add(router.getSubjectByKey(EventKey.DisplayUserList).ofType(UserStatus.class).subscribe(status -> {
            // Both the user list and the hands-up list count as open; any other status counts as
            // closed. An open list shows the raised hands itself, so the badge is hidden.
            isUserListShowing = status == UserStatus.UserList || status == UserStatus.HandsupList;
            view.showUserListWindowShowingStatus(isUserListShowing);
            if (isUserListShowing) view.hideHandsUpCount();
        }));

        // Converted by enum name, so the room's status names must exist in CloudRecordStatus, or
        // valueOf throws IllegalArgumentException.
        recordStatus = CloudRecordStatus.valueOf(room.getCloudRecordStatus().name());
        view.showCloudRecordButton(room.isTeacherOrAssistant() && !room.getPartnerConfig().disableRecordStatus());
        disposables.add(room.getObservableOfCloudRecordStatus().observeOn(AndroidSchedulers.mainThread()).subscribe(model -> {
            recordStatus = CloudRecordStatus.getCloudRecordStatus(model);
            view.showRecordingStatus(model);
        }));
        disposables.add(room.getObservableOfClassStart().observeOn(AndroidSchedulers.mainThread()).subscribe(i -> {
            // The hint is only shown when showCloudRecord holds: an admin, recording not disabled
            // and not already recording.
            if (showCloudRecord()) view.showCloudRecordHint();
        }));
        disposables.add(room.getObservableOfClassEnd().observeOn(AndroidSchedulers.mainThread()).subscribe(i -> stopSpeakApplyCountDown()));

        if (room.isTeacherOrAssistant()) {
            view.showForbidHandsUpStatus(true);
            // Each new request reads the whole apply list again. For example, with three waiting
            // the view gets 3 and "3". No reminder is shown while the user list is open.
            disposables.add(room.getSpeakQueueVM().getObservableOfSpeakApply().observeOn(AndroidSchedulers.mainThread()).subscribe(user -> {
                int count = room.getSpeakQueueVM().getApplyList().size();
                if (!isUserListShowing) view.showHandsUpRemind(count, String.valueOf(count));
            }));
        } else {
            // Answers are broadcast for every user, so only the current user's answer ends the
            // countdown.
            disposables.add(room.getSpeakQueueVM().getObservableOfSpeakApplyResResult()
                    .filter(result -> result.userId.equals(room.getCurrentUser().getUserId()))
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(result -> stopSpeakApplyCountDown()));
        }
    }

    @Override
    public void speakApply() {
        if (speakApplyCountDown != null && !speakApplyCountDown.isDisposed()) return;
        // If the request is refused, the reminder explains why: hands are forbidden once class has
        // started, otherwise class has not begun.
        if (!room().getSpeakQueueVM().requestSpeakApply()) {
            router.getSubjectByKey(EventKey.ReminderMessage).onNext(context.getString(room().isClassStarted()
                    ? R.string.bjysc_speak_apply_forbidden : R.string.base_class_not_start_tips));
            return;
        }
        view.showSpeakApplyCountDown(0, SPEAK_APPLY_SECONDS);
        // interval emits 0 to 29 at one-second steps, shown as 1 to 30. After 10 s the view gets
        // (10, 30). When take completes at 30 s, or on error, the button returns to normal.
        speakApplyCountDown = Observable.interval(1, TimeUnit.SECONDS).take(SPEAK_APPLY_SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(second -> view.showSpeakApplyCountDown(second.intValue() + 1, SPEAK_APPLY_SECONDS),
                        e -> stopSpeakApplyCountDown(), this::stopSpeakApplyCountDown);
    }

    /**
     * Reached on completion, error, class end, or the teacher's answer to this user.
     */
    private void stopSpeakApplyCountDown() {
        if (speakApplyCountDown != null) speakApplyCountDown.dispose();
        if (view != null) view.showSpeakApplyNormal();
    }

    @Override
    public void changeRecordStatus() {
        // A paused recording is not resumed directly: the dialog lets the user choose
        // continueCloudRecord or startNewCloudRecord.
        if (recordStatus == CloudRecordStatus.Recording) {
            room().requestCloudRecord(LPConstants.CloudRecordStatus.Paused);
        } else if (recordStatus == CloudRecordStatus.Paused) {
            view.showCloudRecordRestartDialog();
        } else {
            room().requestCloudRecord(LPConstants.CloudRecordStatus.Recording);
        }
    }

    @Override
    public boolean showCloudRecord() {
        // view is checked first, so after destroy, when router is also null, room() is never
        // reached.
        return view != null && room().isTeacherOrAssistant() && !room().getPartnerConfig().disableRecordStatus()
                && recordStatus != CloudRecordStatus.Recording;
    }

    @Override
    public void continueCloudRecord() {
        room().requestCloudRecord(LPConstants.CloudRecordStatus.Recording);
    }

    /** Drops the paused recording and starts a new one. */
    @Override
    public void startNewCloudRecord() {
        // Stopping before recording makes the room begin a new recording instead of resuming the
        // paused one.
        room().requestCloudRecord(LPConstants.CloudRecordStatus.Stopped);
        room().requestCloudRecord(LPConstants.CloudRecordStatus.Recording);
    }

    @Override
    public void navigateToUserList() {
        // Opening always shows the plain user list, never the hands-up list.
        router.getSubjectByKey(EventKey.DisplayUserList).onNext(isUserListShowing ? UserStatus.Close : UserStatus.UserList);
    }

    @Override
    public void navigateToChat() {
        router.getSubjectByKey(EventKey.DisplayChat).onNext(!isChatShowing);
    }

    /** Homework is handed in and looked at in the courseware window. */
    @Override
    public void navigateToHomework() {
        router.getSubjectByKey(EventKey.CoursewareManageEnable).onNext(true);
    }

    @Override
    public void navigateToEyeCare(boolean enable) {
        router.getSubjectByKey(EventKey.DisplayEyeCare).onNext(enable);
    }

    @Override
    public void exit() {
        router.getSubjectByKey(EventKey.CloseDialog).onNext(true);
    }

    @Override
    public void unSubscribe() {
        // clear rather than dispose keeps the composite usable, because the window subscribes
        // again when the room becomes active.
        disposables.clear();
        // The countdown is not in the composite, so it is ended separately. The view is not reset
        // to normal here.
        if (speakApplyCountDown != null) speakApplyCountDown.dispose();
    }

    @Override
    public void destroy() {
        unSubscribe();
        // After destroy the router is null, so subscribe and the actions that call room() must not
        // run again.
        view = null;
        router = null;
    }
}

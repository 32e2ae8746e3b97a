/*
 * Builds the classroom's left-side menu, a column of buttons for mic, camera, speaker volume,
 * chat, user list, courseware, homework, eye care, cloud recording, raising a hand, the toolbox,
 * exit and a handwriting board. The constructor inflates the layout and shows or hides buttons by
 * the current user's role, then wires plain click handlers and the handwriting-board callbacks. A
 * BottomMenuPresenter is created inside the window; the presenter calls the show methods below to
 * update icons, popups and hints. The throttled click streams and the BLE dialog subscription are
 * attached only after onRoomStatusChange reports the room as ready.
 */
package com.baijiayun.groupclassui.window.bottommenu;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.baijiayun.bjyutils.drawable.DrawableBuilder;
import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.bjyutils.screen.DisplayUtils;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.dialog.HandsUpRemindPopupWindow;
import com.baijiayun.groupclassui.global.EventCode;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.user.UserStatus;
import com.baijiayun.groupclassui.widget.ToggleSpeakerVolumeView;
import com.baijiayun.groupclassui.window.InteractiveBaseWindow;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.utils.ThemeDataUtil;
import com.baijiayun.livebase.widgets.dialog.CommonDialog;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPCloudRecordModel;
import com.baijiayun.liveuibase.toolbox.zxyb.WritingBoardWrapper;
import com.baijiayun.liveuibase.utils.BaseUtilsKt;
import com.baijiayun.liveuibase.utils.ShadowUtil;
import com.baijiayun.liveuibase.utils.ToastUtil;
import com.baijiayun.liveuibase.widgets.common.DotProgressView;
import com.baijiayun.liveuibase.widgets.common.ProgressCircleView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zxyb.zxybbaselib.ble.entity.BleDevice;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * 互动课堂左侧菜单窗口
 */

public class LeftMenuWindow extends InteractiveBaseWindow implements BottomMenuContract.View {

    /**
     * Created in initView rather than injected; setPresenter ignores its argument, so this field
     * is the only presenter the window uses.
     */
    private BottomMenuContract.Presenter presenter;
    private Context context;

    /**
     * Mirrors the chat dialog state so showChatWindowRedPoint can suppress the unread dot while
     * chat is already open.
     */
    private boolean isChatDialogShowing = false;

    private ImageView ivMic;
    private ImageView ivCamera;

    /**
     * Stays true until the first recording-on status arrives; while true, showRecordingStatus
     * shows no toast.
     */
    private boolean isFirstCallRecordStatus = true;
    private HandsUpRemindPopupWindow handsUpRemindPopupWindow;

    /**
     * Local copy of the eye-care toggle, seeded from the DisplayEyeCare subject value in initView
     * and flipped on each click.
     */
    private boolean eyeCareIsEnable = false;

    private WritingBoardWrapper writingboardWrapper;

    /**
     * Set by showFloatChatWindowShowingStatus; a showing float chat also hides the unread dot.
     */
    private boolean isFloatChatWindowShowing;

    /**
     * Only built, given a listener and torn down in onDestroy; the listener shows or hides the
     * bottom container around an animation.
     */
    private AnimatorSet animatorSet;

    /**
     * Order matters: the layout must exist before the listener grabs ll_bottom_container, and
     * initView must run before initDrawable styles ll_bottom.
     */
    public LeftMenuWindow(Context appContext) {
        super(appContext);
        context = appContext;
        animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimationSetListener($.id(R.id.ll_bottom_container).view()));
        // Wrap-content size with START|TOP gravity pins the menu to the top-left corner when the
        // parent is a FrameLayout.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        view.setLayoutParams(layoutParams);
        initView();
        initDrawable();
    }

    /**
     * Called from onRoomStatusChange only after setBasePresenter, because the click handlers below
     * call presenter methods.
     */
    private void subscribe() {
        // Only true values pass the filter, so publishing false on DisPlayBleDialog never opens
        // the BLE dialog.
        compositeDisposable.add(iRouter.getSubjectByKey(EventKey.DisPlayBleDialog).ofType(Boolean.class).filter(aBoolean -> aBoolean).observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    if (writingboardWrapper != null) {
                        writingboardWrapper.showBleDialogWithPermission();
                    }
                }));
        // 云端录制
        compositeDisposable.add($.id(R.id.iv_record).clicks().throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aVoid -> presenter.changeRecordStatus()));
        // throttleFirst passes the first tap and drops any further taps within 500 ms, so a double
        // tap sends one speak request.
        compositeDisposable.add($.id(R.id.fl_speak_wrapper).clicks().throttleFirst(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aVoid -> presenter.speakApply()));
        // Mic taps toggle rather than set: the published value is the opposite of whether audio is
        // attached right now.
        compositeDisposable.add($.id(R.id.iv_mic).clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(touchEvent -> {
            // A user who is not an active (on-stage) user gets a reminder instead; the text says
            // either "not on stage" or "class not started", depending on isClassStarted.
            if (!iRouter.getLiveRoom().getOnlineUserVM().isActiveUser(iRouter.getLiveRoom().getCurrentUser())) {
                iRouter.getSubjectByKey(EventKey.ReminderMessage).onNext(getString(iRouter
                        .getLiveRoom().isClassStarted() ? R.string.bjysc_microphone_not_up_seat : R.string.bjysc_microphone_class_not_not_start));
                return;
            }
            iRouter.getPublishSubjectByKey(EventCode.AttachAudio).onNext(!iRouter.getLiveRoom().getRecorder().isAudioAttached());
        }));

        // Same gate and toggle as the mic handler, applied to video via EventCode.AttachVideo.
        compositeDisposable.add($.id(R.id.iv_camera).clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(touchEvent -> {
            if (!iRouter.getLiveRoom().getOnlineUserVM().isActiveUser(iRouter.getLiveRoom().getCurrentUser())) {
                iRouter.getSubjectByKey(EventKey.ReminderMessage).onNext(getString(iRouter
                        .getLiveRoom().isClassStarted() ? R.string.bjysc_camera_not_up_seat : R.string.bjysc_camera_class_not_start));
                return;
            }
            iRouter.getPublishSubjectByKey(EventCode.AttachVideo).onNext(!iRouter.getLiveRoom().getRecorder().isVideoAttached());
        }));
    }

    /**
     * Runs from the constructor, so it sees the live room state as it is when the window is built.
     */
    private void initView() {
        presenter = new BottomMenuPresenter(this, context);

        // The three role checks are independent; a user type other than Student, Teacher or
        // Assistant keeps the layout defaults.
        if (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Student) {
            showStudentView();
        }

        if (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
            showTeacherView();
        }
        if (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Assistant) {
            showAssistantView();
        }
        // When the room uses the fixed 1v1 chat panel, the chat button is removed entirely.
        $.id(R.id.chat_container).visibility(iRouter.getLiveRoom().enableFixChatPanel1v1() ? View.GONE : View.VISIBLE);
        if (iRouter.getLiveRoom().getZXYBVM().enableUseHandWritingBoard()) {
            // For BLE boards the button only appears once a device has been seen before; other
            // connection types show it whenever the board is enabled. A successful connection
            // later also reveals it.
            if (iRouter.getLiveRoom().getZXYBVM().getConnectType() != LPConstants.ZXYBConnectType.TYPE_BLE || !iRouter.getLiveRoom().getZXYBVM().getRecentBleDevices().isEmpty()) {
                $.id(R.id.window_bottom_writingboard_container).visible();
            }
        }

        // The cast assumes the window was built with an activity context that is an
        // AppCompatActivity.
        writingboardWrapper = new WritingBoardWrapper((AppCompatActivity) context, iRouter.getLiveRoom(), (ImageView) $.id(R.id.window_bottom_writingboard).view());
        // Maps each connection state (BLE or USB, connected, disconnected or sleeping) to this
        // module's own icons.
        WritingBoardWrapper.Config config = new WritingBoardWrapper.Config();
        config.setBleConnectResId(R.drawable.bjy_group_ic_ble_connected);
        config.setBleDisconnectResId(R.drawable.bjy_group_ic_ble_disconnected);
        config.setBleSleepResId(R.drawable.bjy_group_ic_ble_sleep);
        config.setUsbConnectResId(R.drawable.bjy_group_ic_usb_connected);
        config.setUsbDisconnectResId(R.drawable.bjy_group_ic_usb_disconnected);
        config.setUsbSleepResId(R.drawable.bjy_group_ic_usb_sleep);
        writingboardWrapper.setConfig(config);

        // The dot progress view acts as a busy indicator, shown from scan start until scan stop.
        writingboardWrapper.setDeviceScanCallback(new WritingBoardWrapper.DeviceScanCallback() {
            @Override
            public void onScanDevice(BleDevice bleDevice) {

            }

            @Override
            public void onStartScan() {
                $.id(R.id.window_bottom_writingboard_progress).visible();
                ((DotProgressView) $.id(R.id.window_bottom_writingboard_progress).view()).invalidate();
            }

            @Override
            public void onStopScan() {
                $.id(R.id.window_bottom_writingboard_progress).gone();
            }
        });

        // CONNECTING shows the dots and every other status hides them; SUCCESS additionally forces
        // the board button visible.
        writingboardWrapper.setConnectStateCallback(connectStatus -> {
            if (connectStatus == LPConstants.ZXYBConnectStatus.CONNECT_STATUS_SUCCESS) {
                $.id(R.id.window_bottom_writingboard_container).visible();
            }
            if (connectStatus == LPConstants.ZXYBConnectStatus.CONNECT_STATUS_CONNECTING) {
                $.id(R.id.window_bottom_writingboard_progress).visible();
                ((DotProgressView) $.id(R.id.window_bottom_writingboard_progress).view()).invalidate();
            } else {
                $.id(R.id.window_bottom_writingboard_progress).gone();
            }
        });

        // Kept in fields so showMicStatus and showCameraStatus can update them without another
        // lookup.
        ivMic = (ImageView) $.id(R.id.iv_mic).view();
        ivCamera = (ImageView) $.id(R.id.iv_camera).view();

        // Selected means on, matching showMicStatus and showCameraStatus, which set selected to
        // !isOff.
        ivMic.setSelected(true);
        ivCamera.setSelected(true);
        // Assistants start with audio and video detached; other roles attach them only if class
        // has already started, otherwise nothing is attached here.
        if (LPConstants.LPUserType.Assistant == iRouter.getLiveRoom().getCurrentUser().getType())
            iRouter.getLiveRoom().getRecorder().detachAVideo();
        else if (iRouter.getLiveRoom().isClassStarted())
            iRouter.getLiveRoom().getRecorder().attachAVideo();

        //用户列表
        $.id(R.id.iv_userlist).clicked(v -> {
            VdsAgent.lambdaOnClick(v);
            presenter.navigateToUserList();
        });

        //聊天
        $.id(R.id.iv_chat).clicked(v -> {
            // Opening chat clears the unread dot at once, before the presenter reacts.
            VdsAgent.lambdaOnClick(v);
            $.id(R.id.red_point_iv).invisible();
            presenter.navigateToChat();
        });
        //课件管理
        $.id(R.id.iv_courseware).clicked(v -> {
            VdsAgent.lambdaOnClick(v);
            // Courseware management is opened through the router subject, not the presenter.
            iRouter.getSubjectByKey(EventKey.CoursewareManageEnable).onNext(true);
        });

        //作业
        $.id(R.id.iv_homework).clicked(v -> {
            VdsAgent.lambdaOnClick(v);
            presenter.navigateToHomework();
        });

        //护眼
        eyeCareIsEnable = (boolean) iRouter.getSubjectValueByKey(EventKey.DisplayEyeCare, Boolean.class);
        ((ImageView) $.id(R.id.ct_eye_care).view()).setImageDrawable(ContextCompat.getDrawable(view.getContext(), eyeCareIsEnable ? R.drawable.icon_group_eye_care_checked : R.drawable.icon_group_eye_care_normal));

        $.id(R.id.ct_eye_care).clicked(v -> {
            VdsAgent.lambdaOnClick(v);
            // The presenter receives the new state before the field flips, then the icon is
            // redrawn from the flipped value, so field and icon stay in sync.
            presenter.navigateToEyeCare(!eyeCareIsEnable);
            eyeCareIsEnable = !eyeCareIsEnable;
            ((ImageView) $.id(R.id.ct_eye_care).view()).setImageDrawable(ContextCompat.getDrawable(view.getContext(), eyeCareIsEnable ? R.drawable.icon_group_eye_care_checked : R.drawable.icon_group_eye_care_normal));
        });

        $.id(R.id.container_status_bar_close).clicked(v -> {
            VdsAgent.lambdaOnClick(v);
            // Exit is left entirely to the presenter.
            presenter.exit();
        });

        $.id(R.id.iv_speaker).clicked(v -> {
            VdsAgent.lambdaOnClick(v);
            // A fresh volume view and popup are built on every tap; the listener redraws the
            // speaker icon as the volume changes.
            ToggleSpeakerVolumeView toggleSpeakerView = new ToggleSpeakerVolumeView(getView().getContext());
            toggleSpeakerView.setListener(this::showSpeakerIcon);
            // The menu's own width serves as the horizontal offset, pushing the popup out past the
            // menu's right edge.
            int offset = getView().getContext().getResources().getDimensionPixelSize(R.dimen.bjysc_left_menu_width);
            PopupWindow popupWindow = new PopupWindow(toggleSpeakerView, UtilsKt.getDp(148), UtilsKt.getDp(20));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // A background drawable is set so that outside touches dismiss the popup.
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            View anchor = $.id(R.id.iv_speaker).view();
            int xOff = offset;
            // Negative offset pulls the popup up over the anchor; for example with a 20 px popup
            // and a 60 px offset, yOff is -(20 + 60) / 2 = -40.
            int yOff = -(popupWindow.getHeight() + offset) / 2;
            popupWindow.showAsDropDown(anchor, xOff, yOff);
            VdsAgent.showAsDropDown(popupWindow, anchor, xOff, yOff);
        });
        //工具箱
        $.id(R.id.activity_toolbar_box_image_1).clicked(v -> {
            VdsAgent.lambdaOnClick(v);
            // The toolbox is opened through the router subject.
            iRouter.getSubjectByKey(EventKey.ToolBox).onNext(true);
        });

        // Students get an 80 dp bottom margin on the media container.
        if (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Student) {
            ((RelativeLayout.LayoutParams) $.id(R.id.ll_media_container).view().getLayoutParams()).bottomMargin = UtilsKt.getDp(80);
        }

        // Partner config can hide the record button for every role; showCloudRecordButton can show
        // it again later.
        if (iRouter.getLiveRoom().getPartnerConfig().disableRecordStatus()) {
            $.id(R.id.iv_record).gone();
        }
    }

    /**
     * Splits the range into thirds measured from zero. For min 0 and max 15, step is 15 / 3 + 1 = 6:
     * volume 0 gives icon 0, 1 to 6 icon 1, 7 to 12 icon 2, 13 to 15 icon 3.
     */
    private void showSpeakerIcon(int currentVolume, int minVolume, int maxVolume) {
        int step = (maxVolume - minVolume) / 3 + 1;
        // Exactly the minimum always shows the muted icon, even when the range is small.
        if (currentVolume == minVolume) {
            $.id(R.id.iv_speaker).image(R.drawable.ic_interactive_speaker_normal_0);
            return;
        } else if (currentVolume <= step) {
            $.id(R.id.iv_speaker).image(R.drawable.ic_interactive_speaker_normal_1);
            return;
        } else if (currentVolume <= 2 * step) {
            $.id(R.id.iv_speaker).image(R.drawable.ic_interactive_speaker_normal_2);
            return;
        }
        $.id(R.id.iv_speaker).image(R.drawable.ic_interactive_speaker_normal_3);
    }

    @Override
    protected View onCreateView(Context context) {
        // Inflated with a null parent, so layout params are set by the constructor afterwards.
        return LayoutInflater.from(context).inflate(R.layout.bjy_group_window_menu_left, null);
    }

    @Override
    public void setPresenter(BottomMenuContract.Presenter presenter) {
    }

    /**
     * Students lose courseware, toolbox and recording, and get the raise-hand button; user list
     * and homework depend on partner config.
     */
    @Override
    public void showStudentView() {
        $.id(R.id.iv_courseware).gone();
        $.id(R.id.activity_toolbar_box_image).gone();
        $.id(R.id.activity_toolbar_box_image_1).gone();
        $.id(R.id.iv_record).gone();

        //学生不能查看用户列表
        if (!iRouter.getLiveRoom().getPartnerConfig().enableStudentShowUserList) {
            $.id(R.id.iv_userlist).gone();
            $.id(R.id.fl_user).gone();
        }
        $.id(R.id.fl_speak_wrapper).visible();
        // Homework shows only when enableUseHomeWork is exactly 1; any other value leaves the
        // button in its layout state.
        if (iRouter.getLiveRoom().getPartnerConfig().enableUseHomeWork != 1)
            return;
        $.id(R.id.iv_homework).visible();

    }

    /**
     * Teachers keep every button except raise-hand.
     */
    @Override
    public void showTeacherView() {
        $.id(R.id.fl_speak_wrapper).gone();
    }

    /**
     * Assistants lose raise-hand and both toolbox buttons.
     */
    @Override
    public void showAssistantView() {
        $.id(R.id.fl_speak_wrapper).gone();
        $.id(R.id.activity_toolbar_box_image).gone();
        $.id(R.id.activity_toolbar_box_image_1).gone();
    }

    /**
     * Example sequence: a first call with status 0 shows no toast; the first call with status 1
     * also shows none but flips the flag; later calls show a toast when the message is non-empty.
     */
    @Override
    public void showRecordingStatus(LPCloudRecordModel.LPRecordValueModel lpRecordValueModel) {
        //首次收到开启录制的状态之前不提示
        if (!isFirstCallRecordStatus) {
            String tipMessage = getNeedShowMessage(iRouter.getLiveRoom(), lpRecordValueModel);
            if (!TextUtils.isEmpty(tipMessage)) new ToastUtil(context).setText(tipMessage).show();
        }

        // The flag is cleared after the toast check, so the first recording-on event itself is
        // always silent.
        if (isFirstCallRecordStatus && lpRecordValueModel.status == 1)
            isFirstCallRecordStatus = false;

        // The icon follows the status on every call, including the silent ones.
        CloudRecordStatus status = CloudRecordStatus.getCloudRecordStatus(lpRecordValueModel);
        if (status == CloudRecordStatus.Recording) {
            ((ImageView) $.id(R.id.iv_record).view()).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_interactive_cloud_record_recording));
        } else {
            ((ImageView) $.id(R.id.iv_record).view()).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_interactive_cloud_record_normal));
        }
    }

    /**
     * Returns empty for non-admins, which makes showRecordingStatus skip the toast.
     */
    private String getNeedShowMessage(LiveRoom liveRoom, LPCloudRecordModel.LPRecordValueModel model) {
        String tipMessage = "";
        if (!isAdmin())
            return tipMessage;

        StringBuilder tipMessageBuilder = new StringBuilder();
        // The role prefix appears only when the other role acted: a teacher's action is named for
        // non-teachers, an assistant's for the teacher. For example, a teacher starting recording
        // seen by an assistant yields "老师已开启云端录制".
        if (model.operator == LPConstants.LPUserType.Teacher && !BaseUtilsKt.isTeacher(iRouter.getLiveRoom().getCurrentUser())) {
            tipMessageBuilder.append("老师");
        } else if (model.operator == LPConstants.LPUserType.Assistant && BaseUtilsKt.isTeacher(iRouter.getLiveRoom().getCurrentUser())) {
            tipMessageBuilder.append("助教");
        }
        // Status 1 reads as started; any other value reads as stopped.
        tipMessageBuilder.append("已")
                .append(model.status == 1 ? "开启" : "停止")
                .append("云端录制");
        tipMessage = tipMessageBuilder.toString();
        return tipMessage;
    }

    @Override
    public void showBonusPointsAdd(Integer bonusPoints) {
    }

    /**
     * Admins never get an active raise-hand button, whatever the forbid flag says.
     */
    @Override
    public void showForbidHandsUpStatus(boolean isForbidHands) {
        if (isAdmin() || isForbidHands) {
            showSpeakApplyDisable();
        } else {
            showSpeakApplyNormal();
        }
    }

    @Override
    public void showUserListWindowShowingStatus(boolean isShowing) {
        Drawable drawable = isShowing ?
                ContextCompat.getDrawable(view.getContext(), R.drawable.ic_interactive_user_list_on) :
                ContextCompat.getDrawable(view.getContext(), R.drawable.ic_interactive_user_list_off);
        ((ImageView) $.id(R.id.iv_userlist).view()).setImageDrawable(drawable);
    }

    @Override
    public void showChatWindowShowingStatus(boolean isShowing) {
        // Stored before the null check so the flag stays correct even when the view cannot be
        // updated.
        isChatDialogShowing = isShowing;
        if (view == null || view.getContext() == null) return;
        Drawable drawable;

        if (isShowing) {
            // Opening chat also hides the unread dot.
            showChatWindowRedPoint(false);
            drawable = ContextCompat.getDrawable(view.getContext(), R.drawable.ic_interactive_chat_on);
        } else {
            drawable = ContextCompat.getDrawable(view.getContext(), R.drawable.bjy_group_ic_chat_off);
        }
        ((ImageView) $.id(R.id.iv_chat).view()).setImageDrawable(drawable);
    }

    @Override
    public void showFloatChatWindowShowingStatus(boolean isShowing) {
        isFloatChatWindowShowing = isShowing;
    }

    @Override
    public void showGalleryModel(boolean model) {

    }

    @Override
    public void showStudyGalleryModel(LPConstants.StudyRoomMode model) {

    }

    /**
     * The dot needs an unread message and neither chat dialog nor float chat showing.
     */
    @Override
    public void showChatWindowRedPoint(boolean show) {
        $.id(R.id.red_point_iv).visibility((show && !isChatDialogShowing && !isFloatChatWindowShowing) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean onTouchEvent(View view, MotionEvent event) {
        // Returning false leaves touch handling to the child views.
        return false;
    }

    /**
     * Gives the button column a themed fill, the shared corner radius and a 1 dp stroke.
     */
    private void initDrawable() {
        $.id(R.id.ll_bottom).view().setBackground(
                new DrawableBuilder().solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_brand_container_color))
                        .cornerRadius(context.getResources().getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius))
                        .strokeWidth(UtilsKt.getDp(1))
                        .strokeColor(ContextCompat.getColor(context, R.color.bjysc_bg_stroke_10))
                        .build());
    }

    @Override
    public void showShortTermClassAlreadyHasPlayback() {
        iRouter.getSubjectByKey(EventKey.ReminderMessage).onNext(getString(R.string.bjysc_record_short_term));
    }

    @Override
    public void showCloudRecordHint() {
        // Waits one second, then asks the presenter again, so no hint appears if recording state
        // changed meanwhile.
        getView().postDelayed(() -> {
            if (!presenter.showCloudRecord()) {
                return;
            }
            int offset = getView().getContext().getResources().getDimensionPixelSize(R.dimen.bjysc_left_menu_width);
            String recordHintText = getView().getContext().getString(R.string.bjysc_record_on) + "\n" + getView().getContext().getString(R.string.bjysc_record_hint);
            TextView textView = new TextView(getView().getContext());
            textView.setText(recordHintText);
            Context context = this.view.getContext();
            textView.setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_bottom_menu_text_color));
            textView.setLineSpacing(UtilsKt.getDp(10), 1.0F);
            // The shadow group wraps the text; when it cannot be built, no hint is shown.
            ShadowUtil.ShadowGroup shadowGroup = ShadowUtil.initShadowView(LeftMenuWindow.this.context, textView);
            if (shadowGroup == null) {
                return;
            }
            ShadowUtil.setViewBoundShadow(shadowGroup.getShadowContainer());
            textView.setPadding(UtilsKt.getDp(10), UtilsKt.getDp(10), UtilsKt.getDp(10), UtilsKt.getDp(10));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setBackground(new DrawableBuilder().solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(LeftMenuWindow.this.context, R.attr.base_theme_brand_container_color))
                    .cornerRadius(LeftMenuWindow.this.context.getResources().getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius))
                    .build());
            // The popup content is the shadow wrapper, not the bare text view, so the shadow is
            // drawn around the hint.
            PopupWindow popupWindow = new PopupWindow(shadowGroup.getContentView(), UtilsKt.getDp(376), UtilsKt.getDp(116));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            View anchor = $.id(R.id.iv_record).view();
            int xOff = offset;
            // Same placement rule as the speaker popup, anchored on the record button.
            int yOff = -(popupWindow.getHeight() + offset) / 2;
            popupWindow.showAsDropDown(anchor, xOff, yOff);
            VdsAgent.showAsDropDown(popupWindow, anchor, xOff, yOff);
        }, 1000);
    }

    @Override
    public void showCloudRecordRestartDialog() {
        // Continue resumes the earlier recording; New starts a separate one. Both choices go
        // through the presenter.
        CommonDialog dialog = new CommonDialog(getView().getContext(), CommonDialog.ChoiceMode.Double_Blue)
                .setMainDisplayText(getString(R.string.bjysc_record_restart_hint))
                .setPositive(getString(R.string.bjysc_record_continue), (dialogInterface, which) -> {
                    VdsAgent.lambdaOnDialogClick(dialogInterface, which);
                    presenter.continueCloudRecord();
                })
                .setNegative(getString(R.string.bjysc_record_new), (dialogInterface, which) -> {
                    VdsAgent.lambdaOnDialogClick(dialogInterface, which);
                    presenter.startNewCloudRecord();
                });
        dialog.show();
        VdsAgent.showDialog((Dialog) dialog);
    }

    @Override
    public void showMicStatus(boolean isOff) {
        // Null checks cover calls that arrive before initView has found the views.
        if (null != ivMic) ivMic.setSelected(!isOff);

    }

    @Override
    public void showCameraStatus(boolean isOff) {
        if (null != ivCamera) ivCamera.setSelected(!isOff);
    }

    @Override
    public void showUserListStatus(boolean show) {
        $.id(R.id.window_bottom_menu_user_list).visibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showSpeakApplyCountDown(int currentSecond, int totalSecond) {
        // The ring shows elapsed share, for example 15 of 30 seconds gives a ratio of 0.5; the
        // button stays enabled and selected while counting.
        $.id(R.id.view_hand_countdown).visible();
        ((ProgressCircleView) $.id(R.id.view_hand_countdown).view()).setRatio((float) currentSecond / (float) totalSecond);
        $.id(R.id.iv_speak_apply).view().setEnabled(true);
        $.id(R.id.iv_speak_apply).view().setSelected(true);
    }

    @Override
    public void showSpeakApplyNormal() {
        // Enabled and unselected, with the countdown ring hidden but keeping its space.
        $.id(R.id.iv_speak_apply).view().setEnabled(true);
        $.id(R.id.iv_speak_apply).view().setSelected(false);
        $.id(R.id.view_hand_countdown).invisible();
    }

    @Override
    public void showSpeakApplyDisable() {
        // Disabled and unselected; showForbidHandsUpStatus picks this for admins and while
        // hands-up is forbidden.
        $.id(R.id.iv_speak_apply).view().setEnabled(false);
        $.id(R.id.iv_speak_apply).view().setSelected(false);
        $.id(R.id.view_hand_countdown).invisible();
    }

    @Override
    public void showHandsUpRemind(int countDown, String totalCount) {
        View anchor = $.id(R.id.iv_userlist).view();
        // The numeric count appears on the tip badge only on tablets; on phones the badge is shown
        // without updating its text.
        if (DisplayUtils.isPad(getView().getContext())) {
            $.id(R.id.iv_user_tip).text(String.valueOf(countDown));
        }
        $.id(R.id.iv_user_tip).visible();
        // The popup is built once and then reused, with only its text refreshed on later calls.
        if (handsUpRemindPopupWindow == null) {
            handsUpRemindPopupWindow = new HandsUpRemindPopupWindow.Builder(getView().getContext()).build().setHandsUpCount(countDown, totalCount).getPopupWindow();
        } else {
            handsUpRemindPopupWindow.setRemindText(countDown, totalCount);
        }
        // Measuring with spec 0 (unspecified) gives the content's natural height before it has
        // been laid out, which the offsets below need.
        handsUpRemindPopupWindow.getContentView().measure(0, 0);
        int contentMeasuredHeight = handsUpRemindPopupWindow.getContentView().getMeasuredHeight();
        int anchorViewMeasuredHeight = anchor.getMeasuredHeight();
        int xOff = anchor.getMeasuredWidth() - UtilsKt.getDp(4);
        // showAsDropDown puts the popup's top at the anchor's bottom, so subtracting half of each
        // height centres the popup on the anchor vertically.
        int yOff = 0 - anchorViewMeasuredHeight / 2 - contentMeasuredHeight / 2;
        // The listener is set again on every call; tapping opens the hands-up list and clears the
        // badge and popup.
        handsUpRemindPopupWindow.getContentView().setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            iRouter.getSubjectByKey(EventKey.DisplayUserList).onNext(UserStatus.HandsupList);
            $.id(R.id.iv_user_tip).invisible();
            if (handsUpRemindPopupWindow != null && handsUpRemindPopupWindow.isShowing()) {
                handsUpRemindPopupWindow.dismiss();
            }
        });
        handsUpRemindPopupWindow.showAsDropDown(anchor, xOff, yOff);
        VdsAgent.showAsDropDown((PopupWindow) handsUpRemindPopupWindow, anchor, xOff, yOff);
    }

    @Override
    public void hideHandsUpCount() {
        // Safe to call before any reminder has been shown, since the popup is checked for null.
        $.id(R.id.iv_user_tip).invisible();
        if (handsUpRemindPopupWindow != null && handsUpRemindPopupWindow.isShowing()) {
            handsUpRemindPopupWindow.dismiss();
        }
    }

    @Override
    public void showCloudRecordButton(boolean isShowCloudRecord) {
        View recordView = $.id(R.id.iv_record).view();
        int visibility = isShowCloudRecord ? View.VISIBLE : View.GONE;
        recordView.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(recordView, visibility);
    }

    @Override
    public void showMuteAllStateChange(boolean roomMuteAll) {
        if (roomMuteAll) {
            iRouter.getSubjectByKey(EventKey.ReminderMessage).onNext(context.getString(R.string.bjysc_mute_all_tip));
        } else {
            iRouter.getSubjectByKey(EventKey.ReminderMessage).onNext(context.getString(R.string.bjysc_unmute_all_tip));
        }
    }


    /**
     * Subscriptions are attached only when the base class accepts the change and the room is now
     * on; this method always reports true.
     */
    @Override
    public boolean onRoomStatusChange(boolean status) {
        if (super.onRoomStatusChange(status)) {
            if (status) {
                setBasePresenter(presenter);
                subscribe();
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Listeners are removed before cancel so that cancelling does not run the visibility
        // listener on a view being torn down.
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
        }
        // The wrapper is released before the base class cleans up.
        if (writingboardWrapper != null) {
            writingboardWrapper.onDestroy();
        }
        super.onDestroy();
    }


    /**
     * Held through a weak reference so the listener does not keep the view alive.
     */
    private static class AnimationSetListener implements Animator.AnimatorListener {

        private WeakReference<View> weakReferenceView;
        /**
         * True means the animation is a hide, so the view is set to GONE at the end; false means
         * it was revealed at the start and stays visible.
         */
        private boolean needToChangeVisibility = true;

        AnimationSetListener(View view) {
            weakReferenceView = new WeakReference<>(view);
        }

        @Override
        public void onAnimationStart(Animator animator) {
            if (weakReferenceView.get() == null) {
                return;
            }
            View currentView = weakReferenceView.get();
            // A GONE view at start means a show animation: it is made visible now and marked to
            // stay visible.
            if (currentView.getVisibility() == View.GONE) {
                currentView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(currentView, View.VISIBLE);
                needToChangeVisibility = false;
            }
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            if (weakReferenceView.get() == null) {
                return;
            }
            View currentView = weakReferenceView.get();
            // A view that was already visible at start is hidden at the end; the flag is then
            // reset for the next run.
            if (currentView.getVisibility() == View.VISIBLE && needToChangeVisibility) {
                currentView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(currentView, View.GONE);
            }
            needToChangeVisibility = true;
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            // Cancel resets the flag but changes no visibility.
            needToChangeVisibility = true;
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    }
}

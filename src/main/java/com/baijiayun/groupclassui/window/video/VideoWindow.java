/*
 * Shows one participant's media tile: either the local user's camera preview published through
 * LPRecorder, or a remote user's stream pulled through LPPlayer. The constructor binds the views
 * and then runs initListener and subscribe, which set up room-wide event streams. setMediaModel
 * must be called next; it decides whether the tile is local or remote and adds the per-user
 * subscriptions. Shared state drives what is shown: isVideoOn and isAudioOn, remoteVideoStatus,
 * enablePullAudioOnly and disablePullStream are read by changePlaceHolder, setRemoteVideoStatus
 * and changeVideoState. onStop records which local tracks were attached and onResume re-attaches
 * them, while onDestroy disposes everything and nulls mPlayer and mRecorder.
 */
package com.baijiayun.groupclassui.window.video;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GestureDetectorCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.baijiahulian.common.permission.AppPermissions;
import com.baijiahulian.common.permission.PermissionTipsView;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyutils.drawable.DrawableBuilder;
import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.bjyutils.log.LPLogger;
import com.baijiayun.bjyutils.reactivex.RxUtils;
import com.baijiayun.glide.Glide;
import com.baijiayun.glide.request.target.SimpleTarget;
import com.baijiayun.glide.request.target.Target;
import com.baijiayun.glide.request.transition.Transition;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventCode;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.model.VideoMenuControlModel;
import com.baijiayun.groupclassui.window.InteractiveBaseWindow;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.GroupItem;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livebase.utils.LimitedQueue;
import com.baijiayun.livebase.utils.ThemeDataUtil;
import com.baijiayun.livebase.widgets.dialog.CommonDialog;
import com.baijiayun.livecore.models.LPDisableOtherStuVideoModel;
import com.baijiayun.livecore.models.LPVideoSizeModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.launch.LPAwardConfig;
import com.baijiayun.livecore.viewmodels.debug.IDebugLink;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.LPRecorder;
import com.baijiayun.livecore.wrapper.impl.LPCameraView;
import com.baijiayun.livecore.wrapper.impl.LPVideoView;
import com.baijiayun.livecore.wrapper.listener.LPPlayerListener;
import com.baijiayun.liveuibase.utils.BaseUtilsKt;
import com.baijiayun.liveuibase.utils.PermissionTipBuilderFactory;
import com.baijiayun.liveuibase.widgets.dialog.AwardPopupWindow;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Callers obtain instances through newInstance, which picks StudyVideoWindow in a study room. The
 * constructor is protected, so that subclass and this class share the same view binding and
 * subscriptions.
 */
public class VideoWindow extends InteractiveBaseWindow implements Cloneable {
    private final String TAG = VideoWindow.class.getCanonicalName();

    /**
     * Stays null until setMediaModel runs. getUserId and getMediaId return an empty string while
     * it is null, but getUserModel, getMediaSourceType and isScreenShare dereference it directly.
     */
    protected IMediaModel mediaModel;
    /**
     * The five loading bars that showLoading scales with a phase offset of 0.25 per bar and that
     * hideLoading resets.
     */
    private int[] loadingImgGroup = {R.id.item_speak_speaker_loading_img1,
            R.id.item_speak_speaker_loading_img2,
            R.id.item_speak_speaker_loading_img3,
            R.id.item_speak_speaker_loading_img4,
            R.id.item_speak_speaker_loading_img5};
    /**
     * Both handles are read from the live room once, when the tile is built. onDestroy sets them
     * to null, so code that runs after destruction must check them before use.
     */
    protected LPPlayer mPlayer = iRouter.getLiveRoom().getPlayer();
    protected LPRecorder mRecorder = iRouter.getLiveRoom().getRecorder();
    /**
     * Set by initAward only when exactly one award config is enabled. When it is non-null a click
     * on the award area grants this award directly instead of opening the popup.
     */
    private LPAwardConfig availableAward = null;

    protected LPCameraView cameraView;
    protected LPVideoView videoView;
    protected ViewGroup placeHolderContainer;
    protected AppCompatImageView ivMenu, ivPlaceholder, ivPlaceholderOnlyAudio, ivSpeak, ivSignal, ivHandsUp;
    private View llHandsUpControl;
    protected AppCompatImageView ivDrawAuth, ivPPTAuth;
    private LinearLayout awardContainer;
    private ImageView awardIcon;
    private TextView awardCount;
    private ViewGroup clBottom;
    private TextView resolutionTest;

    /**
     * isLocalVideo is decided in setMediaModel by comparing user ids. Almost every branch in this
     * class splits on it: recorder for the local tile, player for remote tiles.
     */
    private boolean isLocalVideo, isOverlay = false;
    /**
     * The two Last flags remember which local tracks to restore. onStop and publishLocalStream set
     * them, and onResume consumes them and clears both.
     */
    protected boolean isAudioOn = false, isVideoOn = false, isAudioOnLast, isVideoOnLast;
    private boolean isShowMenu, isJoinBlackboard, isDrawAuthOn = false, isPPTAuthOn = false, isAssistCameraOn = false, isScreenShareOn = false;
    /**
     * disablePullStream is set by setGroupItem when the tile's user is in another media group.
     * enablePullAudioOnly is true when other students' video is disabled or hidden and this is a
     * remote student tile.
     */
    private boolean disablePullStream, enablePullAudioOnly = false;
    protected LPConstants.MediaState videoState = LPConstants.MediaState.Normal;
    protected LPConstants.MediaState audioState = LPConstants.MediaState.Normal;
    /**
     * True between resume and stop. Media-control commands from the speak queue are ignored while
     * it is false, so nothing is attached while the app is in the background.
     */
    private boolean isActive;

    protected CompositeDisposable disposables;
    private ValueAnimator animator;
    private LoadingListener loadingListener;
    private String videoCloseBackGroundUrl;
    private GroupItem groupItemModel;
    private boolean showWindow = true;
    private boolean isFirstRequestPermission = true;
    /**
     * Holds the placeholder's original layout params while a full-bleed cover image is shown. Null
     * means the original params are back in place, and setPlaceholderResource uses this as its
     * switch.
     */
    private ConstraintLayout.LayoutParams videoCloseImageOriginParams;
    private Target<Drawable> simpleTarget;
    /**
     * Sliding windows of recent loss samples, sized by the partner config's packetLossDuration.
     * Their averages smooth the signal indicator so that a single spike does not change it.
     */
    private LimitedQueue<Double> upLossRateQueue;
    private LimitedQueue<Double> downLinkLossRateQueue;
    private Disposable timer;
    /**
     * Ascending loss thresholds from the partner config. handlerNetworkUI reads indices 0 to 4, so
     * a value above the fourth threshold makes it read the fifth entry.
     */
    private List<Integer> packetLossRateLevel;
    /**
     * The latest average of the local uplink loss. The downlink handler compares remote loss
     * against twice this value to decide which side the loss belongs to.
     */
    private double recorderAverageUpLinkLossRate;
    /**
     * The last stream type requested for this remote tile. LoadingListener reapplies it when the
     * player reports the stream is ready.
     */
    private BJYRtcCommon.DualStreamType defaultRemoteStreamType = BJYRtcCommon.DualStreamType.VIDEO_STREAM_LOW;
    /**
     * The last fit flag applied to videoView. It starts at 0, which matches the Fill ratio set in
     * the constructor, so changeVideoState only reacts to a real change.
     */
    private int videoFit;
    public static final int REMOTE_VIDEO_AUTO_OPEN = 0;//自动打开音视频状态
    public static final int REMOTE_VIDEO_AUTO_CLOSE = 1;//自动关闭视频状态
    public static final int REMOTE_VIDEO_HAND_OPEN = 2;//主动打开音视频状态
    public static final int REMOTE_VIDEO_HAND_CLOSE = 3;//主动关闭视频状态
    public static final int REMOTE_VIDEO_AUDIO_CLOSE = 4;
    /**
     * Holds one of the REMOTE_VIDEO_* values and starts as 0, which is REMOTE_VIDEO_AUTO_OPEN.
     * isRemoteVideoClose and isRemoteAVideoClose interpret it.
     */
    protected int remoteVideoStatus;
    /**
     * The last menu tap point, stored relative to the tile so that getMenuPosition can rebuild a
     * screen position after the tile has moved.
     */
    public int currentX, currentY;

    /**
     * 远端视频流状态
     */
    @IntDef({REMOTE_VIDEO_AUTO_OPEN, REMOTE_VIDEO_AUTO_CLOSE, REMOTE_VIDEO_HAND_OPEN, REMOTE_VIDEO_HAND_CLOSE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RemoteVideoStatus {
    }

    protected VideoWindow(Context context) {
        super(context);
        // Clears the view's touch listener here; initListener installs the gesture-based listener
        // at the end of the constructor.
        view.setOnTouchListener(null);
        cameraView = (LPCameraView) $.id(R.id.window_video_camera_view).view();
        cameraView.setAspectRatio(LPConstants.LPAspectRatio.Fill);
        videoView = (LPVideoView) $.id(R.id.window_video_video_view).view();
        videoView.setAspectRatio(LPConstants.LPAspectRatio.Fill);
        placeHolderContainer = (ViewGroup) $.id(R.id.window_video_placerHolder_container).view();
        ivMenu = (AppCompatImageView) $.id(R.id.window_video_menu).view();
        ivPlaceholder = (AppCompatImageView) $.id(R.id.iv_video_placeholder).view();
        ivPlaceholderOnlyAudio = (AppCompatImageView) $.id(R.id.iv_video_placeholder_only_audio).view();
        ivSpeak = (AppCompatImageView) $.id(R.id.window_video_mic).view();
        ivSignal = (AppCompatImageView) $.id(R.id.window_video_signal).view();
        ivHandsUp = (AppCompatImageView) $.id(R.id.window_video_hands_up).view();
        llHandsUpControl = $.id(R.id.window_video_hands_up_control).view();
        ivDrawAuth = (AppCompatImageView) $.id(R.id.window_video_draw_auth).view();
        ivPPTAuth = (AppCompatImageView) $.id(R.id.window_video_ppt_auth).view();
        awardContainer = (LinearLayout) $.id(R.id.window_video_awards).view();
        awardIcon = (ImageView) $.id(R.id.window_video_awards_icon).view();
        awardCount = (TextView) $.id(R.id.window_video_awards_count).view();
        clBottom = (ViewGroup) $.id(R.id.cl_bottom).view();
        resolutionTest = (TextView) $.id(R.id.tv_test_resolution).view();
        resolutionTest.setVisibility(View.GONE);

        // At this point no cover URL and no media model exist, so this shows the default
        // camera-mute drawable and skips the state-dependent part.
        changePlaceholderState(false);

        // Level 0 is the idle state for both level-list icons: mic off and no signal warning.
        ivSpeak.setImageLevel(0);
        ivSignal.setImageLevel(0);
        isActive = true;
        // The agree button background is built in code from the theme's product color with a 2dp
        // corner radius.
        $.id(R.id.window_video_agree).view().setBackground(
                new DrawableBuilder()
                        .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color))
                        .cornerRadius(UtilsKt.getDp(2))
                        .build()
        );

        // Listeners and subscriptions come last because they use the views bound above. subscribe
        // also creates the loss queues and the disposables container that setMediaModel and the
        // attach methods add to.
        initListener();
        subscribe();
    }

    /**
     * The study-room flag is read from the router once, at creation time. A tile does not change
     * its class when the room mode changes later.
     */
    public static VideoWindow newInstance(Context context, IRouter router) {
        if (router.getLiveRoom().getStudyRoomVM().isStudyRoom()) {
            return new StudyVideoWindow(context);
        } else {
            return new VideoWindow(context);
        }
    }

    @Override
    protected View onCreateView(Context context) {
        // A one-on-one template without the fixed chat panel inflates a separate layout. Both
        // layouts must contain every id that the constructor looks up.
        if (iRouter.getLiveRoom().getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.ONEONONE && !iRouter.getLiveRoom().enableFixChatPanel1v1()) {
            return LayoutInflater.from(context).inflate(R.layout.bjy_group_window_video_one, null);
        }
        return LayoutInflater.from(context).inflate(R.layout.bjy_group_window_video, null);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    protected void onResume() {
        // Restores local publishing 300 ms after resume. The attach methods ask for permissions,
        // so publishing only starts once permission is granted; errors from the timer are ignored.
        isActive = true;
        if (isLocalVideo() && mRecorder != null) {
            timer = Observable.timer(300, TimeUnit.MILLISECONDS)
                    .filter(aLong -> mRecorder != null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {
                        // publish要在权限获取成功后,再进行.
                        if (isVideoOnLast && isAudioOnLast) {
                            attachAVideo();
                        } else if (isVideoOnLast) {
                            attachVideo();
                        } else if (isAudioOnLast) {
                            attachAudio();
                        }
                        // Clearing both flags means a later resume with nothing recorded does not
                        // republish.
                        isAudioOnLast = isVideoOnLast = false;
                    }, throwable -> {
                    });
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    protected void onStop() {
        // Stops publishing when the screen is no longer visible, but leaves a running screen share
        // untouched so it keeps streaming in the background.
        isActive = false;
        if (isLocalVideo() && mRecorder != null) {
            if (mRecorder.isScreenSharing()) {
                return;
            }
            LPLogger.d(TAG, "onStop() 停止推流");
            // The flags are only ever set here, never cleared. onResume clears them after it
            // restores the tracks.
            if (mRecorder.isVideoAttached()) {
                isVideoOnLast = true;
            }
            if (mRecorder.isAudioAttached()) {
                isAudioOnLast = true;
            }
            mRecorder.stopPublishing();
        }
    }

    /**
     * 获取窗口相对于全屏的位置
     *
     * @return 返回当前窗口的相对位置
     */
    public int[] getWindowPosition() {
        // Returns {0, 0} when the tile has no view, so callers get an offset of zero instead of a
        // crash.
        int[] position = new int[2];
        if (getView() != null) {
            getView().getLocationOnScreen(position);
        }
        return position;
    }

    /**
     * Works as a toggle. If the menu icon is selected, an empty control model is sent and the icon
     * is deselected; otherwise the tap offset is stored and a model carrying this tile and the
     * screen point is sent. Example: a raw x of 500 on a tile whose left edge is at 300 stores
     * currentX = 200.
     */
    void showMenu(int x, int y) {
        if (ivMenu.isSelected()) {
            iRouter.getSubjectByKey(EventKey.ShowVideoMenu).onNext(new VideoMenuControlModel());
            setMenuState(false);
        } else {
            currentX = x - getWindowPosition()[0];
            currentY = y - getWindowPosition()[1];
            iRouter.getSubjectByKey(EventKey.ShowVideoMenu).onNext(new VideoMenuControlModel(this, x, y, true));
            setMenuState(true);
        }
    }

    public boolean isGalleryLayout() {
        return iRouter.getLiveRoom().getCurrentRoomLayout() == LPConstants.RoomLayoutMode.GALLERY;
    }

    /**
     * Reports the same condition as isGalleryLayout. The touch listener returns this value, so
     * touches are consumed only in gallery layout and fall through to views underneath in other
     * layouts.
     */
    public boolean isTouchAble() {
        return iRouter.getLiveRoom().getCurrentRoomLayout() == LPConstants.RoomLayoutMode.GALLERY;
    }

    /**
     * True when both tutor flags agree. Both return false in this class, so the menu is not
     * blocked here.
     */
    public boolean isShowSingleTutorMenu() {
        return (isSelfSingleTutorHelping() && isSingleTutorHelping()) || (!isSelfSingleTutorHelping() && !isSingleTutorHelping());
    }

    protected void initListener() {
        // onSingleTapConfirmed fires only once a tap is known not to start a double tap. The menu
        // is placed 40dp right and 2dp below the raw touch point.
        GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getView().getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (isShowMenu()) {
                    showMenu((int) e.getRawX() + UtilsKt.getDp(40), (int) e.getRawY() + UtilsKt.getDp(2));
                }
                return super.onSingleTapConfirmed(e);
            }

        });
        // Every event goes to the detector so taps are still recognised, while the return value
        // alone decides whether the tile consumes the event.
        getView().setOnTouchListener((v, event) -> {
            gestureDetector.onTouchEvent(event);
            return isTouchAble();
        });
        // Tapping the raised-hand icon swaps it for the agree and disagree row; controlHansUp
        // hides that row again after either choice.
        $.id(R.id.window_video_hands_up).clicked(v -> {
            llHandsUpControl.setVisibility(View.VISIBLE);
            ivHandsUp.setVisibility(View.GONE);
        }).id(R.id.window_video_agree).clicked(v ->
                controlHansUp(getUserId(), true))
                .id(R.id.window_video_disagree).clicked(v ->
                controlHansUp(getUserId(), false))
                .id(R.id.window_video_mic).clicked(v -> {
            // Students never toggle microphones from a tile.
            if (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Student) {
                return;
            }
            // The local tile toggles the recorder's audio directly, without the permission flow in
            // attachAudio. A remote tile asks the speak queue to flip the remote audio and keep
            // its current video state.
            if (isLocalVideo()) {
                //是本地视频
                if (!isAudioOn() || !mRecorder.isAudioAttached()) {
                    iRouter.getLiveRoom().getRecorder().attachAudio();
                } else {
                    iRouter.getLiveRoom().getRecorder().detachAudio();
                }
            } else {
                //远端视频
                if (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Assistant
                        && getUserModel().getType() == LPConstants.LPUserType.Teacher) {
                    return;
                }
                iRouter.getLiveRoom().getSpeakQueueVM().controlRemoteUser(getUserId(), isVideoOn(), !isAudioOn());
            }
        });
    }

    protected void subscribe() {
        // The thresholds and queue sizes are read from the partner config here, once, before
        // setMediaModel adds the loss subscriptions that use them.
        packetLossRateLevel = iRouter.getLiveRoom().getPartnerConfig().packetLossRate.packetLossRateLevel;
        int packetLossDuration = iRouter.getLiveRoom().getPartnerConfig().packetLossDuration;
        upLossRateQueue = new LimitedQueue<>(packetLossDuration);
        downLinkLossRateQueue = new LimitedQueue<>(packetLossDuration);
        disposables = new CompositeDisposable();
        // When class starts while this tile only pulls audio, its remote video state is marked as
        // auto-closed.
        disposables.add(iRouter.getLiveRoom().getObservableOfClassStart().filter(integer -> {
            return enablePullAudioOnly;
        }).subscribe(integer -> {
            remoteVideoStatus = REMOTE_VIDEO_AUTO_CLOSE;
        }));
        disposables.add(iRouter.getLiveRoom().getSpeakQueueVM().getObservableOfSpeakResponse()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpSpeakApplyModel -> {
                    // Speak responses go to every tile, so only the one whose user matches reacts.
                    // This relies on setMediaModel having run first.
                    if (!this.mediaModel.getUser().getUserId().equals(lpSpeakApplyModel.getUser().getUserId()))
                        return;
                    // After any response the raised-hand icon and the agree row are hidden.
                    // changeMicLevel with NONE shows level 1 if audio is on and does nothing
                    // otherwise.
                    showHandsUpIcon(false);
                    showHandsUpControl(false);
                    changeMicLevel(LPConstants.VolumeLevel.NONE);
                }));

        // The debug toggle attaches or detaches recorder video directly, bypassing the permission
        // request in attachVideo.
        disposables.add(((IDebugLink) mRecorder).getObservableDebugStateUI().observeOn(AndroidSchedulers.mainThread())
                .subscribe(open -> {
                    if (open) {
                        mRecorder.attachVideo();
                    } else {
                        mRecorder.detachVideo();
                    }
                }));

        // App-wide attach events are handled only by the local tile, so remote tiles ignore them.
        disposables.add(iRouter.getPublishSubjectByKey(EventCode.AttachVideo).ofType(Boolean.class)
                .filter(aBoolean -> isLocalVideo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(open -> {
                    if (open) {
                        attachVideo();
                    } else {
                        detachVideo();
                    }
                }));
        disposables.add(iRouter.getPublishSubjectByKey(EventCode.AttachAudio).ofType(Boolean.class)
                .filter(aBoolean -> isLocalVideo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(open -> {
                    // canAttachAudio is an overridable gate. When it returns false, an open
                    // request is treated the same as a close and audio is detached.
                    if (open && canAttachAudio()) {
                        attachAudio();
                    } else {
                        detachAudio();
                    }
                }));

        // Speak-queue media commands are applied only to the local tile and only while active.
        // Each track is compared with what the recorder has attached, so only real changes trigger
        // an attach or detach.
        disposables.add(iRouter.getLiveRoom().getSpeakQueueVM().getObservableOfMediaControl()
                .filter(control -> isLocalVideo && isActive)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(control -> {
                    if (control.isVideoOn() && !mRecorder.isVideoAttached()) {
                        attachVideo();
                    } else if (!control.isVideoOn() && mRecorder.isVideoAttached()) {
                        // When video is turned off during a screen share, the screen capture is
                        // stopped and the camera detach is skipped.
                        if (mRecorder.isScreenSharing()) {
                            mRecorder.stopScreenCapture();
                        } else {
                            detachVideo();
                        }
                    }
                    if (control.isAudioOn() && !mRecorder.isAudioAttached()) {
                        attachAudio();
                    } else if (!control.isAudioOn() && mRecorder.isAudioAttached()) {
                        detachAudio();
                    }
                }));

        disposables.add(iRouter.getSubjectByKey(EventKey.ScreenShare).ofType(Boolean.class)
                .filter(aBoolean -> isLocalVideo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(screenShare -> {
                    // Starting a share moves this tile to the blackboard maximised; ending it asks
                    // for the tile with this media id to be closed.
                    if (screenShare) {
                        iRouter.getSubjectByKey(EventKey.VideoWindowToBlackboardAndMax).onNext(this);
                    } else {
                        iRouter.getSubjectByKey(EventKey.CloseVideoWindow).onNext(getMediaId());
                    }
                    // If a share ends while the app is in the background, onStop runs now and
                    // isVideoOnLast is forced to true, so onResume brings the camera back even if
                    // video was not attached.
                    if (!screenShare) {
                        if (!UtilsKt.isAppForeground(context)) {
                            onStop();
                            isVideoOnLast = true;
                            iRouter.getLiveRoom().getOnlineUserVM().updateMediaState();
                        }
                    }
                }));
    }

    public void attachAVideo() {
        // The Bluetooth connect permission is added only when the helper reports that this RTC
        // type needs it on this device.
        String[] permission;
        if (BaseUtilsKt.shouldRequestBluetoothConnectPermission(context, iRouter.getLiveRoom().getRoomInfo().webRTCType)) {
            permission = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.BLUETOOTH_CONNECT
            };
        } else {
            permission = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO
            };
        }

        PermissionTipsView permissionTipsView = PermissionTipBuilderFactory.createPermissionTipsView(context, Manifest.permission.CAMERA);
        // The request needs an Activity context because of the cast, and the subscription is
        // tracked in disposables so onDestroy cancels a pending result.
        disposables.add(AppPermissions.newPermissions((Activity) context)
                .request(permissionTipsView, permission)
                .subscribe(result -> {
                    if (result) {
                        // The preview view is set before publish and attach, so the camera has a
                        // surface when video starts.
                        if (cameraView != null) {
                            cameraView.setVisibility(View.VISIBLE);
                            mRecorder.setPreview(cameraView);
                        }
                        mRecorder.publish();
                        mRecorder.attachAVideo();
                        isVideoOn = true;
                        isAudioOn = true;
                    } else {
                        showPermissionNotGrantedDialog(context.getResources().getString(R.string.live_no_media_permission));
                    }
                    // The online-user media state is refreshed whether or not permission was
                    // granted, so other participants see the current state.
                    iRouter.getLiveRoom().getOnlineUserVM().updateMediaState();
                }));
    }

    public void attachVideo() {
        String[] permission;
        if (BaseUtilsKt.shouldRequestBluetoothConnectPermission(context, iRouter.getLiveRoom().getRoomInfo().webRTCType)) {
            permission = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.BLUETOOTH_CONNECT
            };
        } else {
            permission = new String[]{
                    Manifest.permission.CAMERA
            };
        }

        PermissionTipsView permissionTipsView = PermissionTipBuilderFactory.createPermissionTipsView(context, Manifest.permission.CAMERA);
        disposables.add(AppPermissions.newPermissions((Activity) context)
                .request(permissionTipsView, permission)
                .subscribe(result -> {
                    if (result) {
                        //首次获得权限且已推音频时，重置推流
                        if (isFirstRequestPermission && iRouter.getLiveRoom().getRoomInfo().webRTCType == 5 && mRecorder.isAudioAttached()) {
                            isFirstRequestPermission = false;
                            mRecorder.stopPublishing();
                            mRecorder.publish();
                            if (cameraView != null) {
                                cameraView.setVisibility(View.VISIBLE);
                                mRecorder.setPreview(cameraView);
                            }
                            mRecorder.attachAVideo();
                        } else {
                            mRecorder.publish();
                            if (cameraView != null) {
                                cameraView.setVisibility(View.VISIBLE);
                                mRecorder.setPreview(cameraView);
                            }
                            mRecorder.attachVideo();
                        }
                        isVideoOn = true;
                    } else {
                        // The denial text is entry 1 of the live_no_permission string array.
                        showPermissionNotGrantedDialog(context.getResources().getStringArray(R.array.live_no_permission)[1]);
                    }
                    iRouter.getLiveRoom().getOnlineUserVM().updateMediaState();
                }));
    }

    /**
     * Publishing stops only when no track remains; audio keeps streaming after the camera is
     * detached.
     */
    public void detachVideo() {
        mRecorder.detachVideo();
        if (!mRecorder.isAudioAttached()) {
            mRecorder.stopPublishing();
        }
    }

    /**
     * Mirrors attachVideo for the microphone. There is no preview step and no publishing restart,
     * and on grant isAudioOn is set to true.
     */
    public void attachAudio() {
        String[] permission;
        if (BaseUtilsKt.shouldRequestBluetoothConnectPermission(context, iRouter.getLiveRoom().getRoomInfo().webRTCType)) {
            permission = new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.BLUETOOTH_CONNECT
            };
        } else {
            permission = new String[]{
                    Manifest.permission.RECORD_AUDIO
            };
        }

        PermissionTipsView permissionTipsView = PermissionTipBuilderFactory.createPermissionTipsView(context, Manifest.permission.RECORD_AUDIO);
        disposables.add(AppPermissions.newPermissions((Activity) context)
                .request(permissionTipsView, permission)
                .subscribe(result -> {
                    if (result) {
                        mRecorder.publish();
                        mRecorder.attachAudio();
                        isAudioOn = true;
                    } else {
                        showPermissionNotGrantedDialog(context.getResources().getString(R.string.live_no_media_permission));
                    }
                    iRouter.getLiveRoom().getOnlineUserVM().updateMediaState();
                }));
    }

    /**
     * Stops publishing only when video is not attached as well.
     */
    public void detachAudio() {
        mRecorder.detachAudio();
        if (!mRecorder.isVideoAttached()) {
            mRecorder.stopPublishing();
        }
    }

    /**
     * Detaches both tracks and always stops publishing.
     */
    public void detachAVideo() {
        mRecorder.detachAVideo();
        mRecorder.stopPublishing();
    }

    /**
     * Copies the tile's group id onto the user model and takes its audio and video states. A null
     * state on the model keeps the previous value instead of overwriting it.
     */
    private void initMediaState(IMediaModel mediaModel) {
        IUserModel user = mediaModel.getUser();
        if (user instanceof LPUserModel) {
            if (groupItemModel != null) {
                ((LPUserModel) user).groupId = groupItemModel.id;
            }
            if (((LPUserModel) user).audioState != null) {
                audioState = ((LPUserModel) user).audioState;
            }
            if (((LPUserModel) user).videoState != null) {
                videoState = ((LPUserModel) user).videoState;
            }
        }
    }

    public void setMediaModel(IMediaModel mediaModel) {
        this.mediaModel = mediaModel;
        initMediaState(mediaModel);
        // This reads the isAudioOn field before setAudioOn below updates it, so for a remote tile
        // the icon is redrawn again once setAudioOn runs.
        ivPlaceholderOnlyAudio.setImageResource(isAudioOn ? R.drawable.ic_only_audio_normal : R.drawable.ic_only_audio_none);
        IUserModel user = mediaModel.getUser();
        if (user instanceof LPUserModel) {
            videoCloseBackGroundUrl = ((LPUserModel) user).cameraCover;
        }
        // The display name is passed through the phone-number encoder before it is shown.
        setName(UtilsKt.getEncodePhoneNumber(mediaModel.getUser().getName()));
        // Every later branch in this method depends on this comparison between the tile's user id
        // and the current user's id.
        isLocalVideo = user.getUserId().equals(iRouter.getLiveRoom().getCurrentUser().getUserId());
        // A remote tile takes its flags from the media model and asks for the high stream in
        // gallery layout. The award area is shown only when an admin views a student.
        if (!isLocalVideo) {
            setAudioOn(mediaModel.isAudioOn());
            setVideoOn(mediaModel.isVideoOn());
            if (isGalleryLayout()) {
                setRemoteVideoStreamType(BJYRtcCommon.DualStreamType.VIDEO_STREAM_HIGH);
            }
            if (BaseUtilsKt.isAdmin(iRouter.getLiveRoom())
                    && user.getType() == LPConstants.LPUserType.Student) {
                setAwardTvVisibility(View.VISIBLE);
            }
        } else {
            // The local tile follows the recorder's camera and mic events. videoView is hidden
            // because local video is shown through cameraView.
            disposables.add(iRouter.getLiveRoom().getRecorder().getObservableOfCameraOn()
                    .filter(aBoolean -> iRouter.getLiveRoom() != null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(open -> {
                        setVideoOn(open);
                        if (videoView.getVisibility() == View.VISIBLE) {
                            videoView.setVisibility(View.GONE);
                        }
                        changePlaceHolder();
                    }));
            disposables.add(iRouter.getLiveRoom().getRecorder().getObservableOfMicOn()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::setAudioOn));
        }
        // User updates are applied only to this tile's remote user; the filter drops the current
        // user's own updates. The cover URL is replaced even when the update carries none, and the
        // placeholder is recomputed from whether the placeholder image is hidden.
        disposables.add(iRouter.getLiveRoom().getOnlineUserVM().getObservableOfUserUpdate()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(userUpdate -> TextUtils.equals(userUpdate.userId, mediaModel.getUser().getUserId())
                        && !TextUtils.equals(userUpdate.userId, iRouter.getLiveRoom().getCurrentUser().getUserId()))
                .subscribe(userUpdate -> {
                    if (userUpdate.audioState != null) {
                        audioState = userUpdate.audioState;
                    }
                    if (userUpdate.videoState != null) {
                        videoState = userUpdate.videoState;
                    }
                    videoCloseBackGroundUrl = userUpdate.cameraCover;
                    changePlaceholderState(ivPlaceholder.getVisibility() != View.VISIBLE);
                }));

        // Every tile keeps this subscription, but the value is always the local recorder's uplink
        // loss. Video loss is used when video is on, audio loss otherwise.
        Disposable upLoss = iRouter.getLiveRoom().getRecorder().getObservableOfUpPacketLossRate().observeOn(AndroidSchedulers.mainThread())
                .subscribe(stats -> {
                    double upLossRate = isVideoOn() ? stats.videoPacketsLostRateSent : stats.audioPacketsLostRateSent;
                    upLossRateQueue.add(upLossRate);
                    recorderAverageUpLinkLossRate = upLossRateQueue.getAverage();
                });

        // Downlink loss is handled only on remote tiles and only for stats whose uid matches this
        // tile's user.
        Disposable downLinkLossRate = iRouter.getLiveRoom().getPlayer()
                .getObservableOfDownLinkLossRate()
                .filter(u -> !isLocalVideo)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(u -> {
                    if (getUserId().equals(u.uid)) {
                        double downLossRate = isVideoOn() ? u.receivedVideoLostRate : u.receivedAudioLossRate;
                        downLinkLossRateQueue.add(downLossRate);
                        double downLossRateAverage = downLinkLossRateQueue.getAverage();
                        // Loss on the presenter's stream is always shown on the presenter tile.
                        // For others, loss above twice the local uplink average is shown here, and
                        // smaller loss is sent to the local tile instead. Example: uplink average
                        // 0.05, downlink 0.12 shows here; 0.08 is sent on.
                        if (getUserModel().equals(iRouter.getLiveRoom().getPresenterUser())) {
                            handlerNetworkUI(downLossRateAverage, false);
                        } else {
                            if (downLossRateAverage > recorderAverageUpLinkLossRate * 2) {
                                handlerNetworkUI(downLossRateAverage, false);
                            } else {
                                iRouter.getSubjectByKey(EventKey.NetWorkLossRateNotify).onNext(downLossRateAverage);
                            }
                        }
                    }
                });

        // This is the receiving end of that notification, and only the local tile shows it.
        Disposable localLossNotify = iRouter.getSubjectByKey(EventKey.NetWorkLossRateNotify).ofType(Double.class)
                .filter(aBoolean -> isLocalVideo)
                .subscribe(downLoss -> handlerNetworkUI(downLoss, false));

        // Board layout pulls the low stream and any other layout the high one. setJoinBlackboard
        // is called again so the audio-only state is recomputed for the new layout.
        disposables.add(iRouter.getLiveRoom().getObservableOfRoomLayoutSwitch()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpRoomLayoutMode -> {
                    if (lpRoomLayoutMode == LPConstants.RoomLayoutMode.BOARD) {
                        setRemoteVideoStreamType(BJYRtcCommon.DualStreamType.VIDEO_STREAM_LOW);
                    } else {
                        setRemoteVideoStreamType(BJYRtcCommon.DualStreamType.VIDEO_STREAM_HIGH);
                    }
                    setJoinBlackboard(isJoinBlackboard);
                }));
        disposables.add(iRouter.getSubjectByKey(EventKey.StudyRoomSwitch)
                .ofType(LPConstants.StudyRoomMode.class)
                .subscribe(mode -> {
                    if (mode.isGalleryLayout()) {
                        setRemoteVideoStreamType(BJYRtcCommon.DualStreamType.VIDEO_STREAM_HIGH);
                    } else {
                        setRemoteVideoStreamType(BJYRtcCommon.DualStreamType.VIDEO_STREAM_LOW);
                    }
                }));

        // Disable and hide events matter only on remote tiles of students (not teachers or
        // assistants) when the current user is not an admin; admins always see every video.
        boolean notTeacherOrAssistant = mediaModel.getUser().getType() != LPConstants.LPUserType.Teacher &&
                mediaModel.getUser().getType() != LPConstants.LPUserType.Assistant;
        if (!isLocalVideo && notTeacherOrAssistant && !BaseUtilsKt.isAdmin(iRouter.getLiveRoom())) {
            disposables.add(iRouter.getLiveRoom().getObservableOfDisableOtherStudentVideo()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onDisableOtherStudentVideoNotify));
            disposables.add(iRouter.getSubjectByKey(EventKey.HideOtherStudentVideo).ofType(Boolean.class)
                    .filter(hide -> !iRouter.getLiveRoom().getDisableOtherStudentVideoData().isDisable())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(hide -> {
                        enablePullAudioOnly = initEnablePullAudioOnly(hide);
                        if (enablePullAudioOnly) {
                            if (!isJoinBlackboard) {
                                remoteVideoStatus = REMOTE_VIDEO_AUTO_CLOSE;
                            }
                        } else {
                            remoteVideoStatus = REMOTE_VIDEO_AUTO_OPEN;
                        }
                        // A group-disabled tile keeps its stream closed; only its status is set to
                        // fully closed.
                        if (!disablePullStream) {
                            changeVideoState(this.mediaModel, true);
                            setVideoOn(isVideoOn());
                            setAudioOn(isAudioOn());
                        } else {
                            remoteVideoStatus = REMOTE_VIDEO_AUDIO_CLOSE;
                        }
                    }));
            // Computes the initial audio-only state from the room's current disable flag, so a
            // tile created mid-class starts in the right state without waiting for an event.
            enablePullAudioOnly = initEnablePullAudioOnly(iRouter.getLiveRoom().getDisableOtherStudentVideoData().isDisable());
            if (enablePullAudioOnly) {
                if (!isJoinBlackboard) {
                    remoteVideoStatus = REMOTE_VIDEO_AUTO_CLOSE;
                }
            } else {
                remoteVideoStatus = REMOTE_VIDEO_AUTO_OPEN;
            }
            setJoinBlackboard(isJoinBlackboard);
        }
        // The loss subscriptions were built above and are added here, so onDestroy disposes them
        // with the rest.
        disposables.add(upLoss);
        disposables.add(downLinkLossRate);
        disposables.add(localLossNotify);
        //1v1设置远端流为高流
        if (iRouter.getLiveRoom().getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.ONEONONE) {
            setRemoteVideoStreamType(BJYRtcCommon.DualStreamType.VIDEO_STREAM_HIGH);
        }
    }

    /**
     * Combines the room's disable flag with the current hide value (false if none was sent). When
     * the result matches the current state it returns early, so repeated notifications do not
     * restart streams.
     */
    private void onDisableOtherStudentVideoNotify(LPDisableOtherStuVideoModel model) {
        boolean disable = model.isDisable();
        boolean hide = iRouter.getSubjectValueByKey(EventKey.HideOtherStudentVideo, Boolean.class, false);
        boolean enablePullAudioOnly = initEnablePullAudioOnly(disable || hide);
        if (enablePullAudioOnly == this.enablePullAudioOnly)
            return;
        this.enablePullAudioOnly = enablePullAudioOnly;
        if (enablePullAudioOnly) {
            if (!isJoinBlackboard) {
                remoteVideoStatus = REMOTE_VIDEO_AUTO_CLOSE;
            }
        } else {
            remoteVideoStatus = REMOTE_VIDEO_AUTO_OPEN;
        }
        if (!disablePullStream) {
            changeVideoState(mediaModel, true);
            setVideoOn(isVideoOn());
            setAudioOn(isAudioOn());
        } else {
            remoteVideoStatus = REMOTE_VIDEO_AUDIO_CLOSE;
        }
    }

    /**
     * 视频尺寸变化
     */
    private void onVideoSizeChanged(IUserModel userModel, LPVideoSizeModel model) throws Exception {
        if (model.userId.equals(userModel.getUserId())) {
            setResolutionText(model.width, model.height);
        }
    }

    /**
     * Maps the loss average onto the ascending thresholds. At or below the first, the tip is
     * cleared; up to the second or third, a middle-level tip and signal level 1 are shown; up to
     * the fourth or fifth, the terrible tip and signal level 2. Example: with thresholds 1, 2, 3,
     * 4, 5 an average of 2.5 gives the level-2 tip and signal level 1.
     */
    private void handlerNetworkUI(double downLossRateAverage, boolean showDialog) {
        if (downLossRateAverage <= packetLossRateLevel.get(0)) {
            $.id(R.id.window_video_network_tips).text("");
            ivSignal.setImageLevel(0);
        } else if (downLossRateAverage <= packetLossRateLevel.get(1)) {
            $.id(R.id.window_video_network_tips).text(getView().getContext().getString(R.string.bjysc_network_tips_level_1)).
                    textColor(R.color.bjysc_low_network_tips_middle);
            ivSignal.setImageLevel(1);
        } else if (downLossRateAverage <= packetLossRateLevel.get(2)) {
            $.id(R.id.window_video_network_tips).text(getView().getContext().getString(R.string.bjysc_network_tips_level_2)).
                    textColor(R.color.bjysc_low_network_tips_middle);
            ivSignal.setImageLevel(1);
        } else if (downLossRateAverage <= packetLossRateLevel.get(3) || downLossRateAverage <= packetLossRateLevel.get(4)) {
            $.id(R.id.window_video_network_tips).text(getView().getContext().getString(R.string.bjysc_network_tips_level_3)).
                    textColor(R.color.bjysc_low_network_tips_terrible);
            ivSignal.setImageLevel(2);
        } else {
            // Above the last threshold, a dialog event is raised only when showDialog is set;
            // otherwise the worst tip is shown inline.
            if (showDialog) {
                iRouter.getSubjectByKey(EventKey.NetworkTipsDialog).onNext(getView().getContext().getString(R.string.bjysc_network_tips_level_5));
            } else {
                $.id(R.id.window_video_network_tips).text(getView().getContext().getString(R.string.bjysc_network_tips_level_3)).
                        textColor(R.color.bjysc_low_network_tips_terrible);
                ivSignal.setImageLevel(2);
            }
        }
    }

    /**
     * Requires setMediaModel to have run; mediaModel is dereferenced directly.
     */
    public IUserModel getUserModel() {
        return mediaModel.getUser();
    }

    public void publishLocalStream() {
        publishLocalStream(false);
    }

    public void publishLocalStream(boolean audioVideo) {
        // The local tile always shows cameraView, so the remote video view is hidden first.
        videoView.setVisibility(View.GONE);
        // In one-on-one rooms an assistant publishes only when the teacher may be off stage.
        // Everyone else publishes both tracks in the foreground, or records both for onResume
        // while in the background.
        if (iRouter.getLiveRoom().getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.ONEONONE) {
            if (getUserModel().getType() == LPConstants.LPUserType.Assistant) {
                if (iRouter.getLiveRoom().getOnlineUserVM().enable1v1TeacherOffStage()) {
                    attachAVideo();
                }
            } else if (isAppForeground()) {
                attachAVideo();
            } else {
                isAudioOnLast = isVideoOnLast = true;
            }
        } else {
            if (getUserModel().getType() == LPConstants.LPUserType.Teacher) {
                //教师
                if (isAppForeground()) {
                    attachAVideo();
                } else {
                    isAudioOnLast = isVideoOnLast = true;
                }
            } else {
                //学生
                if (isAppForeground()) {
                    // A student publishes audio too when class has started and the partner
                    // config's default-audio flag is 1, or when the caller passes audioVideo;
                    // otherwise only video.
                    if ((iRouter.getLiveRoom().isClassStarted() && iRouter.getLiveRoom().getPartnerConfig().liveStudentDefaultAudioOn == 1) || audioVideo) {
                        attachAVideo();
                    } else {
                        attachVideo();
                    }
                } else {
                    // In the background the student's video is always deferred to onResume, and
                    // audio is deferred under the same rule as in the foreground.
                    isVideoOnLast = true;
                    isAudioOnLast = iRouter.getLiveRoom().isClassStarted() && iRouter.getLiveRoom().getPartnerConfig().liveStudentDefaultAudioOn == 1;
                }
            }
        }
    }

    protected boolean isAppForeground() {
        return UtilsKt.isAppForeground(view.getContext());
    }

    /**
     * The public form passes open = false, so a remote tile with video showing has its audio mute
     * reapplied instead of its video unmuted.
     */
    public void changeVideoState(IMediaModel mediaModel) {
        changeVideoState(mediaModel, false);
    }

    /**
     * Refreshes the model and states, applies a changed fit flag, reapplies the status visibility
     * and then restarts the stream. Finally it mutes or stops tracks to match the model and
     * remoteVideoStatus.
     */
    private void changeVideoState(IMediaModel mediaModel, boolean open) {
        this.mediaModel = mediaModel;
        initMediaState(mediaModel);
        if (mediaModel.getUser() instanceof LPUserModel) {
            videoCloseBackGroundUrl = ((LPUserModel) mediaModel.getUser()).cameraCover;
            int userVideoFit = ((LPUserModel) mediaModel.getUser()).videoFit;
            //后台切换全频或者等比例
            if (videoFit != userVideoFit) {
                if (userVideoFit == 0) {
                    videoView.setAspectRatio(LPConstants.LPAspectRatio.Fill);
                } else {
                    videoView.setAspectRatio(LPConstants.LPAspectRatio.Fit);
                }
                stopStreaming(this.mediaModel.getMediaId());
                videoFit = userVideoFit;
            }
        }
        setRemoteVideoStatus(remoteVideoStatus);
        // When both tracks are closed, only the stream is stopped and nothing else is applied.
        if (isRemoteAVideoClose()) {
            stopStreaming(getMediaId());
            return;
        }
        IUserModel replaceUser = iRouter.getLiveRoom().getSpeakQueueVM().getReplacedUser();
        // When the speak queue has an as-camera user and this media id equals the replaced user's
        // id, the flag is false and video is streamed even if the model has video off.
        boolean isOtherVideoPlaying = iRouter.getLiveRoom().getSpeakQueueVM().hasAsCameraUser() ? !getMediaId().equals(replaceUser.getUserId()) : true;
        // Each start first closes any existing stream, so calling this repeatedly restarts the
        // stream instead of stacking playbacks.
        if ((!isOtherVideoPlaying || mediaModel.isVideoOn())) {
            stopStreaming(getMediaId());
            streamVideo(getMediaId());
        } else if (mediaModel.isAudioOn()) {
            stopStreaming(getMediaId());
            streamAudio(getMediaId());
        }

        // If video is on but closed for this viewer, the stream is stopped when there is no audio
        // and only the video is muted otherwise. If it is open, open = true unmutes video and open
        // = false reapplies the audio mute.
        if (mediaModel.isVideoOn()) {
            //视频是开着
            if (isRemoteVideoClose()) {
                //远端视频关闭状态
                if (!mediaModel.isAudioOn()) {
                    stopStreaming(getMediaId());
                } else {
                    mPlayer.muteRemoteVideo(getMediaId(), true);
                }
            } else {
                //远端视频开启
                if (open) {
                    mPlayer.muteRemoteVideo(getMediaId(), false);
                } else {
                    mPlayer.muteRemoteAudio(getMediaId(), !mediaModel.isAudioOn());
                }
            }
        } else {
            // With both tracks off the stream is closed.
            if (!mediaModel.isAudioOn()) {
                stopStreaming(getMediaId());
            }
        }
    }

    /**
     * True only for a remote student tile with a media model when the disable flag is set; the
     * local tile and teachers never pull audio only.
     */
    private boolean initEnablePullAudioOnly(boolean disable) {
        return iRouter != null && mediaModel != null && disable
                && mediaModel.getUser().getType() == LPConstants.LPUserType.Student
                && !isLocalVideo;
    }


    public boolean getEnablePullAudioOnly() {
        return this.enablePullAudioOnly;
    }

    public void setName(String name) {
        $.id(R.id.window_video_name).text(name);
    }

    public boolean isJoinBlackboard() {
        return isJoinBlackboard;
    }

    /**
     * Only audio-only tiles with video on react. The status update is posted to the view's queue,
     * so it runs after the current frame: joining the blackboard or gallery layout opens video,
     * anything else closes it.
     */
    public void setJoinBlackboard(boolean joinBlackboard) {
        isJoinBlackboard = joinBlackboard;
        if (enablePullAudioOnly && isVideoOn && videoView != null) {
            videoView.post(() -> {
                remoteVideoStatus = (isJoinBlackboard || isGalleryLayout()) ? REMOTE_VIDEO_AUTO_OPEN : REMOTE_VIDEO_AUTO_CLOSE;
                changeVideoState(mediaModel);
            });
        }

    }

    public void setZOrderMediaOverlay(boolean overlay) {
        // Does nothing after destruction. The local tile applies the overlay to cameraView and a
        // remote tile to videoView, based on the user id comparison.
        if (isDestroyed()) return;
        isOverlay = overlay;
        if (getUserModel().getUserId().equals(iRouter.getLiveRoom().getCurrentUser().getUserId())) {
            cameraView.setZOrderMediaOverlay(overlay);
        } else {
            videoView.setZOrderMediaOverlay(overlay);
        }
    }

    /**
     * The loading bars run until LoadingListener sees the player report that this media id is
     * ready.
     */
    protected void streamVideo(String mediaId) {
        showLoading();
        if (mPlayer != null) {
            mPlayer.playVideo(mediaId, videoView);
        }
    }

    protected void streamAudio(String mediaId) {
        if (mPlayer != null) {
            mPlayer.playAudio(mediaId);
        }
    }

    /**
     * Hides the loading bars too, so a stream closed before it became ready does not keep
     * animating.
     */
    protected void stopStreaming(String mediaId) {
        hideLoading();
        if (mPlayer != null) {
            mPlayer.playAVClose(mediaId);
        }
    }

    /**
     * The local tile stops publishing; a remote tile closes its player stream.
     */
    public void closeAV() {
        if (isLocalVideo()) {
            if (mRecorder != null) mRecorder.stopPublishing();
        } else {
            stopStreaming(getMediaId());
        }
    }

    /**
     * Does nothing when audio is off, so the muted icon stays. Otherwise levels map to 1 to 4,
     * leaving 0 for muted. Example: LOW gives level 2.
     */
    private void changeMicLevel(LPConstants.VolumeLevel level) {
        if (!isAudioOn()) return;
        int newLevel = 0;
        switch (level) {
            case NONE:
                newLevel = 1;
                break;
            case LOW:
                newLevel = 2;
                break;
            case MIDDLE:
                newLevel = 3;
                break;
            case HIGH:
                newLevel = 4;
                break;
        }
        ivSpeak.setImageLevel(newLevel);
    }

    /**
     * The agree and disagree row is hidden after either choice.
     */
    private void controlHansUp(String userId, boolean isAgree) {
        if (isAgree) {
            iRouter.getLiveRoom().getSpeakQueueVM().agreeSpeakApply(userId);
        } else {
            iRouter.getLiveRoom().getSpeakQueueVM().disagreeSpeakApply(userId);
        }
        llHandsUpControl.setVisibility(View.GONE);
    }

    public void setGroupColor(String color) {
        // Only main-camera tiles, or tiles with no model yet, show the group color strip.
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        if (mediaModel != null && mediaModel.getMediaSourceType() != LPConstants.MediaSourceType.MainCamera) {
            return;
        }
        View viewGroup = $.id(R.id.window_video_view_group).view();
        viewGroup.setVisibility(View.VISIBLE);
        viewGroup.setBackgroundColor(Color.parseColor(color));
    }

    public boolean disablePullStream() {
        return this.disablePullStream;
    }

    public boolean isShowWindow() {
        return showWindow;
    }

    /**
     * Stores the group and copies its id onto the user model, but returns early for the local
     * tile. A remote tile is disabled when media grouping is on and the current user's group
     * differs.
     */
    public void setGroupItem(GroupItem groupItem) {
        this.groupItemModel = groupItem;
        IUserModel user = mediaModel.getUser();
        if (user instanceof LPUserModel) {
            ((LPUserModel) user).groupId = groupItem.id;
        }
        if (isLocalVideo()) return;
        boolean needDisablePullStream = iRouter.getLiveRoom().getOnlineUserVM().isMediaGroup() && iRouter.getLiveRoom().getCurrentUser().getGroup() != groupItem.id;
        if (needDisablePullStream) {
            // An external-camera tile from another group is hidden. Other non-main sources, such
            // as a share, stay visible and keep streaming, because of the early return.
            if (getMediaSourceType() == LPConstants.MediaSourceType.ExtCamera) {
                showWindow = false;
            } else if (getMediaSourceType() != LPConstants.MediaSourceType.MainCamera) {
                showWindow = true;
                return;
            }
        }
        // Disabling closes the stream, hides video and both placeholder images, and shows the
        // group name, or the not-grouped text for id 0.
        if (needDisablePullStream) {
            disablePullStream = true;
            remoteVideoStatus = REMOTE_VIDEO_AUDIO_CLOSE;
            //关闭远端音视频流
            stopStreaming(getMediaId());
            if (videoView != null) videoView.setVisibility(View.GONE);
            placeHolderContainer.setVisibility(View.VISIBLE);
            ivPlaceholderOnlyAudio.setVisibility(View.GONE);
            ivPlaceholder.setVisibility(View.GONE);
            ivSpeak.setImageLevel(isAudioOn ? 1 : 0);
            if (groupItem.id == 0) {
                $.id(R.id.tv_video_group).text(getString(R.string.bjy_group_not_group));
            } else {
                $.id(R.id.tv_video_group).text(groupItem.name);
            }
            $.id(R.id.tv_video_group).visibility(View.VISIBLE);
            //学生不显示成员画面
            if (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Student) {
                showWindow = false;
            }
            if (!showWindow) {
                iRouter.getSubjectByKey(EventKey.PlayerViewHide).onNext(this);
            }
        } else {
            // Re-enabling is done only once, when the tile was disabled before. It restores the
            // status from the audio-only rule and restarts the stream through changeVideoState.
            if (disablePullStream) {
                disablePullStream = false;
                //打开远端音视频流
                if (enablePullAudioOnly) {
                    if (!isJoinBlackboard) {
                        remoteVideoStatus = REMOTE_VIDEO_AUTO_CLOSE;
                    }
                } else {
                    remoteVideoStatus = REMOTE_VIDEO_AUTO_OPEN;
                }
                if (videoView != null) videoView.setVisibility(View.VISIBLE);
                changeVideoState(mediaModel);
                setVideoOn(isVideoOn());
                setAudioOn(isAudioOn());

                $.id(R.id.tv_video_group).visibility(View.GONE);
                // A tile that was hidden is marked visible again, and the same PlayerViewHide
                // event is sent, now with showWindow true.
                if (!showWindow) {
                    showWindow = true;
                    iRouter.getSubjectByKey(EventKey.PlayerViewHide).onNext(this);
                }
            }
        }
    }

    protected void changePlaceholderState(boolean videoOn) {
        // With video on or no cover URL, the default mute drawable is shown. Otherwise the cover
        // is loaded asynchronously, and success swaps in a full-bleed image while failure falls
        // back to the default drawable.
        if (videoOn || TextUtils.isEmpty(videoCloseBackGroundUrl)) {
            setPlaceholderResource(false, view.getContext().getResources().getDrawable(R.drawable.base_ic_video_camera_mute));
            $.id(R.id.tv_video_placeholder).text(R.string.bjysc_study_room_study_status_camera_mute);
        } else {
            simpleTarget = Glide.with(context).load(videoCloseBackGroundUrl)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            setPlaceholderResource(true, resource);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            setPlaceholderResource(false, view.getContext().getResources().getDrawable(R.drawable.base_ic_video_camera_mute));
                            $.id(R.id.tv_video_placeholder).text(R.string.bjysc_study_room_study_status_camera_mute);
                            super.onLoadFailed(errorDrawable);
                        }
                    });
        }
        // A media state other than Normal then overrides the image and text: Unavailable shows the
        // error icon, Backstage shows the backstage icon and also sets visibility from isVideoOn,
        // and any other state shows the occupied icon.
        if (mediaModel != null) {
            if (videoState != LPConstants.MediaState.Normal) {
                if (videoState == LPConstants.MediaState.Unavailable) {
                    setPlaceholderResource(false, view.getContext().getResources().getDrawable(R.drawable.base_ic_video_camera_error));
                    $.id(R.id.tv_video_placeholder).text(R.string.bjysc_study_room_study_status_canot_use);
                } else if (videoState == LPConstants.MediaState.Backstage) {
                    setPlaceholderResource(false, view.getContext().getResources().getDrawable(R.drawable.base_ic_video_backstage));
                    $.id(R.id.tv_video_placeholder).text(R.string.bjysc_study_room_study_status_backstage);
                    ivPlaceholder.setVisibility(isVideoOn ? View.INVISIBLE : View.VISIBLE);
                    placeHolderContainer.setVisibility(isVideoOn ? View.INVISIBLE : View.VISIBLE);
                    ivPlaceholderOnlyAudio.setVisibility(View.GONE);
                } else {
                    setPlaceholderResource(false, view.getContext().getResources().getDrawable(R.drawable.base_ic_video_occupied));
                    $.id(R.id.tv_video_placeholder).text(R.string.bjysc_study_room_study_status_canot_use);
                }
            }
            // With audio off, an Unavailable audio state shows the mic error icon. Otherwise the
            // level-list mic resource is restored at level 0, which replaces an earlier error
            // icon.
            if (!isAudioOn) {
                if (audioState == LPConstants.MediaState.Unavailable) {
                    ivSpeak.setImageResource(R.drawable.bjysc_video_ic_mic_error);
                } else {
                    ivSpeak.setImageResource(R.drawable.level_ic_video_mic);
                    ivSpeak.setImageLevel(0);
                }
            }
            // Group-disabled tiles keep the group label and hide both placeholder images on every
            // refresh.
            if (disablePullStream) {
                if (groupItemModel != null && groupItemModel.id != 0) {
                    $.id(R.id.tv_video_group).text(groupItemModel.name);
                } else {
                    $.id(R.id.tv_video_group).text(getString(R.string.bjy_group_not_group));
                }
                placeHolderContainer.setVisibility(View.VISIBLE);
                ivPlaceholderOnlyAudio.setVisibility(View.GONE);
                ivPlaceholder.setVisibility(View.GONE);
                ivSpeak.setImageLevel(isAudioOn ? 1 : 0);
            }
        }
    }

    /**
     * ok = true saves the original layout params once and stretches the image with center crop; ok
     * = false restores them with fit center. Because the saved params double as the flag, repeated
     * calls with the same ok value do not stack changes.
     */
    protected void setPlaceholderResource(boolean ok, Drawable placeholder) {
        if (iRouter == null) return;
        if (ok && videoCloseImageOriginParams == null) {
            videoCloseImageOriginParams = (ConstraintLayout.LayoutParams) ivPlaceholder.getLayoutParams();
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(videoCloseImageOriginParams);
            params.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
            params.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
            params.bottomMargin = 0;
            ivPlaceholder.setLayoutParams(params);
            ivPlaceholder.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if (!ok && videoCloseImageOriginParams != null) {
            ivPlaceholder.setLayoutParams(videoCloseImageOriginParams);
            ivPlaceholder.setScaleType(ImageView.ScaleType.FIT_CENTER);
            videoCloseImageOriginParams = null;
        }
        ivPlaceholder.setImageDrawable(placeholder);
    }

    public void clearGroupColor() {
        View viewGroup = $.id(R.id.window_video_view_group).view();
        viewGroup.setVisibility(View.GONE);
    }

    public String getName() {
        // Reads the name back from the label, so it returns the encoded form set by setName.
        return ((TextView) $.id(R.id.window_video_name).view()).getText().toString();
    }

    public String getUserId() {
        return mediaModel != null ? mediaModel.getUser().getUserId() : "";
    }

    public String getMediaId() {
        return mediaModel != null ? mediaModel.getMediaId() : "";
    }

    public boolean isOverlay() {
        return isOverlay;
    }

    /**
     * Records whether the menu is allowed and always hides the menu icon, so the menu opens only
     * from a tile tap.
     */
    public void showMenu(boolean show) {
        isShowMenu = show;
        ivMenu.setVisibility(View.GONE);
    }

    public boolean isShowMenu() {
        // Both the stored flag and the tutor check must allow the menu.
        return isShowMenu && isShowSingleTutorMenu();
    }

    public void showTutorHelpIcon(boolean show) {

    }

    /**
     * Both tutor checks are public and return false in this class, so isShowSingleTutorMenu is
     * true unless a subclass overrides them.
     */
    public boolean isSelfSingleTutorHelping() {
        return false;
    }

    public boolean isSingleTutorHelping() {
        return false;
    }

    public void showHandsUpIcon(boolean show) {
        // The raised-hand icon is never shown in the study room's gallery mode.
        ivHandsUp.setVisibility(show && !(iRouter.getLiveRoom().getStudyRoomVM().getStudyRoomMode().isGalleryLayout()) ? View.VISIBLE : View.GONE);
    }

    public void showHandsUpControl(boolean show) {
        llHandsUpControl.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showTutorHandleIcon(boolean show) {

    }

    public boolean isLocalVideo() {
        return isLocalVideo;
    }

    public void setMenuState(boolean isSelected) {
        ivMenu.setSelected(isSelected);
    }

    /**
     * The local tile reports the recorder's real attach state; a remote tile reports the flag set
     * from the model or events.
     */
    public boolean isVideoOn() {
        if (isLocalVideo) {
            return mRecorder.isVideoAttached();
        }
        return isVideoOn;
    }

    public boolean isAudioOn() {
        if (isLocalVideo) {
            return mRecorder.isAudioAttached();
        }
        return isAudioOn;
    }

    public boolean isDrawAuthOn() {
        return isDrawAuthOn;
    }

    public void setDrawAuthOn(boolean isDrawAuthOn) {
        this.isDrawAuthOn = isDrawAuthOn;
        ivDrawAuth.setVisibility(isDrawAuthOn ? View.VISIBLE : View.GONE);
    }

    public void setPPTAuthOn(boolean isPPTAuthOn) {
        this.isPPTAuthOn = isPPTAuthOn;
        ivPPTAuth.setVisibility(isPPTAuthOn ? View.VISIBLE : View.GONE);
    }

    public boolean isPPTAuthOn() {
        return isPPTAuthOn;
    }

    public boolean isAssistCameraOn() {
        return isAssistCameraOn;
    }

    public void setAssistCameraOn(boolean assistCameraOn) {
        isAssistCameraOn = assistCameraOn;
    }

    public boolean isScreenShareOn() {
        return isScreenShareOn;
    }

    public void setScreenShareOn(boolean screenShareOn) {
        isScreenShareOn = screenShareOn;
    }

    /**
     * Updates the mic level and audio-only icon, then decides the menu. Your own tile always
     * allows it; a student viewer only when the remote video is on; an assistant viewer not for a
     * teacher unless both tracks are on; anyone else always.
     */
    public void setAudioOn(boolean isAudioOn) {
        this.isAudioOn = isAudioOn;
        ivSpeak.setImageLevel(isAudioOn ? 1 : 0);
        ivPlaceholderOnlyAudio.setImageResource(this.isAudioOn ? R.drawable.ic_only_audio_normal : R.drawable.ic_only_audio_none);
        if (getUserId().equals(iRouter.getLiveRoom().getCurrentUser().getUserId())) {
            showMenu(true);
        } else {
            if (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Student) {
                showMenu(isVideoOn());
            } else {
                if (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Assistant) {
                    //助教：老师音视频未全开时不显示菜单
                    showMenu(!(getUserModel().getType() == LPConstants.LPUserType.Teacher &&
                            (!isAudioOn() || !isVideoOn())));
                } else {
                    showMenu(true);
                }
            }
        }
    }

    /**
     * The local tile only refreshes the placeholder. On a remote tile, videoView is visible only
     * when video is on and not closed for this viewer, and the menu follows the same viewer rules
     * as setAudioOn.
     */
    public void setVideoOn(boolean isVideoOn) {
        this.isVideoOn = isVideoOn;
        if (getUserId().equals(iRouter.getLiveRoom().getCurrentUser().getUserId())) {
            showMenu(true);
            changePlaceHolder();
        } else {
            videoView.setVisibility(this.isVideoOn && !isRemoteVideoClose() ? View.VISIBLE : View.GONE);
            changePlaceHolder();
            if (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Student) {
                showMenu(isVideoOn());
            } else {
                if (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Assistant) {
                    //助教：老师音视频未全开时不显示菜单
                    showMenu(!(getUserModel().getType() == LPConstants.LPUserType.Teacher &&
                            (!isAudioOn() || !isVideoOn())));
                } else {
                    showMenu(true);
                }
            }
        }
    }

    private void changePlaceHolder() {
        // INVISIBLE keeps the placeholder's space in the layout. It is hidden only when video is
        // on and the tile is not group-disabled.
        ivPlaceholder.setVisibility(isVideoOn && !disablePullStream ? View.INVISIBLE : View.VISIBLE);
        changePlaceholderState(isVideoOn);
        // With video on but closed for this viewer, loading is stopped and the placeholder
        // container stays up. With video off, the container is shown and the audio-only icon
        // hidden.
        if (isVideoOn) {
            if (isRemoteVideoClose()) {
                hideLoading();
                placeHolderContainer.setVisibility(View.VISIBLE);
                if (!isRemoteAVideoClose()) {
                    ivPlaceholderOnlyAudio.setVisibility(View.VISIBLE);
                }
            } else {
                placeHolderContainer.setVisibility(View.GONE);
            }
        } else {
            placeHolderContainer.setVisibility(View.VISIBLE);
            ivPlaceholderOnlyAudio.setVisibility(View.GONE);
        }
    }

    public String getSelfTutorId() {
        // Returns an empty string when no tutor value has been sent.
        return iRouter.getSubjectValueByKey(EventKey.StudyStatusTutor, String.class, "");
    }

    public boolean isRemoteVideoClose() {
        // Any status other than the two open ones counts as closed, including
        // REMOTE_VIDEO_AUDIO_CLOSE.
        return !(remoteVideoStatus == REMOTE_VIDEO_AUTO_OPEN || remoteVideoStatus == REMOTE_VIDEO_HAND_OPEN);
    }

    public boolean isRemoteAVideoClose() {
        // Only the full audio-and-video close matches here; changeVideoState stops the stream when
        // this is true.
        return remoteVideoStatus == REMOTE_VIDEO_AUDIO_CLOSE;
    }

    /**
     * Sets the status without touching any view, unlike setRemoteVideoStatus; the next
     * changeVideoState applies it.
     */
    public void setVideoRemoteClose(int remoteClose) {
        this.remoteVideoStatus = remoteClose;
    }

    /**
     * Example: AUTO_CLOSE with isVideoOn true shows the placeholder container and the audio-only
     * icon and hides videoView. cameraView is hidden here because remote video is always shown
     * through videoView.
     */
    public void setRemoteVideoStatus(@RemoteVideoStatus int remoteVideoStatus) {
        this.remoteVideoStatus = remoteVideoStatus;
        placeHolderContainer.setVisibility(isRemoteVideoClose() || !isVideoOn ? View.VISIBLE : View.GONE);
        ivPlaceholderOnlyAudio.setVisibility(isRemoteVideoClose() && !isRemoteAVideoClose() && !disablePullStream ? View.VISIBLE : View.GONE);
        videoView.setVisibility(isRemoteVideoClose() ? View.GONE : View.VISIBLE);
        if (cameraView.getVisibility() == View.VISIBLE) {
            cameraView.setVisibility(View.GONE);
        }
    }

    /**
     * 远端关闭或打开视频
     */
    public void muteRemoteVideo(boolean open) {
        // The flag is passed straight to the player's mute call, so true mutes. With false and no
        // video playing, the stream is restarted with video instead of being unmuted.
        if (mPlayer != null) {
            if (!open && !mPlayer.isVideoPlaying(getMediaId())) {
                stopStreaming(getMediaId());
                streamVideo(getMediaId());
            } else {
                mPlayer.muteRemoteVideo(getMediaId(), open);
            }
        }
    }


    int[] getMenuPosition() {
        // Rebuilds the screen point from the stored offset and the tile's current position.
        // Example: currentX 200 on a tile moved from 300 to 350 gives 550.
        return new int[]{currentX + getWindowPosition()[0], currentY + getWindowPosition()[1]};
    }

    public void setAwardTvVisibility(int visibility) {
        awardContainer.setVisibility(visibility);
    }

    public void setAwardCount(int usedCount) {
        // A positive count shows the award area, but a zero count never hides it; the count text
        // is updated either way.
        if (usedCount > 0) awardContainer.setVisibility(View.VISIBLE);
        awardCount.setText(String.valueOf(usedCount));
    }

    private AwardPopupWindow awardPopupWindow;

    /**
     * Exactly one enabled award config sets its logo and a direct award; none or several enabled
     * show the default icon and clear the direct award. A null config array leaves the icon and
     * award unchanged.
     */
    private void initAward(IVideoWindowCallback callback) {
        LPAwardConfig[] awardConfigs = iRouter.getLiveRoom().getAwardConfigs();
        if (awardConfigs == null) {
            return;
        }
        LPAwardConfig awardConfig = null;
        int enableCount = 0;
        for (LPAwardConfig config : awardConfigs) {
            if (config.isEnable == 1) {
                enableCount++;
                awardConfig = config;
            }
        }
        if (enableCount > 1 || awardConfig == null) {
            awardIcon.setImageResource(R.drawable.base_ic_video_award_default);
            availableAward = null;
            return;
        }
        awardIcon.setImageDrawable(LPConstants.getAwardTypeDrawable(awardConfig.key, LPConstants.AwardTypeDrawable.Logo));
        availableAward = awardConfig;
    }

    public void setAwardClickListener(VideoWindow.IVideoWindowCallback callback) {
        initAward(callback);
        // With no direct award, the popup is created once and toggled, and it is given the current
        // user each time it opens. A direct award is granted only when the current user is an
        // admin.
        $.id(R.id.window_video_awards).clicked(v -> {
            if (availableAward == null) {
                if (awardPopupWindow == null) {
                    awardPopupWindow = new AwardPopupWindow(context, getUserModel(), callback::onAwardTvClicked);
                }
                if (awardPopupWindow.isShowing()) {
                    awardPopupWindow.dismiss();
                } else {
                    awardPopupWindow.setUserModel(getUserModel());
                    awardPopupWindow.show($.id(R.id.window_video_awards).view());
                }
            } else {
                if (!BaseUtilsKt.isAdmin(iRouter.getLiveRoom())) return;
                callback.onAwardTvClicked(getUserModel(), availableAward.key);
            }
        });
    }

    public LPConstants.MediaSourceType getMediaSourceType() {
        return mediaModel.getMediaSourceType();
    }

    public boolean isScreenShare() {
        return mediaModel.isScreenShare();
    }

    public void setBottomVisibility(int visibility) {
        clBottom.setVisibility(visibility);
    }

    public class LoadingListener implements LPPlayerListener {
        private WeakReference<VideoWindow> videoWindowWeakReference;

        LoadingListener(VideoWindow videoWindow) {
            videoWindowWeakReference = new WeakReference<>(videoWindow);
        }

        @Override
        public void onPlayClose(String mediaId) {
        }

        @Override
        public void onPlayAudioSuccess(String mediaId) {
        }

        @Override
        public void onPlayVideoSuccess(String mediaId) {
        }

        @Override
        public void onReadyToPlay(String mediaId) {
            if (Objects.equals(mediaId, mediaModel.getMediaId())) {
                LPLogger.d(TAG, "onReadyToPlay mediaId=" + mediaId);
            }
            hideLoading(mediaId);
            //初次订阅，复位分路收流
            VideoWindow videoWindow = VideoWindow.this;
            videoWindow.setRemoteVideoStreamType(defaultRemoteStreamType);
        }

        /**
         * Looks the tile up through the weak reference and ignores ready events for other media
         * ids, since the player reports every stream to every listener.
         */
        private void hideLoading(String mediaId) {
            VideoWindow videoWindow = videoWindowWeakReference.get();
            if (videoWindow == null || videoWindow.getView() == null) return;
            if (!TextUtils.equals(mediaId, videoWindow.getMediaId())) {
                return;
            }
            LPLogger.d(TAG, "hideLoading mediaId=" + mediaId);
            videoWindow.hideLoading();
        }


    }

    /**
     * The listener is registered with the player only once per tile. The animator is created once
     * and then runs forever, reversing between 0.5 and 1 every 500 ms.
     */
    private void showLoading() {
        if (loadingListener == null) {
            loadingListener = new LoadingListener(this);
            mPlayer.addPlayerListener(loadingListener);
        }
        $.id(R.id.item_speak_speaker_loading_container).visible();
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0.5f, 1);
            animator.setDuration(500);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(-1);
            animator.setRepeatMode(ValueAnimator.REVERSE);
        }
        // Each bar gets the animated value plus 0.25 per bar position; values above 1 are mirrored
        // as 2 - value and values above 1.5 are lowered by 1. Example: 0.6 gives scales of 0.6,
        // 0.85, 0.9, 0.65 and 0.6.
        animator.addUpdateListener(animation -> {
            float ratio = (float) animation.getAnimatedValue();
            for (int index : loadingImgGroup) {
                if (ratio < 0.5f || ratio > 1.5f) {
                    ratio = ratio - 1;
                    $.id(index).view().setScaleY(ratio);
                } else {
                    $.id(index).view().setScaleY(ratio > 1 ? 2 - ratio : ratio);
                }
                $.id(index).view().requestLayout();
                ratio += 0.25f;
            }
        });
        animator.start();
    }

    /**
     * All update listeners are removed before the animator is cancelled, so the next showLoading
     * starts with only its own listener. It returns early when the view helper is gone.
     */
    private void hideLoading() {
        if ($ == null) return;
        $.id(R.id.item_speak_speaker_loading_container).gone();
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
        for (int index : loadingImgGroup) {
            $.id(index).view().clearAnimation();
        }
    }


    @Override
    protected void unSubscribe() {
        super.unSubscribe();
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
    }


    @Override
    public void onDestroy() {
        // Subscriptions are cleared first so no callback runs against the recorder and player
        // nulled below. closeAV runs while both are still set.
        disposables.clear();
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
        RxUtils.dispose(timer);
        closeAV();
        if (mPlayer != null) {
            mPlayer.removePlayerListener(loadingListener);
        }
        if (awardPopupWindow != null) {
            awardPopupWindow.dismiss();
            awardPopupWindow.onDestroy();
            awardPopupWindow = null;
            availableAward = null;
        }
        mPlayer = null;
        mRecorder = null;
        upLossRateQueue.clear();
        downLinkLossRateQueue.clear();
        if (simpleTarget != null) {
            // Glide is cleared only while the Activity is alive, since Glide.with throws
            // IllegalArgumentException for a destroyed Activity.
            if (context instanceof Activity) {
                if (!((Activity) context).isDestroyed()) {
                    Glide.with(context).clear(simpleTarget);
                }
            }
        }
        super.onDestroy();
    }

    public boolean isDestroyed() {
        // Follows the base class flag isWindowInit; setZOrderMediaOverlay checks it.
        return !isWindowInit;
    }

    public void setRemoteVideoStreamType(BJYRtcCommon.DualStreamType type) {
        // Ignored on the local tile. A remote tile remembers the type so LoadingListener can
        // reapply it when the stream becomes ready.
        if (isLocalVideo()) return;
        mPlayer.setRemoteVideoStreamType(getMediaId(), type);
        this.defaultRemoteStreamType = type;
    }

    public void setResolutionText(int width, int height) {
        // Formats as width*height, for example 640*360; the label is hidden from the constructor
        // on.
        resolutionTest.setText(width + "*" + height);
    }

    public void setAspectRatio(LPConstants.LPAspectRatio aspectRatio) {
        cameraView.setAspectRatio(aspectRatio);
        videoView.setAspectRatio(aspectRatio);
    }

    public interface IVideoWindowCallback {
        void onAwardTvClicked(IUserModel userModel, String id);
    }

    private void showPermissionNotGrantedDialog(String content) {
        // A single-button warning dialog whose only button closes it.
        CommonDialog dialog = new CommonDialog(context, CommonDialog.ChoiceMode.Single_Blue);
        dialog.setIconDrawableId(R.drawable.ic_warning)
                .setMainDisplayText(content)
                .setPositive(context.getResources().getText(R.string.bjysc_confirm).toString(), (dialogInterface, i) -> dialogInterface.dismiss()).show();
    }

    /**
     * Always allows audio here; the AttachAudio event handler detaches audio when this returns
     * false.
     */
    protected boolean canAttachAudio() {
        return true;
    }
}

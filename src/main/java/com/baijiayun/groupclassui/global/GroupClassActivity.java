/*
 * Hosts a live small-class room: it enters the room through a LoadingWindow, builds the classroom
 * screen once the room is ready, and connects every panel, dialog and toolbar to the room through
 * a RouterImpl event bus keyed by EventKey. Control runs onCreate → doCreate → enterRoom, and the
 * loading callback calls initSuccess, which inflates the layout once, starts the room-driven
 * subscriptions in subscribeWithLiveRoom and shows the toolbar, video and chat. UI-driven handlers
 * live in subscribeWithEventKey, which is re-run after every router clear. All of these
 * subscriptions share the disposables container, which reconnect, reEnterRoom and release clear.
 * The entry parameters are kept in localSaveBundle so that a recreated activity or a re-entry
 * rebuilds the same room. Registered IRoomStatusListeners are told whenever the room becomes
 * active or inactive.
 */
package com.baijiayun.groupclassui.global;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiahulian.common.permission.AppPermissions;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyutils.drawable.DrawableBuilder;
import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.bjyutils.log.LPLogger;
import com.baijiayun.bjyutils.reactivex.RxUtils;
import com.baijiayun.bjyutils.screen.DisplayUtils;
import com.baijiayun.glide.Glide;
import com.baijiayun.groupclassui.InteractiveClassUI;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.base.BaseGroupPresenter;
import com.baijiayun.groupclassui.chat.ChatWindow;
import com.baijiayun.groupclassui.chat.FloatChatMessageAdapter;
import com.baijiayun.groupclassui.chat.GroupMessageSendFragment;
import com.baijiayun.groupclassui.chat.MessageSendFragmentCallBack;
import com.baijiayun.groupclassui.chat.preview.IChatMessageCallback;
import com.baijiayun.groupclassui.container.FullScreenContainer;
import com.baijiayun.groupclassui.container.MenuContainer;
import com.baijiayun.groupclassui.container.RoomBackgroundContainer;
import com.baijiayun.groupclassui.container.SeatContainer;
import com.baijiayun.groupclassui.container.StudyRoomContainer;
import com.baijiayun.groupclassui.container.SyncContainer;
import com.baijiayun.groupclassui.container.VideoContainerListener;
import com.baijiayun.groupclassui.container.VideoMenuContainer;
import com.baijiayun.groupclassui.dialog.QRcodeDialog;
import com.baijiayun.groupclassui.dialog.StudyNoteDialog;
import com.baijiayun.groupclassui.dialog.TimerNoteDialog;
import com.baijiayun.groupclassui.layer.GroupLayer;
import com.baijiayun.groupclassui.layer.ReminderLayer;
import com.baijiayun.groupclassui.model.NotifyAwardModel;
import com.baijiayun.groupclassui.model.VideoMenuControlModel;
import com.baijiayun.groupclassui.studyreport.StudyReportActivity;
import com.baijiayun.groupclassui.user.OnlineUserWindow;
import com.baijiayun.groupclassui.user.ReplaceUserWithStatus;
import com.baijiayun.groupclassui.user.StudentOnlineUserWindow;
import com.baijiayun.groupclassui.user.UserStatus;
import com.baijiayun.groupclassui.util.FECompatUtil;
import com.baijiayun.groupclassui.util.IntentDataHolder;
import com.baijiayun.groupclassui.util.InteractiveUtils;
import com.baijiayun.groupclassui.util.LinearLayoutWrapManager;
import com.baijiayun.groupclassui.util.ReplaceWindowGenerateUtil;
import com.baijiayun.groupclassui.widget.DragRelativeLayout;
import com.baijiayun.groupclassui.window.IRoomStatusListener;
import com.baijiayun.groupclassui.window.multiupload.PreviewImgWindow;
import com.baijiayun.groupclassui.window.setting.SettingWindow;
import com.baijiayun.groupclassui.window.status.StatusBarWindow;
import com.baijiayun.groupclassui.window.study.DisplayStudyQuestion;
import com.baijiayun.groupclassui.window.study.QuestionRecordWindow;
import com.baijiayun.groupclassui.window.study.QuickQuestionState;
import com.baijiayun.groupclassui.window.study.QuickQuestionWindow;
import com.baijiayun.groupclassui.window.studyreport.StudyReportDialogFragment;
import com.baijiayun.groupclassui.window.studyreport.StudyReportDialogPresenter;
import com.baijiayun.groupclassui.window.toolbar.BitmapSettingWindow;
import com.baijiayun.groupclassui.window.toolbar.DrawLineMode;
import com.baijiayun.groupclassui.window.toolbar.DrawTextSettingWindow;
import com.baijiayun.groupclassui.window.toolbar.DrawWidthSettingWindow;
import com.baijiayun.groupclassui.window.toolbar.GraphMenuWindow;
import com.baijiayun.groupclassui.window.toolbar.TextEditWindow;
import com.baijiayun.groupclassui.window.toolbar.ToolbarWindow;
import com.baijiayun.groupclassui.window.video.VideoWindow;
import com.baijiayun.livebase.base.BaseDialogFragment;
import com.baijiayun.livebase.base.BasePresenter;
import com.baijiayun.livebase.base.BaseView;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.context.LPError;
import com.baijiayun.livebase.models.LPJsonModel;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livebase.utils.FileUtils;
import com.baijiayun.livebase.utils.LPDeviceUuidFactory;
import com.baijiayun.livebase.utils.LPObservable;
import com.baijiayun.livebase.utils.ThemeDataUtil;
import com.baijiayun.livebase.widgets.dialog.CommonDialog;
import com.baijiayun.livebase.widgets.dialog.NoteDialog;
import com.baijiayun.livebase.widgets.dialog.preview.ChatImgSaveModel;
import com.baijiayun.livebase.widgets.dialog.preview.ChatPictureViewFragment;
import com.baijiayun.livebase.widgets.dialog.preview.ChatSavePicDialogFragment;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.listener.OnCountDownListener;
import com.baijiayun.livecore.listener.OnPhoneRollCallListener;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.baijiayun.livecore.models.LPPlayerViewUpdateModel;
import com.baijiayun.livecore.models.LPRedPacketModel;
import com.baijiayun.livecore.models.LPRoomRollCallResultModel;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative;
import com.baijiayun.livecore.ppt.whiteboard.shape.BitmapShape;
import com.baijiayun.livecore.utils.LPSdkVersionUtils;
import com.baijiayun.liveuibase.base.BaseUIConstant;
import com.baijiayun.liveuibase.base.BaseWindow;
import com.baijiayun.liveuibase.loading.LoadingWindow;
import com.baijiayun.liveuibase.loading.OnLoadingCompleteListener;
import com.baijiayun.liveuibase.skin.SkinInflateFactory;
import com.baijiayun.liveuibase.toolbox.ToolboxClickListener;
import com.baijiayun.liveuibase.toolbox.ToolboxWindow;
import com.baijiayun.liveuibase.toolbox.bonuspoints.BonusPointsWindow;
import com.baijiayun.liveuibase.toolbox.browser.Tuple;
import com.baijiayun.liveuibase.toolbox.evaluation.EvaDialogFragment;
import com.baijiayun.liveuibase.toolbox.evaluation.EvaDialogPresenter;
import com.baijiayun.liveuibase.toolbox.redpacket.RedPacketFragment;
import com.baijiayun.liveuibase.toolbox.redpacket.RedPacketPresenter;
import com.baijiayun.liveuibase.toolbox.rollcall.RollCallStatus;
import com.baijiayun.liveuibase.toolbox.screenshare.ScreenShareHelper;
import com.baijiayun.liveuibase.utils.BaseUtilsKt;
import com.baijiayun.liveuibase.utils.ToastUtil;
import com.baijiayun.liveuibase.widgets.AwardView;
import com.baijiayun.liveuibase.widgets.dialog.QuestionDialogFragment;
import com.baijiayun.liveuibase.widgets.dialog.ReportDialog;
import com.baijiayun.liveuibase.widgets.popupwindow.BaseAutoArrangePopupWindow;
import com.google.gson.JsonObject;
import com.tencent.mmkv.MMKV;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class GroupClassActivity extends AppCompatActivity implements IChatMessageCallback, RouterListener {
    private final String TAG = GroupClassActivity.class.getName();
    /**
     * Created by initChatWindow when it is null; release destroys and nulls it, and the next
     * DisplayChat or initSuccess builds a new one.
     */
    ChatWindow chatWindow;
    /**
     * Created inside enterRoom's device-check callback on first entry and kept on re-entry, where
     * only its LiveRoom is swapped. It is null until that callback runs, which is why
     * onBackPressed and the loading error path check it.
     */
    RouterImpl router;
    private ConstraintLayout clContainer;
    private FrameLayout menuContainer;
    private FrameLayout statusBarContainer;
    /**
     * Points at either the StudyRoomContainer or the SeatContainer, whichever initView made
     * visible for the room type; the rest of the class uses it only through the
     * VideoContainerListener interface.
     */
    private VideoContainerListener videoContainer;
    private RoomBackgroundContainer roomBackgroundContainer;
    private FrameLayout videoDragContainer;
    /**
     * Holds the full-screen toolbar, GroupLayer overlays and, while isFullScreenOn is set, the
     * text edit box.
     */
    private FullScreenContainer fullContainer;
    private SyncContainer syncContainer;
    private FrameLayout chatWindowContainer;
    private FrameLayout settingContainer;
    private FrameLayout userWindowContainer;
    /**
     * Shared host for the quick question window, the question record window and the image preview.
     * It swallows every touch, so it must be hidden (GONE) when it is empty, or it blocks the
     * screen beneath it.
     */
    private FrameLayout popupWindowContainer;
    private FrameLayout bonusPointsContainer;
    private VideoMenuContainer videoMenuContainer;
    private AwardView awardView;
    private StatusBarWindow statusBarWindow;
    private SettingWindow settingWindow;
    private QuickQuestionWindow quickQuestionWindow;
    private QuestionRecordWindow questionRecordWindow;
    private LoadingWindow loadingWindow;
    private PreviewImgWindow previewImgWindow;
    /**
     * Replaced on each showEvaluation, which first dismisses the previous instance if it is still
     * added.
     */
    private EvaDialogFragment evaDialogFragment;

    /**
     * Built on the first CloseDialog event and reused afterwards, so its texts and report button
     * reflect the role and room state at that first moment.
     */
    private CommonDialog exitDialog;
    private CommonDialog helpDialog;
    private CommonDialog closeBrowserDialog;
    private CommonDialog networkTipsDialog;
    private CommonDialog errorDialog;
    private BonusPointsWindow bonusPointsWindow;

    private QRcodeDialog qrCodeDialog;
    private NoteDialog noteDialog;
    private OnlineUserWindow onlineUserWindow;
    private StudentOnlineUserWindow studentOnlineUserWindow;
    /**
     * Set by reconnect and cleared by enterRoom. When the user presses retry, showReEnterDialog
     * uses it to choose between a lightweight reconnect and a full reEnterRoom.
     */
    private boolean isReconnect = false;
    /**
     * Decides whether the text edit box is attached to fullContainer or to menuContainer, and
     * whether showToolbarWindow adds the full-screen toolbar.
     */
    private boolean isFullScreenOn = false;
    /**
     * Last forbid state that was reported, so the chat-forbid stream shows a reminder only when
     * the state actually changes.
     */
    private boolean isSelfForbidChat = false;
    /**
     * Caches the external-camera scanner URL so the QR dialog can reopen without a new request;
     * cleared when that camera stops.
     */
    private String qrCodeUrl;
    /**
     * Set from the checkbox of the end-scanner dialog. When the camera then reports off,
     * AttachVideo is published once and the flag is reset.
     */
    private boolean attachLocalVideo;

    private ToolbarWindow toolbarWindow;
    private ToolboxWindow toolboxWindow;
    ScreenShareHelper screenShareHelper;

    private RecyclerView chatFloatWindowRecyclerView;
    private FloatChatMessageAdapter floatChatMessageAdapter;
    /**
     * Remembers the last DisplayFloatChat value so that closing the full chat window restores the
     * floating panel to that state.
     */
    private boolean floatChatWindowStatus;

    /**
     * Keeps setContentView and initView to a single run across re-entries and reconnects;
     * reEnterRoom resets it only when asked to rebuild the layout.
     */
    private boolean hasSetContentView = false;
    /**
     * True from the start of subscribeWithLiveRoom until the next reconnect or re-entry.
     * onBackPressed, onResume and onStop use it to decide whether the room can be used.
     */
    private boolean enterRoomSuccess = false;

    /**
     * Installed as the LayoutInflater factory before inflation so that theme colours loaded in
     * initSuccess can be applied to the inflated views.
     */
    private SkinInflateFactory skinInflateFactory;

    /**
     * Shown while a window is in full screen and hidden when it leaves full screen or the room
     * reconnects.
     */
    private View fullBgContainer;
    private View eyeCareWindow;

    // for function toolbar
    private DrawTextSettingWindow drawTextMenu;
    private GraphMenuWindow graphMenu;
    private DrawWidthSettingWindow drawWidthMenuForBrush;
    private DrawWidthSettingWindow drawWidthMenuForMarker;
    private BitmapSettingWindow bitmapSettingWindow; // for bitmapShape
    /**
     * The view of bitmapSettingWindow; it is detached on a background tap or when a bitmap shape
     * is erased.
     */
    private View bitmapShapeSettingBar;
    private TextEditWindow textEditWindow;
    /**
     * The view of textEditWindow. Its parent is either menuContainer or fullContainer, or it has
     * none, and several handlers test its parent to know whether text editing is in progress.
     */
    private View drawTextEdit;

    /**
     * Shared by every room and UI subscription. reconnect, reEnterRoom and release call clear
     * rather than dispose, so the container stays usable for the next round of subscriptions;
     * onDestroy disposes it for good.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Kept outside disposables, so a release does not cancel an image transfer that is running; it
     * is replaced by parseCourseware and disposed in onDestroy.
     */
    Disposable disposableOfCourseware;
    private Disposable disposableOfReEnter;
    /**
     * Pending 3-second timer that turns the SbbShowToolBarWindow value -1 into 0; each new value
     * of that subject cancels it first.
     */
    private Disposable disposableOfSbbToolsbarDelay;
    private Disposable disposableOfQRCode;
    private Disposable disposableOfQuestionBeforeClass;

    private TextView blinkTextView;
    private TextView blinkTextViewDouble;
    private ObjectAnimator objectAnimator, objectAnimatorDouble;
    /**
     * The saved-state key under which the fragment manager stores its fragments; removing it means
     * no fragments are recreated from a saved state.
     */
    private final String FRAGMENTS_TAG = "android:support:fragments";
    private Disposable subscriptionOfMarquee, subscriptionOfMarqueeDouble;
    /**
     * Captured inside Observable.create so that the end of an animation can push the next pass of
     * the rolling marquee through a delay.
     */
    private ObservableEmitter<Boolean> emitterMarquee, emitterMarqueeDouble;
    private GroupMessageSendFragment messageSendFragment;
    private StudyReportDialogFragment studyReportDialogFragment;
    private LPRoomRollCallResultModel lpRoomRollCallResultModel;
    /**
     * Cleared when the user confirms leaving through the exit dialog, which stops the class-end
     * and evaluation handlers from opening the study report automatically.
     */
    private boolean isEnterExpReport = true;
    /**
     * Holds the entry models under "code" and "sign", the custom domain and, after a study-room
     * switch, "code_copy". It is copied into outState on save and read back by initRoomData.
     */
    private Bundle localSaveBundle = new Bundle();

    /**
     * A copy-on-write list, so a listener may add or remove listeners while notifyRoomStatusChange
     * is iterating over it.
     */
    private List<IRoomStatusListener> roomStatusListeners = new CopyOnWriteArrayList<>();
    /**
     * Last state sent by notifyRoomStatusChange; it is replayed to listeners that register while
     * the room is already active.
     */
    private boolean isRoomActive;
    /**
     * Set once the study room note dialog has been shown, so later calls to initSuccess do not
     * show it again.
     */
    private boolean hasShowStudyNote = false;
    /**
     * Updated by the setting window and the MusicMode event, and re-applied to the recorder in
     * initSuccess so the choice survives re-entry.
     */
    private boolean isMusicModeOn = false;

    /**
     * Runs after the superclass constructor has registered its saved-state providers, so removing
     * the fragments provider here keeps fragment state out of any bundle this activity saves.
     */
    public GroupClassActivity() {
        getSavedStateRegistry().unregisterSavedStateProvider(FRAGMENTS_TAG);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // drop saved fragment state so that no fragments are restored
        if (savedInstanceState != null) {
            // The fragment state can also sit inside the saved-state registry's own bundle, so the
            // key is removed from both places before super.onCreate reads them.
            savedInstanceState.remove(FRAGMENTS_TAG);
            Bundle registryState = savedInstanceState.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
            if (registryState != null) {
                registryState.remove(FRAGMENTS_TAG);
            }
        }
        // Installed before super.onCreate because a LayoutInflater accepts a factory only once,
        // and AppCompat installs its own during onCreate when none is set.
        skinInflateFactory = new SkinInflateFactory();
        getLayoutInflater().setFactory(skinInflateFactory);
        super.onCreate(savedInstanceState);
        doCreate(savedInstanceState);
    }

    /**
     * Order matters: initRoomData fills localSaveBundle before enterRoom reads it, and showLoading
     * comes after enterRoom because enterRoom creates the loadingWindow it attaches.
     */
    private void doCreate(Bundle savedInstanceState) {
        initRoomData(savedInstanceState, getIntent());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // These LiveSDK switches are static, so they affect every room started in the process, not
        // only this activity.
        LiveSDK.AUTO_PLAY_SHARING_SCREEN_AND_MEDIA = false;
        LiveSDK.ENABLE_AUTO_LOAD_AWARD_DRAWABLE = true;
        // MMKV is initialised only when no root directory is set yet, so an earlier initialisation
        // elsewhere is left as it is.
        if (TextUtils.isEmpty(MMKV.getRootDir())) {
            MMKV.initialize(this);
        }
        enterRoom(false, true);
        showLoading();
    }

    /**
     * On a fresh start the entry models come from the intent extras; on recreation they and the
     * custom domain prefix come from the saved bundle. Both models are always stored, even if
     * null, because enterRoom picks the join-code model when it is present and the sign model
     * otherwise.
     */
    private void initRoomData(Bundle savedInstanceState, Intent intent) {
        LPJoinCodeEnterRoomModel codeModel;
        LPSignEnterRoomModel signModel;
        if (savedInstanceState == null) {
            codeModel = (LPJoinCodeEnterRoomModel) intent.getSerializableExtra("code");
            signModel = (LPSignEnterRoomModel) intent.getSerializableExtra("sign");
        } else {
            codeModel = (LPJoinCodeEnterRoomModel) savedInstanceState.getSerializable("code");
            signModel = (LPSignEnterRoomModel) savedInstanceState.getSerializable("sign");
            LiveSDK.customEnvironmentPrefix = savedInstanceState.getString("custom_domain");
        }
        localSaveBundle.putSerializable("code", codeModel);
        localSaveBundle.putSerializable("sign", signModel);
        localSaveBundle.putString("custom_domain", LiveSDK.customEnvironmentPrefix);
    }

    /**
     * Turns the setting window off through the router, which runs the SettingWindow handler that
     * destroys the window.
     */
    @Override
    public void onDismissSetting() {
        router.getSubjectByKey(EventKey.SettingWindow).onNext(false);
    }

    @Override
    public boolean isTvModel() {
        return false;
    }

    /**
     * Maps one palette index onto the menus' own item lists, which are offset by fixed amounts.
     * For example, index 2 selects item 6 in both width menus, item 15 in the graph menu and item
     * 2 in the text menu. The menus are built by initToolbarViews, so this must not run before the
     * toolbar exists.
     */
    public void checkColorIndex(int index) {
        drawWidthMenuForBrush.checkedColorIndex(index + 4);
        drawWidthMenuForMarker.checkedColorIndex(index + 4);
        graphMenu.checkedColorIndex(index + 9 + 4);
        drawTextMenu.checkedColorIndex(index);
    }

    /**
     * Same idea for the non-colour items: index 3 selects item 3 in both width menus and item 12
     * in the graph menu. It also needs initToolbarViews to have run.
     */
    public void checkIndex(int index) {
        drawWidthMenuForBrush.checkedIndex(index);
        drawWidthMenuForMarker.checkedIndex(index);
        graphMenu.checkedIndex(index + 9);
    }

    /**
     * Looks up the inflated views and so needs setContentView and a router whose LiveRoom is
     * loaded. It runs once per layout because initSuccess guards it with hasSetContentView.
     */
    private void initView() {
        clContainer = findViewById(R.id.activity_group_class_root_layout);
        eyeCareWindow = findViewById(R.id.activity_group_class_eye_care_layer);
        roomBackgroundContainer = findViewById(R.id.activity_group_class_room_background_container);
        // A study room and a regular class use different video containers in the same layout. Only
        // the chosen one is made visible and becomes videoContainer.
        if (router.getLiveRoom().getStudyRoomVM().isStudyRoom()) {
            StudyRoomContainer studyRoomContainer = findViewById(R.id.activity_group_study_room_container);
            studyRoomContainer.setVisibility(View.VISIBLE);
            videoContainer = studyRoomContainer;
        } else {
            SeatContainer seatContainer = findViewById(R.id.activity_group_class_video_container);
            seatContainer.setVisibility(View.VISIBLE);
            videoContainer = seatContainer;
        }
        syncContainer = findViewById(R.id.activity_group_class_sync_container);

        videoDragContainer = findViewById(R.id.activity_group_class_video_drag_container);
        menuContainer = findViewById(R.id.activity_group_class_menu_container);
        statusBarContainer = findViewById(R.id.activity_group_class_status_bar_container);
        fullContainer = findViewById(R.id.activity_group_class_full_container);
        fullBgContainer = findViewById(R.id.activity_group_class_full_bg_container);

        settingContainer = findViewById(R.id.activity_group_class_setting_window_container);
        popupWindowContainer = findViewById(R.id.activity_group_class_popup_window_container);
        popupWindowContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.base_half_black));
        // Consumes every touch so that views under the dimmed popup area cannot be reached while a
        // popup window is shown.
        popupWindowContainer.setOnTouchListener((v, event) -> true);
        chatWindowContainer = findViewById(R.id.activity_group_class_chat_window_container);
        userWindowContainer = findViewById(R.id.activity_group_class_user_window_container);
        userWindowContainer.setVisibility(View.GONE);
        // Teachers and assistants get a dimmed backdrop behind the user list; other roles get a
        // transparent one.
        userWindowContainer.setBackgroundColor(ContextCompat.getColor(this, router.getLiveRoom().isTeacherOrAssistant() ? R.color.bjysc_half_black : R.color.base_transparent));
        bonusPointsContainer = findViewById(R.id.activity_group_class_bonus_points_window_container);
        bonusPointsContainer.setVisibility(View.GONE);
        bonusPointsContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.bjysc_half_black));

        videoMenuContainer = findViewById(R.id.activity_group_class_video_menu_container);
        awardView = findViewById(R.id.award_view);
        chatFloatWindowRecyclerView = findViewById(R.id.float_chat_window_rv);
        // Closes any soft keyboard left open by the screen shown before this one.
        InputMethodManager imm = (InputMethodManager) getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        // Pressing on the full-screen container closes the open drawing popups, so they do not
        // float over content that is being dragged.
        fullContainer.setOnUpdateLayoutParamsListener(new DragRelativeLayout.OnUpdateLayoutParamsListener() {
            @Override
            public void onUpdateLayoutParams(int left, int top, int right, int bottom) {

            }

            @Override
            public void onActionDown() {
                removeAllFunctionToolbarWindow();
            }
        });
        roomBackgroundContainer.setBgUrl(router.getLiveRoom().getRoomBackgroundUrl());
    }

    /**
     * The chat window is built once and reused. If the partner config enables the floating chat
     * panel, that panel is switched on through the router so that its handler tracks the state.
     */
    private void initChatWindow() {
        if (chatWindow == null) {
            chatWindow = new ChatWindow(this);
        }
        if (getLiveRoom() != null && getLiveRoom().getPartnerConfig().enableFloatChatPanel) {
            router.getSubjectByKey(EventKey.DisplayFloatChat).onNext(true);
        }
    }

    /**
     * The floating list stays hidden when the fixed 1v1 chat panel is enabled, even if visible is
     * true. Its adapter is built on first show and is subscribed or unsubscribed to messages with
     * the visibility, so a hidden panel does not receive updates.
     */
    private void setFloatChatWindowVisible(boolean visible) {
        chatFloatWindowRecyclerView.setVisibility(visible && !router.getLiveRoom().enableFixChatPanel1v1() ? View.VISIBLE : View.GONE);
        if (visible) {
            if (floatChatMessageAdapter == null) {
                floatChatMessageAdapter = new FloatChatMessageAdapter(this, router);
                chatFloatWindowRecyclerView.setLayoutManager(new LinearLayoutWrapManager(this));
                chatFloatWindowRecyclerView.setAdapter(floatChatMessageAdapter);
            }
            floatChatMessageAdapter.subscribe();
        } else {
            if (floatChatMessageAdapter != null) {
                floatChatMessageAdapter.unSubscribe();
            }
        }
    }

    /**
     * Used as a guard by toolbox actions: before class starts it shows a reminder and returns
     * false, so the caller skips its request.
     */
    final boolean checkClassStart() {
        if (!router.getLiveRoom().isClassStarted()) {
            router.getSubjectByKey(EventKey.ReminderMessage).onNext(getString(R.string.base_class_not_start_tips));
            return false;
        }
        return true;
    }

    /**
     * Shows the popup when given an anchor and it is not already showing, and dismisses it when
     * the anchor is null and it is showing. Every other combination does nothing, so repeated
     * calls are harmless. A null popup, for example before initToolbarViews, is ignored.
     */
    private void changePopupWindowState(final BaseAutoArrangePopupWindow popupWindow, View anchor) {
        if (popupWindow == null) return;
        if (anchor != null && !popupWindow.isShowing()) {
            // The sync container is passed as the limit view, within which the popup arranges
            // itself.
            popupWindow.initLimitView(new WeakReference<View>(syncContainer));
            popupWindow.show(anchor);
        } else if (anchor == null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Closes every drawing popup and detaches the text edit box. The text boundary in the sync
     * container is invalidated only when the box was attached.
     */
    private void removeAllFunctionToolbarWindow() {
        changePopupWindowState(drawWidthMenuForBrush, null);
        changePopupWindowState(drawWidthMenuForMarker, null);
        changePopupWindowState(drawTextMenu, null);
        changePopupWindowState(graphMenu, null);
        if (drawTextEdit != null && drawTextEdit.getParent() != null) {
            syncContainer.invalidateTextBoundary();
        }
        UtilsKt.removeViewFromParent(drawTextEdit);
    }

    /**
     * Detaches the main toolbar and, when removeFullBar is true, the full-screen toolbar as well,
     * then closes the popups and turns laser drawing off. Passing false keeps a full-screen
     * toolbar that is already in place.
     */
    private void removeAllToolbarWindow(boolean removeFullBar) {
        if (toolbarWindow != null) UtilsKt.removeViewFromParent(toolbarWindow.getView());
        if (removeFullBar && fullContainer != null && fullContainer.getToolBarVindow() != null) {
            UtilsKt.removeViewFromParent(fullContainer.getToolBarVindow().getView());
        }
        removeAllFunctionToolbarWindow();
        router.getSubjectByKey(EventKey.LaserDrawEnable).onNext(false);
    }

    private void removeAllToolbarWindow() {
        removeAllToolbarWindow(true);
    }

    /**
     * Creates a new LoadingWindow every time and starts room entry only after its device check
     * passes. isCheckTeacherUinque is copied into the static LiveSDK flag, and initSuccess resets
     * that flag to false once the room is loaded.
     */
    private void enterRoom(boolean isReEnter, boolean isCheckTeacherUinque) {
        isReconnect = false;
        LiveSDK.checkTeacherUnique = isCheckTeacherUinque;
        loadingWindow = new LoadingWindow(this);
        OnLoadingCompleteListener loadingCompleteListener = new OnLoadingCompleteListener() {

            @Override
            public void onLoadingSteps(int step, int allCount) {
                // Progress reminders are shown only on re-entry. For example, step 2 of 5 shows
                // the reconnecting text followed by "2/5".
                if (!isReEnter) return;
                String message = getString(R.string.reconnecting) + step + "/" + allCount;
                router.getSubjectByKey(EventKey.ReminderMessage).onNext(message);
            }

            @Override
            public void onLoadingComplete(LiveRoom liveRoom) {
                // initSuccess builds the room UI before the loading overlay is removed, and
                // dismissLoadingWindow also starts the question-before-class request. The marquee
                // starts only for roles other than teacher and assistant.
                initSuccess();
                dismissLoadingWindow();
                if (!isTeacherOrAssistant()) startMarqueeTape();
                // When the partner config asks for it, FLAG_SECURE keeps this window out of
                // screenshots and screen recordings.
                if (router.getLiveRoom().getPartnerConfig().enablePreventScreenCapture == 1) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }

                // A first entry stops here; a re-entry also marks ReEnterRoomSuccess and shows a
                // fixed success reminder.
                if (!isReEnter) return;

                router.setObjectByKey(EventKey.ReEnterRoomSuccess, true);
                router.getSubjectByKey(EventKey.ReminderMessage).onNext("连接成功！");
            }

            @Override
            public void onLoadingError(LPError lpError) {
                ((ViewGroup) getWindow().getDecorView().getRootView()).removeView(loadingWindow.getView());
                if (router != null) {
                    router.getSubjectByKey(EventKey.ReEnterDialog).onNext(lpError);
                } else {
                    finish();
                }
            }
        };
        loadingWindow.checkDevice(() -> {
            // A join-code model, when present, wins over the sign model; this is the same choice
            // initRoomData prepared for.
            LiveRoom enableRoom = localSaveBundle.getSerializable("code") == null
                    ? loadingWindow.enterRoom((LPSignEnterRoomModel) localSaveBundle.getSerializable("sign"), loadingCompleteListener)
                    : loadingWindow.enterRoom((LPJoinCodeEnterRoomModel) localSaveBundle.getSerializable("code"), loadingCompleteListener);
            // A re-entry keeps the same RouterImpl, whose subjects reEnterRoom has already
            // cleared, and swaps only its LiveRoom. A first entry creates the router around the
            // new room.
            if (isReEnter) {
                router.setLiveRoom(enableRoom);
            } else {
                router = new RouterImpl(enableRoom);
            }
            // The UI handlers are registered here, before loading completes, so events such as
            // ReEnterDialog fired during loading reach a subscriber.
            subscribeWithEventKey();
            // Room-level errors are sorted by code. Codes -35 and -11 drop every subscription and
            // start reconnect (which re-subscribes), -1 opens the re-enter dialog, -33 is only
            // logged, -57 and -58 show a plain reminder, and all others show an error reminder
            // when they carry a message.
            enableRoom.setOnLiveRoomListener(e -> {
                switch (e.getCode()) {
                    case -35:
                    case -11:
                        router.getSubjectByKey(EventKey.ReminderErrorMessage).onNext(e.getMessage());
                        disposables.clear();
                        reconnect();
                        break;
                    case -1:
                        router.getSubjectByKey(EventKey.ReEnterDialog).onNext(e);
                        break;
                    case -33:
                        LPLogger.w("PLAYER_LAG " + e.getMessage());
                        break;
                    case -58:
                    case -57:
                        if (!TextUtils.isEmpty(e.getMessage())) {
                            router.getSubjectByKey(EventKey.ReminderMessage).onNext(e.getMessage());
                        }
                        break;
                    default:
                        if (!TextUtils.isEmpty(e.getMessage())) {
                            router.getSubjectByKey(EventKey.ReminderErrorMessage).onNext(e.getMessage());
                        }
                        break;
                }
            });
            // Remote video is requested as the low stream by default, to match the dual-stream
            // mode enabled in initSuccess.
            enableRoom.setRemoteDefaultVideoStreamType(BJYRtcCommon.DualStreamType.VIDEO_STREAM_LOW);
        });
    }

    /**
     * Returns false when the current user is not known yet, so callers treat that case as a
     * student.
     */
    private boolean isTeacherOrAssistant() {
        IUserModel userModel = router.getLiveRoom().getCurrentUser();
        if (userModel == null) return false;
        return router.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Teacher
                || router.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Assistant;
    }

    /**
     * Runs after first entry, after a re-entry and after a reconnect. The layout is inflated only
     * once, while the status bar, toolbar, video, chat and room subscriptions are rebuilt each
     * time.
     */
    private void initSuccess() {
        // The theme is loaded into the skin factory before setContentView, so the views inflated
        // below take the room's colours.
        ThemeDataUtil.initThemeConfig(router.getLiveRoom().getRoomInfo().customColor);
        // 更新皮肤
        skinInflateFactory.updateTheme(ThemeDataUtil.getThemeConfig());
        // The unique-teacher check applies only to the entry that has just finished, so it is
        // switched off for later re-entries unless they ask for it again.
        LiveSDK.checkTeacherUnique = false;
        router.getLiveRoom().getRecorder().setCaptureVideoDefinition(InteractiveClassUI.defaultResolution);
        router.getLiveRoom().getRecorder().enableDualStreamMode(true);
        // 音乐模式配置
        if (isMusicModeOn) router.getLiveRoom().getRecorder().changeMusicModeOn(isMusicModeOn);
        router.getSubjectByKey(EventKey.ReminderMessage).onNext(getString(R.string.bjysc_enter_room_success));
        LPSdkVersionUtils.setSdkVersion("BJLiveUISClass" + "4.0.2-beta");
        if (!hasSetContentView) {
            // The 1v1 template has its own layout. Its real container keeps 16:9: on screens
            // DisplayUtils reports as small in aspect ratio the height is derived from the width
            // (H), otherwise the width is derived from the height (W).
            if (router.getLiveRoom().getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.ONEONONE) {
                setContentView(R.layout.bjysc_activity_oneonone_class);
                ConstraintLayout.LayoutParams reallayoutParams = (ConstraintLayout.LayoutParams) findViewById(R.id.activity_group_class_room_real_container)
                        .getLayoutParams();
                if (DisplayUtils.isAspectRatioSmall(this)) {
                    reallayoutParams.dimensionRatio = "H,16:9";
                } else {
                    reallayoutParams.dimensionRatio = "W,16:9";
                }
            } else {
                setContentView(R.layout.bjysc_activity_group_class);
                changeLayoutParams();
            }
            initView();
            hasSetContentView = true;
        }
        // The 1v1 placeholder and chat constraints are recomputed on every run, since
        // enableFixChatPanel1v1 can differ between entries.
        if (router.getLiveRoom().getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.ONEONONE) {
            changeOneOnOneTemplateParams();
        }
        subscribeWithLiveRoom();
        // Republishes the current eye-care visibility so that subscribers of the cleared router
        // start from the real state.
        router.getSubjectByKey(EventKey.DisplayEyeCare).onNext(eyeCareWindow.getVisibility() == View.VISIBLE);
        // Any status bar left from the previous entry is detached and destroyed before a new one
        // is built, so only one is attached at a time.
        if (statusBarWindow != null) {
            UtilsKt.removeViewFromParent(statusBarWindow.getView());
            statusBarWindow.onDestroy();
            statusBarWindow = null;
        }
        statusBarWindow = new StatusBarWindow(this);
        statusBarContainer.addView(statusBarWindow.getView());
        syncContainer.initView();
        screenShareHelper = new ScreenShareHelper(this, router.getLiveRoom());

        showToolbarWindow();
        // The toolbar is shown before listeners are told the room is active, so listeners that
        // react to activation find it in place.
        notifyRoomStatusChange(true);

        videoContainer.initVideo();
        // The container's drag layer is added to the drag container here; release does not remove
        // it.
        videoDragContainer.addView(videoContainer.getVideoDragLayer());

        initSwitchLayout();

        initChatWindow();
        // With the fixed 1v1 chat panel, the chat view is moved into its container at once but
        // kept hidden until DisplayChat opens it.
        if (router.getLiveRoom().enableFixChatPanel1v1()) {
            UtilsKt.removeViewFromParent(chatWindow.getView());
            chatWindowContainer.addView(chatWindow.getView());
            chatWindowContainer.setVisibility(View.GONE);
        }
        checkStudyRoomNote();
    }

    /**
     * Sets the chat container's constraints in code. In ConstraintLayout.LayoutParams, -1 means
     * unset and 0 is the parent id, so each branch clears the anchors used by the other layout.
     */
    private void changeOneOnOneTemplateParams() {
        ConstraintLayout.LayoutParams topParams = (ConstraintLayout.LayoutParams) findViewById(R.id.rl_placeholder_top).getLayoutParams();
        ConstraintLayout.LayoutParams bottomParams = (ConstraintLayout.LayoutParams) findViewById(R.id.rl_placeholder_bottom).getLayoutParams();
        View bottomPlaceholder = findViewById(R.id.view_placeholder_bottom);
        ConstraintLayout.LayoutParams gapParams = (ConstraintLayout.LayoutParams) bottomPlaceholder.getLayoutParams();
        ConstraintLayout.LayoutParams chatParams = (ConstraintLayout.LayoutParams) chatWindowContainer.getLayoutParams();
        bottomParams.dimensionRatio = "H,16:9";
        topParams.dimensionRatio = "H,16:9";
        if (router.getLiveRoom().enableFixChatPanel1v1()) {
            View chatContainerView = findViewById(R.id.activity_group_class_chat_container);
            chatContainerView.setOnClickListener(v -> {
                router.getSubjectByKey(EventKey.DisplayChat).onNext(true);
            });
            findViewById(R.id.view_gap_top).setVisibility(View.GONE);
            findViewById(R.id.view_gap_bottom).setVisibility(View.GONE);
            gapParams.topMargin = UtilsKt.getDp(1);
            roomBackgroundContainer.setBackgroundColor(Color.BLACK);
            // On a pad the chat sits below the guide line and opens at once, and the tap target is
            // hidden. On a phone it overlays the video container and opens when the chat tab is
            // tapped.
            if (DisplayUtils.isPad(this)) {
                chatParams.width = 0;
                chatParams.height = 0;
                chatParams.startToStart = R.id.activity_group_class_video_container;
                chatParams.endToEnd = R.id.activity_group_class_video_container;
                chatParams.topToBottom = R.id.activity_group_class_guide_line;
                chatParams.topToTop = -1;
                chatParams.bottomToBottom = 0;
                router.getSubjectByKey(EventKey.DisplayChat).onNext(true);
                chatContainerView.setVisibility(View.GONE);
            } else {
                chatParams.width = 0;
                chatParams.height = 0;
                chatParams.startToStart = R.id.activity_group_class_video_container;
                chatParams.endToEnd = R.id.activity_group_class_video_container;
                chatParams.topToTop = R.id.activity_group_class_video_container;
                chatParams.topToBottom = -1;
                chatParams.bottomToBottom = 0;
                chatContainerView.setVisibility(View.VISIBLE);
            }
            chatParams.startToEnd = -1;
        } else {
            findViewById(R.id.view_gap_top).setVisibility(View.INVISIBLE);
            findViewById(R.id.view_gap_bottom).setVisibility(View.INVISIBLE);
            gapParams.topMargin = UtilsKt.getDp(8);
            roomBackgroundContainer.setBackgroundColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(this, R.attr.base_theme_window_assistant_text_color));
            chatParams.width = getResources().getDimensionPixelSize(R.dimen.bjysc_chat_window_width);
            chatParams.height = 0;
            chatParams.startToStart = -1;
            chatParams.endToEnd = -1;
            chatParams.topToBottom = -1;
            chatParams.topToTop = R.id.activity_group_class_sync_container;
            chatParams.bottomToBottom = R.id.activity_group_class_sync_container;
            chatParams.startToEnd = R.id.activity_group_class_left_tool_container;
        }
        // The placeholder's bottom edge is known only after layout, so the guide line's top margin
        // is set in a post. On a pad the chat therefore starts where the placeholder ends.
        bottomPlaceholder.post(() -> {
            ConstraintLayout.LayoutParams guideParams = (ConstraintLayout.LayoutParams) findViewById(R.id.activity_group_class_guide_line).getLayoutParams();
            guideParams.topMargin = bottomPlaceholder.getBottom();
        });
    }

    /**
     * Subscribes only in a study room and only until a note has been shown. Notes with an empty
     * title and an empty content are filtered out, and errors are ignored.
     */
    private void checkStudyRoomNote() {
        if (!hasShowStudyNote && router.getLiveRoom().getStudyRoomVM().isStudyRoom()) {
            disposables.add(router.getLiveRoom().getStudyRoomVM().getObservableOfStudyRoomNote()
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(studyRoomNote -> !TextUtils.isEmpty(studyRoomNote.title) || !TextUtils.isEmpty(studyRoomNote.content))
                    .subscribe(studyRoomNote -> {
                        StudyNoteDialog studyNoteDialog = new StudyNoteDialog();
                        studyNoteDialog.setStudyRoomNote(studyRoomNote);
                        showDialogFragment(studyNoteDialog);
                        hasShowStudyNote = true;
                    }, e -> {
                    }));
        }
    }

    /**
     * Fits the room and the full container to the screen. When the screen ratio is at or below
     * ASPECT_RATIO_16_10 the root derives its height from its width (H,16:10), otherwise its width
     * from its height (W,16:10). The full container uses ASPECT_RATIO_16_9 in the same way.
     */
    private void changeLayoutParams() {
        double aspectRatio = DisplayUtils.getScreenAspectRatio(this);
        ViewGroup.LayoutParams rootLayoutParams = findViewById(R.id.activity_group_class_room_root_container).getLayoutParams();
        boolean isConstraintParams = rootLayoutParams instanceof ConstraintLayout.LayoutParams;
        if (isConstraintParams) {
            ConstraintLayout.LayoutParams rootPrams = (ConstraintLayout.LayoutParams) rootLayoutParams;
            if (aspectRatio < DisplayUtils.ASPECT_RATIO_16_10 || DisplayUtils.ASPECT_RATIO_16_10.equals(aspectRatio)) {
                rootPrams.dimensionRatio = "H,16:10";
            } else {
                rootPrams.dimensionRatio = "W,16:10";
            }
        }

        ViewGroup.LayoutParams fullLayoutParams = findViewById(R.id.activity_group_class_full_container).getLayoutParams();
        if (isConstraintParams) {
            ConstraintLayout.LayoutParams fullParams = (ConstraintLayout.LayoutParams) fullLayoutParams;
            if (aspectRatio < DisplayUtils.ASPECT_RATIO_16_9 || DisplayUtils.ASPECT_RATIO_16_9.equals(aspectRatio)) {
                fullParams.dimensionRatio = "H,16:9";
            } else {
                fullParams.dimensionRatio = "W,16:9";
            }
        }
    }

    /**
     * Every handler is added to disposables, so a call after disposables.clear registers a fresh
     * set. Calling it twice without a clear in between would register each handler twice.
     */
    private void subscribeWithEventKey() {
        disposables.add(router.getSubjectByKey(EventKey.CloseDialog).ofType(Boolean.class).filter(aBoolean -> aBoolean)
                .subscribe(aBoolean -> {
                    if (exitDialog == null) {
                        String exitText = getResources().getString(R.string.bjysc_exit_student_label);
                        String confirm = getResources().getText(R.string.bjysc_close_room).toString();
                        // The study report button is offered only to a teacher in a regular,
                        // non-1v1 class whose partner config enables both the study report and its
                        // automatic display.
                        boolean displayReport = getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Teacher &&
                                !getLiveRoom().getStudyRoomVM().isStudyRoom() &&
                                getLiveRoom().getPartnerConfig().autoShowStudyReport &&
                                getLiveRoom().getPartnerConfig().enableStudyReport &&
                                router.getLiveRoom().getSmallClassTemplateType() != LPConstants.SmallClassTemplateType.ONEONONE;
                        // In 1v1, a room reached from an outside tutor uses its own exit text and
                        // confirm label. Other 1v1 rooms keep the student exit text.
                        if (router.getLiveRoom().getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.ONEONONE) {
                            if (router.getLiveRoom().getStudyRoomVM().isFromTutorOutside()) {
                                exitText = getResources().getString(R.string.bjysc_exit_outside_tutor_label);
                                confirm = getResources().getString(R.string.bjysc_confirm);
                            }
                        } else {
                            // In other templates, users who can start class (see enableClassStart)
                            // get the teacher exit text, while study rooms and other roles get the
                            // student text.
                            exitText = router.getLiveRoom().getStudyRoomVM().isStudyRoom() ? getResources().getString(R.string.bjysc_exit_student_label) :
                                    enableClassStart() ? getResources().getString(R.string.bjysc_exit_teacher_label) : getResources().getString(R.string.bjysc_exit_student_label);
                        }
                        exitDialog = new CommonDialog(this, CommonDialog.ChoiceMode.Double_Red).setMainDisplayText(exitText)
                                .setNegative(getResources().getText(R.string.bjysc_cancel).toString(),
                                        (dialog1, which) -> dialog1.dismiss())
                                .setPositive(confirm, (dialog1, which) -> {
                                    // Leaving through this dialog stops the automatic study report
                                    // that would follow the class-end or evaluation events.
                                    isEnterExpReport = false;
                                    // An outside-tutor 1v1 session ends the class and clears the
                                    // blackboard video windows, then goes back through
                                    // back2PreviousPage instead of finishing.
                                    if (router.getLiveRoom().getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.ONEONONE
                                            && router.getLiveRoom().getStudyRoomVM().isFromTutorOutside()) {
                                        router.getLiveRoom().requestClassEnd();
                                        syncRemoveAllBlackboardVideoWindow();
                                        exitDialog.dismiss();
                                        back2PreviousPage();
                                        return;
                                    }
                                    // A teacher leaving a started regular class ends it and clears
                                    // the blackboard video windows before finishing. Other roles
                                    // just leave.
                                    if (router.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Teacher
                                            && router.getLiveRoom().isClassStarted() && !router.getLiveRoom().getStudyRoomVM().isStudyRoom()) {
                                        router.getLiveRoom().requestClassEnd();
                                        syncRemoveAllBlackboardVideoWindow();
                                    }
                                    exitDialog.dismiss();
                                    finish();
                                })
                                .setStudyReportBtn(displayReport, (dialog1, which) -> {
                                    // The report path also ends the class, then opens the report
                                    // activity with the web host that matches the SDK deploy type.
                                    router.getLiveRoom().requestClassEnd();
                                    syncRemoveAllBlackboardVideoWindow();
                                    router.getSubjectByKey(EventKey.OpenExpressionReportActivity).onNext(LPConstants.HOSTS_WEB[LiveSDK.getDeployType().getType()]);
                                    exitDialog.dismiss();
                                    finish();
                                });
                    }
                    exitDialog.show();
                }));
        // Any LPError published on ReEnterDialog, from loading, a room error or a failed
        // reconnect, is shown by showReEnterDialog.
        disposables.add(router.getSubjectByKey(EventKey.ReEnterDialog).ofType(LPError.class)
                .subscribe(e -> {
                    showReEnterDialog(e, null);
                }));

        disposables.add(router.getSubjectByKey(EventKey.HelpWindow).ofType(Boolean.class).filter(aBoolean -> aBoolean)
                .subscribe(aBoolean -> {
                    // Built on first request and reused afterwards.
                    if (helpDialog == null) {
                        helpDialog = new CommonDialog(this, CommonDialog.ChoiceMode.Single_Blue)
                                .setIconDrawableId(R.drawable.ic_vector_help_phone)
                                .setMainDisplayText("请拨打技术支持电话：400-000-0000\n工作时间：9:00～24:00")
                                .setPositive(getResources().getText(R.string.bjysc_i_know).toString(), (dialog, which) -> dialog.dismiss());
                    }
                    helpDialog.show();
                }));
        // true adds a new GroupLayer to the full container. false removes the first GroupLayer
        // found and stops there.
        disposables.add(router.getSubjectByKey(EventKey.GroupManageLayout).ofType(Boolean.class)
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        fullContainer.addView(new GroupLayer(this));
                    } else {
                        for (int i = 0; i < fullContainer.getChildCount(); i++) {
                            View view = fullContainer.getChildAt(i);
                            if (view instanceof GroupLayer) {
                                fullContainer.removeViewAt(i);
                                break;
                            }
                        }
                    }
                }));
        // The toolbox popup is created lazily and reused. release nulls it, so it is rebuilt after
        // a re-entry. Closing it resets the drawing toolbar state.
        disposables.add(router.getSubjectByKey(EventKey.ToolBox).ofType(Boolean.class)
                .subscribe(aBoolean -> {
                    if (aBoolean) {

                        if (toolboxWindow == null) {
                            toolboxWindow = new ToolboxWindow(this);
                            toolboxWindow.setOnDismissListener(() -> {
                                router.getSubjectByKey(EventKey.ResetToolbarStatus).onNext(true);
                            });
                            toolboxWindow.setClickListener(new ToolboxClickListener() {
                                @Override
                                public void openSurvey() {
                                    router.getSubjectByKey(EventKey.CourseSurvey).onNext(true);
                                }

                                @Override
                                public void openQuestionAndAnswerBeforeClass() {
                                }

                                @Override
                                public void openEvaluation() {
                                    router.getSubjectByKey(EventKey.InteractiveEvaluationWindow).onNext(true);
                                }

                                @Override
                                public void openQuickQuestion() {
                                    router.getSubjectByKey(EventKey.QuickQuestionWindow).onNext(true);
                                }

                                @Override
                                public void openGiftContribution() {
                                    router.getSubjectByKey(EventKey.GiftContributionWindow).onNext(true);
                                }

                                @Override
                                public void openVote() {
                                    // Votes, sign-in, responder and roll call need a started
                                    // class; checkClassStart shows the reminder and blocks the
                                    // action otherwise.
                                    if (!checkClassStart()) return;
                                    router.getSubjectByKey(EventKey.VoteWindow).onNext(true);
                                }

                                @Override
                                public void openAttendance() {
                                    if (!checkClassStart()) return;
                                    router.getSubjectByKey(EventKey.SignInWindow).onNext(true);
                                }

                                @Override
                                public void onAnswererClick() {
                                    router.getSubjectByKey(EventKey.TeacherAnswererWindow).onNext(true);
                                }

                                @Override
                                public void onSmallBlackboardClick() {
                                    router.getSubjectByKey(EventKey.SmallBlackboard).onNext(true);
                                }

                                @Override
                                public void onTurntableClick() {
                                    router.getSubjectByKey(EventKey.Turntable).onNext(true);
                                }

                                @Override
                                public void openResponder() {
                                    if (!checkClassStart()) return;
                                    router.getSubjectByKey(EventKey.ResponderWindow).onNext(true);
                                }

                                @Override
                                public void openExitDialog() {
                                    router.getSubjectByKey(EventKey.CloseDialog).onNext(true);
                                }

                                @Override
                                public void callRollCall() {
                                    if (!checkClassStart()) return;
                                    router.getLiveRoom().getToolBoxVM().requestRollCall();
                                }

                                // The close request's result is not used; a failure is shown as a
                                // toast with the error message.
                                @Override
                                public void closeRollCall(int rollCallId) {
                                    if (!checkClassStart()) return;
                                    disposables.add(router.getLiveRoom().getToolBoxVM().requestCloseRollCall(rollCallId).subscribe(result -> {
                                    }, throwable -> {
                                        showToastMessage(throwable.getMessage());
                                    }));
                                }

                                @Override
                                public void openSetting() {
                                    router.getSubjectByKey(EventKey.SettingWindow).onNext(true);
                                }

                                @Override
                                public void onScreenShareClick() {
                                    if (screenShareHelper.isScreenSharing()) {
                                        screenShareHelper.stopScreenShare();
                                    } else {
                                        screenShareHelper.startScreenShare();
                                    }
                                }

                                // The five switches are passed to the room as one config change.
                                @Override
                                public void openSwitch(boolean isOpenItems, boolean isCameControl, boolean isDraw, boolean isChat, boolean isRaiseHand) {
                                    router.getLiveRoom().requestChangeConfig(isOpenItems, isCameControl, isDraw, isChat, isRaiseHand);
                                }
                            });
                        }
                        // The two templates use different toolbox buttons, so the popup is
                        // anchored to whichever one is in the current layout.
                        View anchor = findViewById(R.id.activity_toolbar_box_image);
                        if (router.getLiveRoom().getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.ONEONONE) {
                            anchor = findViewById(R.id.activity_toolbar_box_image_1);
                        }
                        changePopupWindowState(toolboxWindow, anchor);
                    } else {
                        changePopupWindowState(toolboxWindow, null);
                    }
                }));
        // Built once. Its confirm button publishes CloseBrowserWindow with false.
        disposables.add(router.getSubjectByKey(EventKey.CloseBrowserDialog).ofType(Boolean.class).filter(aBoolean -> aBoolean)
                .subscribe(aBoolean -> {
                    if (closeBrowserDialog == null) {
                        closeBrowserDialog = new CommonDialog(this, CommonDialog.ChoiceMode.Double_Blue)
                                .setMainDisplayText(getString(R.string.bjy_base_browser_close_center_tips))
                                .setNegative(getString(R.string.bjysc_cancel), (dialog, which) ->
                                        dialog.dismiss())
                                .setPositive(getString(R.string.bjy_base_browser_close_btn_close), (dialog, which) -> {
                                    dialog.dismiss();
                                    router.getSubjectByKey(EventKey.CloseBrowserWindow).onNext(false);
                                });
                    }
                    closeBrowserDialog.show();
                }));
        // The text is captured only when the dialog is first built, so later events reuse the
        // first message. Both buttons finish the activity.
        disposables.add(router.getSubjectByKey(EventKey.NetworkTipsDialog).ofType(String.class)
                .subscribe(text -> {
                    if (networkTipsDialog == null) {
                        networkTipsDialog = new CommonDialog(this, CommonDialog.ChoiceMode.Single_Blue)
                                .setMainDisplayText(text)
                                .setPositive(getString(R.string.bjysc_confirm), (dialog, which) -> {
                                    networkTipsDialog.dismiss();
                                    finish();
                                })
                                .setNegative(getString(R.string.bjysc_cancel), (dialog, which) -> {
                                    networkTipsDialog.dismiss();
                                    finish();
                                });
                    }
                    networkTipsDialog.show();
                }));
        // A view with a tag selects item 1 in the graph menu without opening the popup; an
        // untagged view opens the popup anchored to it. Either way, text and laser drawing are
        // turned off, since the modes exclude each other.
        disposables.add(router.getSubjectByKey(EventKey.GraphMenuEnable).ofType(View.class)
                .subscribe(view -> {
                    if (view == null) return;
                    if (view.getTag() != null) {
                        graphMenu.checkedIndex(1);
                    } else {
                        changePopupWindowState(graphMenu, view);
                    }
                    router.getSubjectByKey(EventKey.DrawTextEnable).onNext(false);
                    router.getSubjectByKey(EventKey.LaserDrawEnable).onNext(false);
                }));

        // Handled only while the main toolbar is attached. DrawTextEnable holds either true or a
        // View while text mode is on; in that case a tap opens an empty edit box, and otherwise it
        // removes any open box. The bitmap setting bar is detached on every such tap.
        disposables.add(router.getSubjectByKey(EventKey.BgSingleTapConfirmed).ofType(Boolean.class)
                .filter(aBoolean -> toolbarWindow != null && toolbarWindow.getView().getParent() != null)
                .subscribe(aBoolean -> {
                    Object value = router.getSubjectByKey(EventKey.DrawTextEnable).getValue();
                    boolean isTextEnable = value instanceof Boolean && (boolean) value;
                    boolean isMixTextEnable = router.getSubjectByKey(EventKey.DrawTextEnable).getValue() instanceof View;
                    if (isTextEnable || isMixTextEnable) {
                        showEditTextWindow("");
                    } else {
                        if (drawTextEdit.getParent() != null) {
                            UtilsKt.removeViewFromParent(drawTextEdit);
                        }
                    }
                    if (bitmapShapeSettingBar.getParent() != null) {
                        UtilsKt.removeViewFromParent(bitmapShapeSettingBar);
                    }
                }));

        // Opens the edit box with the text of the shape being edited.
        disposables.add(router.getSubjectByKey(EventKey.EditTextShape).ofType(String.class)
                .subscribe(s -> showEditTextWindow(s)));

        // Entering select mode turns text and laser drawing off.
        disposables.add(router.getSubjectByKey(EventKey.SelectModeEnable).ofType(Boolean.class).subscribe(selectModel -> {
            if (selectModel) {
                router.getSubjectByKey(EventKey.DrawTextEnable).onNext(false);
                router.getSubjectByKey(EventKey.LaserDrawEnable).onNext(false);
            }
        }));

        // Closes the width and graph popups and turns text and laser drawing off. The text popup
        // is then closed by the DrawTextEnable handler reacting to false.
        disposables.add(router.getSubjectByKey(EventKey.ResetToolbarStatus).ofType(Boolean.class).subscribe(aBoolean -> {
            changePopupWindowState(drawWidthMenuForMarker, null);
            changePopupWindowState(drawWidthMenuForBrush, null);
            changePopupWindowState(graphMenu, null);
            router.getSubjectByKey(EventKey.DrawTextEnable).onNext(false);
            router.getSubjectByKey(EventKey.LaserDrawEnable).onNext(false);
        }));

        // Laser and text drawing exclude each other, so enabling the laser turns text off.
        disposables.add(router.getSubjectByKey(EventKey.LaserDrawEnable).ofType(Boolean.class)
                .subscribe(isEnableLaserDraw -> {
                    if (isEnableLaserDraw) {
                        router.getSubjectByKey(EventKey.DrawTextEnable).onNext(false);
                    }
                }));
        // Expects a two-element list of a DrawLineMode and its anchor view. The marker mode opens
        // the marker width menu, other modes except NONE open the brush menu, and NONE opens
        // nothing.
        disposables.add(router.getSubjectByKey(EventKey.DrawLineModeEnable).filter(object -> object instanceof List
                && ((List) object).size() == 2 && ((List) object).get(0) instanceof DrawLineMode && ((List) object).get(1) instanceof View)
                .subscribe(object -> {
                    DrawLineMode drawLineMode = (DrawLineMode) ((List) object).get(0);
                    View view = (View) ((List) object).get(1);
                    if (drawLineMode != DrawLineMode.NONE) {
                        changePopupWindowState((drawLineMode == DrawLineMode.MARKER_MODE ? drawWidthMenuForMarker : drawWidthMenuForBrush), view);
                    }
                }));
        // false closes the text popup and a View opens it anchored to that view. A value of true
        // leaves the popup as it is.
        disposables.add(router.getSubjectByKey(EventKey.DrawTextEnable).subscribe(object -> {
            if (object instanceof Boolean && !((boolean) object)) {
                changePopupWindowState(drawTextMenu, null);
            } else if (object instanceof View) {
                changePopupWindowState(drawTextMenu, (View) object);
            }
        }));
        disposables.add(router.getSubjectByKey(EventKey.ClearToolbarWindow).ofType(Boolean.class).subscribe(aBoolean -> {
            changePopupWindowState(drawWidthMenuForBrush, null);
            changePopupWindowState(drawWidthMenuForMarker, null);
            changePopupWindowState(graphMenu, null);
            changePopupWindowState(drawTextMenu, null);
        }));
        // A map whose "end" entry is "true" closes the edit box; onBackPressed sends exactly this
        // map.
        disposables.add(router.getSubjectByKey(EventKey.DrawTextSend).ofType(HashMap.class)
                .subscribe(objectHashMap -> {
                    if (Objects.equals(objectHashMap.get("end"), "true")) {
                        UtilsKt.removeViewFromParent(drawTextEdit);
                    }
                }));
        // Also hides the soft keyboard from whichever view still has focus.
        disposables.add(router.getSubjectByKey(EventKey.ClearEditText).subscribe(aBoolean -> {
            UtilsKt.removeViewFromParent(drawTextEdit);
            // 让软键盘消失
            InputMethodManager imm = (InputMethodManager) getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE);
            if (imm.isActive() && getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }));
        disposables.add(router.getSubjectByKey(EventKey.BitmapShapeSelected).ofType(BitmapShape.class).subscribe(bitmapShape -> {
            router.getSubjectByKey(EventKey.DrawTextEnable).onNext(false);
            if (bitmapShapeSettingBar != null && bitmapShapeSettingBar.getParent() == null) menuContainer.addView(bitmapShapeSettingBar);
        }));
        // Erasing a bitmap shape detaches its setting bar from the menu container.
        disposables.add(router.getSubjectByKey(EventKey.BitmapShapeErase).ofType(Boolean.class).subscribe(aBoolean -> {
            menuContainer.removeView(bitmapShapeSettingBar);
            router.getSubjectByKey(EventKey.DrawTextEnable).onNext(false);
        }));
        disposables.add(router.getSubjectByKey(EventKey.GraphBitmapEnable).ofType(Boolean.class).subscribe(aBoolean -> {
            router.getSubjectByKey(EventKey.DrawTextEnable).onNext(false);
        }));
        // UserList and HandsupList open the list and every other status closes it, destroying both
        // windows. Opening first closes the chat, so the two panels never share the screen.
        disposables.add(router.getSubjectByKey(EventKey.DisplayUserList).ofType(UserStatus.class)
                .subscribe(userStatus -> {
                    if (userStatus != UserStatus.UserList && userStatus != UserStatus.HandsupList) {
                        if (onlineUserWindow != null) {
                            onlineUserWindow.destroy();
                            onlineUserWindow = null;
                        }
                        if (studentOnlineUserWindow != null) {
                            studentOnlineUserWindow.onDestroy();
                            studentOnlineUserWindow = null;
                        }
                        userWindowContainer.setVisibility(View.GONE);
                        userWindowContainer.removeAllViews();
                    } else {
                        router.getSubjectByKey(EventKey.DisplayChat).onNext(false);
                        userWindowContainer.removeAllViews();
                        FrameLayout.LayoutParams userLayoutParams;
                        // Admins get OnlineUserWindow, centred at a fixed size on a pad or filling
                        // the container minus a margin on a phone. Other roles get
                        // StudentOnlineUserWindow, 200dp wide and as tall as the sync container is
                        // measured now.
                        if (BaseUtilsKt.isAdmin(router.getLiveRoom())) {
                            if (onlineUserWindow == null) {
                                onlineUserWindow = new OnlineUserWindow(this);
                            }
                            if (userStatus == UserStatus.HandsupList) {
                                onlineUserWindow.startHandsUpList();
                            }
                            if (onlineUserWindow.getView() != null) {
                                if (DisplayUtils.isPad(this)) {
                                    int width = getResources().getDimensionPixelSize(R.dimen.bjysc_user_window_width);
                                    int height = getResources().getDimensionPixelSize(R.dimen.bjysc_user_window_height);
                                    userLayoutParams = new FrameLayout.LayoutParams(width, height);
                                } else {
                                    userLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                    int margin = getResources().getDimensionPixelSize(R.dimen.bjysc_window_user_margin);
                                    userLayoutParams.setMargins(margin, margin, margin, margin);
                                }
                                userLayoutParams.gravity = Gravity.CENTER;
                                userWindowContainer.addView(onlineUserWindow.getView(), userLayoutParams);
                                userWindowContainer.setVisibility(View.VISIBLE);
                                userWindowContainer.setFocusable(true);
                                userWindowContainer.setClickable(true);
                            }
                        } else {
                            if (studentOnlineUserWindow == null) {
                                studentOnlineUserWindow = new StudentOnlineUserWindow(this, router);
                            }
                            if (studentOnlineUserWindow.getView() != null) {
                                userLayoutParams = new FrameLayout.LayoutParams(UtilsKt.getDp(200), syncContainer.getMeasuredHeight());
                                userLayoutParams.gravity = Gravity.CENTER;
                                userWindowContainer.addView(studentOnlineUserWindow.getView(), userLayoutParams);
                                userWindowContainer.setVisibility(View.VISIBLE);
                                userWindowContainer.setFocusable(true);
                            }
                        }
                    }
                }));
        // Each opening builds a new BonusPointsWindow; both its close button and a false event
        // destroy it and hide the container.
        disposables.add(router.getSubjectByKey(EventKey.ShowBonusPointWindow).ofType(Boolean.class).subscribe(aBoolean -> {
            if (aBoolean) {
                bonusPointsContainer.removeAllViews();
                bonusPointsWindow = new BonusPointsWindow(this);
                bonusPointsWindow.setCloseListener(view -> {
                    if (bonusPointsWindow != null) {
                        bonusPointsWindow.onDestroy();
                        bonusPointsWindow = null;
                    }
                    bonusPointsContainer.setVisibility(View.GONE);
                    bonusPointsContainer.removeAllViews();
                });
                if (bonusPointsWindow.getView() != null) {
                    int width;
                    int height;
                    // width and height hold dimension resource ids here and are turned into pixels
                    // just below. Students in a study room get the smaller height.
                    if (BaseUtilsKt.isAdmin(router.getLiveRoom())) {
                        width = R.dimen.bjy_base_live_bonus_points_window_width;
                        height = R.dimen.bjy_base_live_bonus_points_window_height;
                    } else {
                        width = R.dimen.bjy_base_live_bonus_points_window_width;
                        height = router.getLiveRoom().getStudyRoomVM().isStudyRoom() ? R.dimen.bjy_base_live_bonus_points_window_height_student_small : R.dimen.bjy_base_live_bonus_points_window_height_student;
                    }
                    int windowWidth = getResources().getDimensionPixelSize(width);
                    int windowHeight = getResources().getDimensionPixelSize(height);
                    FrameLayout.LayoutParams bonusPointParams = new FrameLayout.LayoutParams(windowWidth, windowHeight);
                    bonusPointParams.gravity = Gravity.CENTER;
                    bonusPointsContainer.addView(bonusPointsWindow.getView(), bonusPointParams);
                    bonusPointsContainer.setVisibility(View.VISIBLE);
                    bonusPointsContainer.setFocusable(true);
                    bonusPointsContainer.setClickable(true);
                }
            } else {
                if (bonusPointsWindow != null) {
                    bonusPointsWindow.onDestroy();
                    bonusPointsWindow = null;
                }
                bonusPointsContainer.setVisibility(View.GONE);
                bonusPointsContainer.removeAllViews();
            }
        }));
        // Opening the chat resets the unread count, closes the user list and hides the floating
        // chat. Closing it detaches the chat view and restores the floating chat to its last
        // requested state.
        disposables.add(router.getSubjectByKey(EventKey.DisplayChat).ofType(Boolean.class).observeOn(AndroidSchedulers.mainThread()).subscribe(aBoolean -> {
            if (aBoolean) {
                router.getSubjectByKey(EventKey.NewMsgCount).onNext(0);
                router.getSubjectByKey(EventKey.DisplayUserList).onNext(UserStatus.Close);
                setFloatChatWindowVisible(false);
                // release may have destroyed the chat window; initChatWindow then rebuilds it
                // before its view is attached below.
                if (chatWindow == null) {
                    initChatWindow();
                } else {
                    UtilsKt.removeViewFromParent(chatWindow.getView());
                    chatWindow.notifyMessageDataSetChange();
                }
                chatWindowContainer.addView(chatWindow.getView());
                if (router.getLiveRoom().enableFixChatPanel1v1()) {
                    chatWindowContainer.setVisibility(View.VISIBLE);
                }
            } else {
                if (chatWindow != null) {
                    UtilsKt.removeViewFromParent(chatWindow.getView());
                }
                if (router.getLiveRoom().enableFixChatPanel1v1()) {
                    chatWindowContainer.setVisibility(View.GONE);
                }
                setFloatChatWindowVisible(floatChatWindowStatus);
            }
        }));
        disposables.add(router.getSubjectByKey(EventKey.DisplayFloatChat).ofType(Boolean.class).observeOn(AndroidSchedulers.mainThread()).subscribe(aBoolean -> {
            floatChatWindowStatus = aBoolean;
            setFloatChatWindowVisible(aBoolean);
        }));
        disposables.add(router.getSubjectByKey(EventKey.DisplayEyeCare).ofType(Boolean.class).observeOn(AndroidSchedulers.mainThread()).subscribe(aBoolean -> {
            if (eyeCareWindow != null) {
                eyeCareWindow.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
            }
        }));
        disposables.add(router.getSubjectByKey(EventKey.SetFullScreenWindowOn).ofType(BaseWindow.class).subscribe(baseWindow -> {
            isFullScreenOn = true;
            fullBgContainer.setVisibility(View.VISIBLE);
        }));
        // Leaving full screen removes every toolbar and re-adds the main one to the menu container
        // when the user has drawing rights, small-board drawing rights or is an admin.
        disposables.add(router.getSubjectByKey(EventKey.SetFullScreenWindowOff).ofType(BaseWindow.class).subscribe(baseWindow -> {
            isFullScreenOn = false;
            fullBgContainer.setVisibility(View.GONE);
            removeAllToolbarWindow();
            if (toolbarWindow != null && (hasDrawingAuth() || hasSbbDrawingAuth() || BaseUtilsKt.isAdmin(router.getLiveRoom()))) {
                menuContainer.addView(toolbarWindow.getView());
            }
        }));
        disposables.add(router.getSubjectByKey(EventKey.ClosePPTWindow).ofType(Tuple.class).subscribe(tuple -> isFullScreenOn = false));

        // The video menu opens only after class has started; any other case removes it.
        disposables.add(router.getSubjectByKey(EventKey.ShowVideoMenu).ofType(VideoMenuControlModel.class).subscribe(videoMenuControlModel -> {
            if (videoMenuControlModel.isShow() && router.getLiveRoom().isClassStarted()) {
                videoMenuContainer.addMenu(videoMenuControlModel);
            } else {
                videoMenuContainer.removeMenu();
            }
        }));

        disposables.add(router.getSubjectByKey(EventKey.ShowAward).ofType(NotifyAwardModel.class).subscribe(notifyAwardModel -> {
            // A reward for everyone on stage uses a fixed label and medal 3. A single reward shows
            // the user's name passed through getEncodePhoneNumber, its own medal and the point
            // where the animation should end.
            if (notifyAwardModel.isAwardAllActive) {
                awardView.setAwardText("台上奖励");
                awardView.setAwardMedal(3);
            } else {
                awardView.setAwardText(UtilsKt.getEncodePhoneNumber(notifyAwardModel.userModel.getName()));
                awardView.setAwardMedal(notifyAwardModel.awardType, notifyAwardModel.awardModeKey);
                awardView.setEndPointLocation(notifyAwardModel.endPointLocation);
            }
            awardView.setVisibility(View.VISIBLE);
            awardView.startAnim();
        }));
        disposables.add(router.getSubjectByKey(EventKey.KickOutConfirm).ofType(IUserModel.class).subscribe(model -> {
            showKickOutDialog(model);
        }));
        // Skipped when the router or current user is gone. Otherwise it first publishes
        // CloseExpressionReportActivity false, then passes the router, URL and room to
        // StudyReportActivity through IntentDataHolder under the keys router, url and liveroom.
        disposables.add(router.getSubjectByKey(EventKey.OpenExpressionReportActivity).ofType(String.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(url -> {
                    if (router == null || router.getLiveRoom().getCurrentUser() == null) {
                        return;
                    }
                    router.getSubjectByKey(EventKey.CloseExpressionReportActivity).onNext(false);
                    Intent intent = new Intent(GroupClassActivity.this, StudyReportActivity.class);
                    IntentDataHolder.getInstance().setData("router", router);
                    IntentDataHolder.getInstance().setData("url", url);
                    IntentDataHolder.getInstance().setData("liveroom", getLiveRoom());
                    startActivity(intent);
                }));

        // Any pending delay is cancelled first. A value other than -1 updates the toolbar at once.
        // -1 waits 3 seconds and then publishes 0, and since hasSbbDrawingAuth accepts only 1, the
        // toolbar is then rebuilt without small-board drawing rights.
        disposables.add(router.getSubjectByKey(EventKey.SbbShowToolBarWindow).ofType(Integer.class)
                .subscribe(integer -> {
                    RxUtils.dispose(disposableOfSbbToolsbarDelay);
                    if (integer != -1) {
                        showToolbarWindow();
                    } else {
                        disposableOfSbbToolsbarDelay = Observable.timer(3, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(aLong -> {
                                    if (router != null) {
                                        router.getSubjectByKey(EventKey.SbbShowToolBarWindow).onNext(0);
                                    }
                                });
                    }

                }));

        // After the evaluation dialog closes, the study report opens automatically in a regular,
        // non-1v1 class whose partner config enables it, unless this is a study room or the user
        // already chose to leave.
        disposables.add(router.getPublishSubjectByKey(EventCode.DismissEvaDialog).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            dismissDialog(evaDialogFragment);
            if (router.getLiveRoom().getStudyRoomVM().isStudyRoom() || !isEnterExpReport) return;
            if (router.getLiveRoom().getSmallClassTemplateType() != LPConstants.SmallClassTemplateType.ONEONONE) {
                if (router.getLiveRoom().getPartnerConfig().autoShowStudyReport
                        && router.getLiveRoom().getPartnerConfig().enableStudyReport) {
                    showStudyReport();
                }
            }
        }));
        disposables.add(router.getSubjectByKey(EventKey.DismissStudyReportDialog).subscribe(o -> {
            dismissDialog(studyReportDialogFragment);
        }));
        disposables.add(router.getSubjectByKey(EventKey.UpdatePPTView).ofType(Boolean.class).subscribe(aBoolean -> {
            updatePPTView(aBoolean);
        }));
        disposables.add(router.getSubjectByKey(EventKey.ShowQrCode).ofType(Boolean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        startScannerCamera();
                    } else {
                        endScannerCamera();
                    }
                }));
        disposables.add(router.getSubjectByKey(EventKey.VideoWindowToBlackboard).ofType(VideoWindow.class)
                .subscribe(videoWindow -> {
                    moveVideoWindowToBlackboard(videoWindow, false);
                }));
        disposables.add(router.getSubjectByKey(EventKey.VideoWindowToBlackboardAndMax).ofType(VideoWindow.class)
                .subscribe(videoWindow -> {
                    moveVideoWindowToBlackboard(videoWindow, true);
                }));
        disposables.add(router.getSubjectByKey(EventKey.RemoveAllBlackboardVideoWindow).ofType(Boolean.class)
                .subscribe(aBoolean -> syncRemoveAllBlackboardVideoWindow()));
        // Keeps the current join code as "code_copy" for back2PreviousPage, swaps in the received
        // code and re-enters with a new layout. It reads the join-code model, so it assumes the
        // room was entered by join code.
        disposables.add(router.getSubjectByKey(EventKey.StudyReEnterRoom).ofType(String.class).subscribe(s -> {
            LPJoinCodeEnterRoomModel codeModel = (LPJoinCodeEnterRoomModel) localSaveBundle.getSerializable("code");
            localSaveBundle.putString("code_copy", TextUtils.isEmpty(codeModel.joinCode) ? "" : codeModel.joinCode);
            codeModel.joinCode = s;
            localSaveBundle.putSerializable("code", codeModel);
            reEnterRoom(true, true, true);
        }));
        // -1 as the time tells showRollCall to open the window in its current state rather than
        // start a new countdown.
        disposables.add(router.getSubjectByKey(EventKey.RollCallWindow).ofType(Boolean.class)
                .subscribe(aBoolean -> showRollCall(-1, null)));
        // 快速提问与提问记录窗口
        disposables.add(router.getSubjectByKey(EventKey.DisplayStudyQuestion).ofType(DisplayStudyQuestion.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(displayStudyQuestion -> {
                    // The quick question and record windows take 90% of the popup container's
                    // measured size. For example, a 1000x600 container gives a 900x540 window.
                    int width = (int) (popupWindowContainer.getMeasuredWidth() * 0.9);
                    int height = (int) (popupWindowContainer.getMeasuredHeight() * 0.9);
                    FrameLayout.LayoutParams redPacLayoutParams = new FrameLayout.LayoutParams(width, height);
                    redPacLayoutParams.gravity = Gravity.CENTER;
                    switch (displayStudyQuestion) {
                        case Quick_Question_Open:
                            if (quickQuestionWindow == null) {
                                quickQuestionWindow = new QuickQuestionWindow(this);
                            }
                            // The showing flag is kept on the window. When it closes after a reply
                            // has been received, its question state is refreshed for the next
                            // opening.
                            quickQuestionWindow.setShowing(true);
                            popupWindowContainer.removeAllViews();
                            popupWindowContainer.addView(quickQuestionWindow.getView(), redPacLayoutParams);
                            popupWindowContainer.setVisibility(View.VISIBLE);
                            break;
                        case Quick_Question_Close:
                            if (quickQuestionWindow != null) {
                                quickQuestionWindow.setShowing(false);
                                if (quickQuestionWindow.getQuestionState() == QuickQuestionState.Replyed) {
                                    quickQuestionWindow.refreshQuestionState();
                                }
                            }
                            popupWindowContainer.removeAllViews();
                            popupWindowContainer.setVisibility(View.GONE);
                            break;
                        case Question_Record_Open:
                            if (questionRecordWindow == null) {
                                questionRecordWindow = new QuestionRecordWindow(this);
                            }
                            popupWindowContainer.removeAllViews();
                            popupWindowContainer.addView(questionRecordWindow.getView(), redPacLayoutParams);
                            popupWindowContainer.setVisibility(View.VISIBLE);
                            break;
                        case Question_Record_Close:
                            popupWindowContainer.removeAllViews();
                            popupWindowContainer.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                }));

        //图片预览
        disposables.add(router.getSubjectByKey(EventKey.DisplayImgPreview).ofType(String.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(imgPath -> {
                    // An empty path closes the preview. Otherwise the preview window is reused
                    // with the new path and raised above the other popups.
                    if (TextUtils.isEmpty(imgPath)) {
                        popupWindowContainer.removeView(previewImgWindow.getView());
                    } else {
                        int width = (int) (popupWindowContainer.getMeasuredWidth() * 0.9);
                        int height = (int) (popupWindowContainer.getMeasuredHeight() * 0.9);

                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                        layoutParams.gravity = Gravity.CENTER;
                        if (previewImgWindow == null) {
                            previewImgWindow = new PreviewImgWindow(this, imgPath);
                        } else {
                            previewImgWindow.setImgPath(imgPath);
                        }
                        popupWindowContainer.addView(previewImgWindow.getView(), layoutParams);
                        if (previewImgWindow.getView() != null) {
                            previewImgWindow.getView().bringToFront();
                        }
                    }
                }));
        disposables.add(router.getSubjectByKey(EventKey.NewMsgCount).ofType(Integer.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
                    TextView textView = findViewById(R.id.tv_chat_name);
                    if (textView != null) {
                        String text = getString(R.string.bjysc_chat);
                        // With a positive count the label gets a bracketed number; 0 restores the
                        // plain chat label.
                        textView.setText(integer > 0 ? text + getString(R.string.bjysc_brackets_nums, integer) : text);
                    }
                }));
        disposables.add(router.getSubjectByKey(EventKey.ShowMessageSendFragment).ofType(String.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(message -> {

                    // The send fragment is built once. Important messages go through
                    // sendImportantMessage, and the chat window's draft is emptied after every
                    // message sent. Its emoji and picture buttons open the chat window's own.
                    if (messageSendFragment == null) {
                        messageSendFragment = new GroupMessageSendFragment();
                        messageSendFragment.setMessageCallBack(new MessageSendFragmentCallBack() {
                            @Override
                            public void onSendMessage(String message, boolean isImportant) {
                                if (router != null) {
                                    if (isImportant) {
                                        router.getLiveRoom().getChatVM().sendImportantMessage(message);
                                    } else {
                                        router.getLiveRoom().getChatVM().sendMessage(message);
                                    }
                                }
                                chatWindow.setMessageText("");
                            }

                            @Override
                            public void onSendEmoji() {
                                chatWindow.showEmojiMenu();
                            }

                            @Override
                            public void onSendPicture() {
                                chatWindow.showPictureSelect();
                            }

                            @Override
                            public void onMessageEmpty(String preMessage) {
                                router.getSubjectByKey(EventKey.UpdateMessageInput).onNext(preMessage);
                            }
                        });
                    }
                    messageSendFragment.setMessage(message);
                    messageSendFragment.setQuickReplyList(chatWindow.getQuickReplyList());
                    // A fragment already added is just updated with the new text and quick
                    // replies. Otherwise the fragment is shown, and pending transactions are run
                    // so isAdded is true before the next event arrives.
                    if (!messageSendFragment.isAdded()) {
                        Fragment prev = getSupportFragmentManager().findFragmentByTag(messageSendFragment.getClass().getSimpleName());
                        if (prev instanceof DialogFragment) {
                            ((DialogFragment) prev).dismissAllowingStateLoss();
                        }
                        messageSendFragment.show(getSupportFragmentManager(), messageSendFragment.getClass().getName());
                        getSupportFragmentManager().executePendingTransactions();
                    }
                }));
        disposables.add(router.getSubjectByKey(EventKey.SettingWindow).ofType(Boolean.class).observeOn(AndroidSchedulers.mainThread()).subscribe(aBoolean -> {
            if (aBoolean) {
                // The setting window is created once per opening at 520x300dp and destroyed on
                // false, so reopening builds a new one.
                if (settingWindow == null) {
                    settingContainer.removeAllViews();
                    settingWindow = new SettingWindow(this);
                    settingWindow.setMusicModeChangeListener(isMusicMode -> {
                        isMusicModeOn = isMusicMode;
                    });
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(UtilsKt.getDp(520), UtilsKt.getDp(300));
                    layoutParams.gravity = Gravity.CENTER;
                    settingContainer.addView(settingWindow.getView(), layoutParams);
                }
            } else {
                if (settingWindow != null) {
                    settingContainer.removeAllViews();
                    settingWindow.onDestroy();
                    settingWindow = null;
                }
            }
        }));


        // Any payload that is not an IMessageModel opens a report with no message attached.
        disposables.add(router.getSubjectByKey(EventKey.ReportDialog).observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    IMessageModel messageModel = null;
                    if (o instanceof IMessageModel) {
                        messageModel = (IMessageModel) o;
                    }
                    showReportDialog(messageModel);
                }));
    }


    /**
     * Reports the selected reasons together with the message, if any, and closes the dialog at
     * once; the reminder comes when the request finishes.
     */
    private void showReportDialog(IMessageModel messageModel) {
        ReportDialog reportDialog = new ReportDialog(this,
                (int) getResources().getDimension(R.dimen.bjy_base_live_report_dialog_width),
                (int) getResources().getDimension(R.dimen.bjy_base_live_report_dialog_height));
        reportDialog.setSubmitListener(selectContent -> {
            disposables.add(router.getLiveRoom().report(selectContent, messageModel)
                    .subscribe(
                            success -> router.getSubjectByKey(EventKey.ReminderMessage).onNext(getString(R.string.bjy_base_submit_success)),
                            throwable -> router.getSubjectByKey(EventKey.ReminderErrorMessage).onNext(getString(R.string.bjy_base_submit_fail))));
            reportDialog.dismiss();
        });
        reportDialog.setHotlineInfo(router.getLiveRoom().getPartnerConfig().reportTelephone, router.getLiveRoom().getPartnerConfig().reportEmail);
        reportDialog.show();
    }

    /**
     * Places the video window at the centre of the blackboard, scaled up, in coordinates relative
     * to the sync container. For example, a 100x60 window in a 1000x500 container with scale
     * 2.0400002 gives width 0.204, height 0.2448, x (1000-204)/2000 = 0.398 and y (500-122.4)/1000
     * = 0.3776. The 1v1 template uses a smaller scale, and a window too large for the board at its
     * scale is scaled to fit, so it stays inside the board.
     */
    private void moveVideoWindowToBlackboard(VideoWindow videoWindow, boolean isMax) {
        float scale = 2.0400002f;
        if (router.getLiveRoom().getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.ONEONONE) {
            if (DisplayUtils.isPad(this)) {
                scale = 1.43f;
            } else {
                scale = 1.21f;
            }
        }
        scale = Math.min(scale, Math.min((float) syncContainer.getWidth() / videoWindow.getView().getWidth(), (float) syncContainer.getHeight() / videoWindow.getView().getHeight()));
        Set<LPPlayerViewUpdateModel.PlayerPosition> positionSet = router.getSetByKey(EventKey.AllPlayerViewList, LPPlayerViewUpdateModel.PlayerPosition.class);
        LPPlayerViewUpdateModel model = new LPPlayerViewUpdateModel();
        model.action = LPConstants.LPPlayerAction.ADD;
        // The same converted media id serves as both the update id and the position id.
        model.id = model.mediaId = FECompatUtil.getIOSMediaIdFromMediaId(videoWindow.getMediaId());

        LPPlayerViewUpdateModel.PlayerPosition position = new LPPlayerViewUpdateModel.PlayerPosition();
        position.id = model.id;
        position.width = String.valueOf(videoWindow.getView().getWidth() * scale / syncContainer.getWidth());
        position.height = String.valueOf(videoWindow.getView().getHeight() * scale / syncContainer.getHeight());
        position.x = String.valueOf((syncContainer.getWidth() - videoWindow.getView().getWidth() * scale) / (syncContainer.getWidth() * 2));
        position.y = String.valueOf((syncContainer.getHeight() - videoWindow.getView().getHeight() * scale) / (syncContainer.getHeight() * 2));
        position.max = isMax ? 1 : 0;

        // The set of placed windows is kept in the router, and every update carries the whole set,
        // so all clients receive the full layout.
        if (positionSet == null) {
            positionSet = new HashSet<>();
        }
        positionSet.add(position);
        router.setObjectByKey(EventKey.AllPlayerViewList, positionSet);
        model.all = positionSet;
        router.getLiveRoom().getMediaVM().requestPlayerViewUpdate(model);


    }

    /**
     * Sends one REMOVE per placed window. Each entry is taken out of the shared set before its
     * request, so the last request carries an empty set.
     */
    private void syncRemoveAllBlackboardVideoWindow() {
        Set<LPPlayerViewUpdateModel.PlayerPosition> positionSet = router.getSetByKey(EventKey.AllPlayerViewList, LPPlayerViewUpdateModel.PlayerPosition.class);
        if (positionSet == null) return;
        Iterator<LPPlayerViewUpdateModel.PlayerPosition> iterator = positionSet.iterator();
        while (iterator.hasNext()) {
            LPPlayerViewUpdateModel.PlayerPosition position = iterator.next();
            LPPlayerViewUpdateModel updateModel = new LPPlayerViewUpdateModel();
            updateModel.id = position.id;
            updateModel.action = LPConstants.LPPlayerAction.REMOVE;
            iterator.remove();
            updateModel.mediaId = position.mediaId;
            updateModel.all = positionSet;
            router.getLiveRoom().getMediaVM().requestPlayerViewUpdate(updateModel);
        }
    }

    /**
     * When the current user closed the session (isHost), the dialog counts down, starting from a
     * label of 5, and returns to the previous page on timeout. Otherwise the user confirms
     * manually. The texts differ between admins and other roles.
     */
    private void showStudyCloseDialog(boolean isHost) {
        String content;
        String assistant;
        if (BaseUtilsKt.isAdmin(router.getLiveRoom())) {
            content = getString(isHost ? R.string.bjysc_study_room_question_tutor_close_student_not_enter : R.string.bjysc_study_room_question_tutor_student_close);
            assistant = getString(R.string.bjysc_study_room_question_tutor_close_teacher_not_enter_assistant);
        } else {
            content = getString(isHost ? R.string.bjysc_study_room_question_tutor_close_teacher_not_enter : R.string.bjysc_study_room_question_tutor_teacher_close);
            assistant = getString(R.string.bjysc_study_room_question_tutor_close_student_not_enter_assistant);
        }
        String confirmStr = isHost ? getString(R.string.bjysc_study_room_question_back_1v1_tutor_countdown, 5) : getString(R.string.base_confirm);
        TimerNoteDialog noteDialog = new TimerNoteDialog();
        noteDialog.setMainText(content);
        noteDialog.setHasTimer(isHost);
        noteDialog.setAssistantText(assistant);
        noteDialog.setPositiveText(confirmStr);
        if (!isHost) {
            noteDialog.setOnPositiveClickListener((dialog, isChecked) -> {
                dialog.dismissAllowingStateLoss();
                back2PreviousPage();
            });
        }
        noteDialog.setCountDownListener(new OnCountDownListener() {
            @Override
            public void onTimeOut() {
                noteDialog.dismissAllowingStateLoss();
                back2PreviousPage();
            }

            @Override
            public void onTimeCountDown(int progress, int timerCount) {
                noteDialog.setText(getString(R.string.bjysc_study_room_question_back_1v1_tutor_countdown, timerCount - progress));
            }
        });
        noteDialog.setWidth(getResources().getDimensionPixelSize(R.dimen.bjy_base_common_dialog_container_width));
        noteDialog.setHeight(getResources().getDimensionPixelSize(R.dimen.bjy_base_common_dialog_container_height));
        noteDialog.show(getSupportFragmentManager(), "showStudyCloseDialog");
    }

    /**
     * Admins just leave. Other roles re-enter with the join code saved before the study-room
     * switch, or an empty code if none was saved.
     */
    private void back2PreviousPage() {
        if (BaseUtilsKt.isAdmin(router.getLiveRoom())) {
            finish();
        } else {
            String joinCode = localSaveBundle.getString("code_copy");
            router.getSubjectByKey(EventKey.StudyReEnterRoom).onNext(TextUtils.isEmpty(joinCode) ? "" : joinCode);
        }
    }

    /**
     * Waits a random 1 to 3 seconds (nextInt(3) + 1) before reloading. In the background it only
     * tears the room down and sets reEnterOnBackground, so onResume performs the re-entry.
     */
    private void actionRoomReload() {
        router.getSubjectByKey(EventKey.ReminderErrorMessage).onNext(getString(R.string.switch_webrtc_type));
        disposables.add(Observable.timer(new Random().nextInt(3) + 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(time -> {
            if (isAppBackground) {
                reEnterOnBackground = true;
                release();
                if (router != null) {
                    router.setObjectByKey(EventKey.ReEnterRoomSuccess, false);
                    if (hasSetContentView) {
                        notifyRoomStatusChange(false);
                    }
                    router.getLiveRoom().quitRoom();
                    router.clear();
                }
            } else {
                reEnterRoom(true, true);
            }
        }));
    }


    /**
     * Creates the evaluation from a synthetic class_end message. When the evaluation closes,
     * DismissEvaDialog runs the study report logic.
     */
    public void showEvaluation() {
        if (evaDialogFragment != null) {
            dismissDialog(evaDialogFragment);
        }
        evaDialogFragment = new EvaDialogFragment();

        final EvaDialogPresenter evaDialogPresenter = new EvaDialogPresenter(evaDialogFragment);

        final LPJsonModel lpJsonModel = new LPJsonModel();
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", "class_end");
        lpJsonModel.data = jsonObject;

        evaDialogFragment.onClassEnd(lpJsonModel);

        evaDialogPresenter.setLiveRoom(router.getLiveRoom());
        evaDialogPresenter.setDismissCallback(() -> router.getPublishSubjectByKey(EventCode.DismissEvaDialog).onNext(true));
        bindVP(evaDialogFragment, evaDialogPresenter);

        showDialogFragment(evaDialogFragment);
    }

    public void showStudyReport() {
        studyReportDialogFragment = new StudyReportDialogFragment();

        final StudyReportDialogPresenter studyReportDialogPresenter = new StudyReportDialogPresenter(studyReportDialogFragment, this);
        bindVP(studyReportDialogFragment, studyReportDialogPresenter);
        showDialogFragment(studyReportDialogFragment);
    }

    public void dismissDialog(BaseDialogFragment baseDialogFragment) {
        if (baseDialogFragment != null && baseDialogFragment.isAdded()) {
            baseDialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * This overload also hands the router to the presenter. The one below only connects view and
     * presenter.
     */
    private <V extends BaseView<P>, P extends BaseGroupPresenter> void bindVP(V view, P presenter) {
        presenter.setRouter(router);
        view.setPresenter(presenter);
    }

    private <V extends BaseView<P>, P extends BasePresenter> void bindVP(V view, P presenter) {
        view.setPresenter(presenter);
    }

    /**
     * Teachers can always start class; assistants can only when enableAssistantStartClass is 1.
     */
    private boolean enableClassStart() {
        return (router.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Teacher)
                || (router.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Assistant
                && router.getLiveRoom().getPartnerConfig().enableAssistantStartClass == 1);
    }

    /**
     * Reads the last published list of student numbers that have PPT rights; teachers and
     * assistants always have them.
     */
    private boolean hasPPTAuth() {
        if (router == null) {
            return false;
        }
        List<String> microStudent = (List<String>) router.getLiveRoom().getDocListVM().getPublishSubjectOfStudentPPTAuth().getValue();
        return isTeacherOrAssistant()
                || (microStudent != null && microStudent.contains(router.getLiveRoom().getCurrentUser().getNumber()));
    }

    /**
     * Small-board drawing rights exist only while SbbShowToolBarWindow holds exactly 1.
     */
    private boolean hasSbbDrawingAuth() {
        if (router == null) {
            return false;
        }
        Object sbb = router.getSubjectByKey(EventKey.SbbShowToolBarWindow).getValue();
        return sbb instanceof Integer && (Integer) sbb == 1;
    }

    private boolean hasDrawingAuth() {
        return router.getLiveRoom().getSpeakQueueVM().getDrawingAuth();
    }

    /**
     * Rebuilds the toolbars from the current rights. Without drawing or PPT rights every toolbar
     * is removed. In gallery layout the full-screen bar may be refreshed but no main toolbar is
     * attached. Otherwise the main bar is updated, attached and its popups reset.
     */
    private void showToolbarWindow() {
        boolean hasDrawMic = isTeacherOrAssistant() || hasSbbDrawingAuth() || hasDrawingAuth();
        boolean isFullToolBarDrawing = false;
        // In full screen the full-screen toolbar is added if it has no parent yet; this assumes
        // getToolBarVindow is not null while full screen is on.
        if (isFullScreenOn && fullContainer.getToolBarVindow().getParentViewGroup() == null) {
            fullContainer.addToolbarWindow();
        }
        if (fullContainer.getToolBarVindow() != null) {
            fullContainer.getToolBarVindow().getView().bringToFront();
            fullContainer.getToolBarVindow().updateView(hasPPTAuth(), hasDrawMic);
            isFullToolBarDrawing = true;
        }
        if (!hasDrawMic && !hasPPTAuth()) {
            removeAllToolbarWindow();
            return;
        }
        if (toolbarWindow == null) {
            initToolbarViews();
        }
        // When a full-screen bar exists it is kept, and only the main bar and popups are removed
        // before re-adding.
        removeAllToolbarWindow(!isFullToolBarDrawing);
        if (router.getLiveRoom().getCurrentRoomLayout() == LPConstants.RoomLayoutMode.GALLERY) {
            return;
        }
        toolbarWindow.updateView(hasPPTAuth(), hasDrawMic);
        menuContainer.addView(toolbarWindow.getView());
        router.getSubjectByKey(EventKey.ResetToolbarStatus).onNext(true);
    }

    /**
     * Study rooms have no board or gallery switch. Others follow every layout switch and apply the
     * current layout at once.
     */
    private void initSwitchLayout() {
        if (router.getLiveRoom().getStudyRoomVM().isStudyRoom()) return;
        disposables.add(router.getLiveRoom().getObservableOfRoomLayoutSwitch()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::switchLayout));
        switchLayout(router.getLiveRoom().getCurrentRoomLayout());
    }

    /**
     * Gallery hides the board and toolbars and lets the video container take over. Board shows
     * them again and rebuilds the toolbar.
     */
    private void switchLayout(LPConstants.RoomLayoutMode layoutMode) {
        if (layoutMode == null) {
            return;
        }
        switch (layoutMode) {
            case GALLERY:
                videoContainer.switchLayoutMode(false);
                removeAllToolbarWindow();
                syncContainer.setVisibility(View.INVISIBLE);
                fullContainer.setVisibility(View.INVISIBLE);
                break;
            case BOARD:
                videoContainer.switchLayoutMode(true);
                showToolbarWindow();
                syncContainer.setVisibility(View.VISIBLE);
                fullContainer.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * A lighter path than reEnterRoom: it keeps the same LiveRoom and layout, drops fragments,
     * toolbars and video, clears the router and re-subscribes the UI handlers before calling
     * reconnect on the room.
     */
    private void reconnect() {
        isReconnect = true;
        isFullScreenOn = false;
        fullBgContainer.setVisibility(View.GONE);

        enterRoomSuccess = false;
        if (screenShareHelper != null) {
            screenShareHelper.onDestroy();
            screenShareHelper = null;
        }
        removeAllFragment();
        removeAllToolbarWindow();
        if (videoContainer != null) {
            videoContainer.release();
        }
        // The router clear removes subscribers held by the old handlers, and the new call to
        // subscribeWithEventKey then replaces them; doing it in the other order would leave the
        // handlers detached.
        router.clear();
        subscribeWithEventKey();
        router.setObjectByKey(EventKey.ReEnterRoomSuccess, false);
        notifyRoomStatusChange(false);
        router.getLiveRoom().reconnect(new LPLaunchListener() {
            @Override
            public void onLaunchSteps(int step, int allCount) {
                // Callbacks can arrive after the user has left, so each one returns early when the
                // activity is finishing or destroyed.
                if (isDestroyed() || isFinishing()) return;
                String message = getString(R.string.reconnecting) + step + "/" + allCount;
                router.getSubjectByKey(EventKey.ReminderMessage).onNext(message);
            }

            @Override
            public void onLaunchError(LPError lpError) {
                if (isDestroyed() || isFinishing()) return;
                router.getSubjectByKey(EventKey.ReminderErrorMessage).onNext(lpError.getMessage());
                router.getSubjectByKey(EventKey.ReEnterDialog).onNext(lpError);
            }

            @Override
            public void onLaunchSuccess(LiveRoom liveRoom) {
                if (isDestroyed() || isFinishing()) return;
                // On success the router is cleared once more and given the new room, then the
                // handlers and room UI are rebuilt through initSuccess.
                router.clear();
                router.setObjectByKey(EventKey.ReEnterRoomSuccess, true);
                router.setLiveRoom(liveRoom);
                subscribeWithEventKey();
                initSuccess();
                dismissLoadingWindow();
            }
        });
    }

    private void showToastMessage(String message) {
        new ToastUtil(this).setText(message).show();
    }

    /**
     * Called only while toolbarWindow is null (see showToolbarWindow), so the popups and edit
     * views below are also built once per activity.
     */
    private void initToolbarViews() {
        if (toolbarWindow == null) {
            toolbarWindow = new ToolbarWindow(this, false);
            toolbarWindow.setOnUpdateLayoutParamsListener(new DragRelativeLayout.OnUpdateLayoutParamsListener() {
                @Override
                public void onUpdateLayoutParams(int left, int top, int right, int bottom) {

                }

                @Override
                public void onActionDown() {
                    removeAllFunctionToolbarWindow();
                }
            });
            // Keeps the toolbar's drag limits equal to the menu container's current size.
            menuContainer.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                    toolbarWindow.setDragParam(right - left, bottom - top));
        }
        drawTextMenu = new DrawTextSettingWindow(this, router);
        graphMenu = new GraphMenuWindow(this, router);
        drawWidthMenuForBrush = new DrawWidthSettingWindow(false, this, router);
        drawWidthMenuForMarker = new DrawWidthSettingWindow(true, this, router);
        bitmapSettingWindow = new BitmapSettingWindow(this);
        bitmapShapeSettingBar = bitmapSettingWindow.getView();
        textEditWindow = new TextEditWindow(this);
        drawTextEdit = textEditWindow.getView();
    }

    /**
     * Marks the room as entered and wires room events to the UI. It runs inside initSuccess after
     * every entry or reconnect, relying on disposables having been cleared before.
     */
    private void subscribeWithLiveRoom() {
        enterRoomSuccess = true;
        // An assistant is removed from the active users as soon as it enters.
        if (router.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Assistant) {
            router.getLiveRoom().getOnlineUserVM().requestRemoveActiveUser(router.getLiveRoom().getCurrentUser());
        }
        disposables.add(router.getLiveRoom().getChatVM().getObservableOfReceiveMessage()
                .subscribe(ms -> {
                    router.getSubjectByKey(EventKey.ChatMessageReceived).onNext(true);
                }));
        // PPT rights (ignored for admins) and drawing rights are merged into one stream, and any
        // change rebuilds the toolbar through showToolbarWindow.
        disposables.add(router.getLiveRoom().getDocListVM().getPublishSubjectOfStudentPPTAuth()
                .filter(documentAuthIds -> !BaseUtilsKt.isAdmin(router.getLiveRoom()))
                .map(documentAuthIds -> documentAuthIds.contains(router.getLiveRoom().getCurrentUser().getNumber()))
                .mergeWith(router.getLiveRoom().getSpeakQueueVM().getPublishSubjectOfStudentDrawingAuth())
                .subscribe(b -> {
                    showToolbarWindow();
                }));
        disposables.add(router.getLiveRoom().getObservableOfClassStart()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    router.getSubjectByKey(EventKey.ReminderMessage).onNext(getString(R.string.bjysc_start_class));
                    router.getSubjectByKey(EventKey.CloseExpressionReportActivity).onNext(true);
                }));
        // At class end: students may get the evaluation, teachers and allowed assistants get the
        // start-class button back, and the teacher stops cloud recording. The automatic study
        // report then opens for students, or the report activity for assistants, in regular
        // non-1v1 classes where the partner config enables it.
        disposables.add(router.getLiveRoom().getObservableOfClassEnd()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    if (router.getLiveRoom().getCurrentUser().getType() != LPConstants.LPUserType.Teacher) {
                        router.getSubjectByKey(EventKey.ReminderMessage).onNext(getString(R.string.bjysc_end_class));
                    }
                    router.getSubjectByKey(EventKey.CloseExpressionReportActivity).onNext(false);

                    if (BaseUtilsKt.isTeacher(router.getLiveRoom().getCurrentUser())) {
                        ((ReminderLayer) findViewById(R.id.activity_group_class_reminderlayer)).showStartClassButton();
                        router.getLiveRoom().requestCloudRecord(LPConstants.CloudRecordStatus.Stopped);
                    } else if (router.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Assistant && router.getLiveRoom().getPartnerConfig().enableAssistantStartClass == 1) {
                        ((ReminderLayer) findViewById(R.id.activity_group_class_reminderlayer)).showStartClassButton();
                    }

                    // When a student is shown the evaluation, the handler stops here; the report
                    // then follows from DismissEvaDialog once the evaluation closes.
                    if (router.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Student) {
                        if (router.getLiveRoom().isShowEvaluation() && !router.getLiveRoom().getStudyRoomVM().isStudyRoom() && !router.getLiveRoom().getStudyRoomVM().isFromTutorOutside()) {
                            showEvaluation();
                            return;
                        }
                    }
                    if (router.getLiveRoom().getStudyRoomVM().isStudyRoom() || !isEnterExpReport) return;

                    if (router.getLiveRoom().getSmallClassTemplateType() != LPConstants.SmallClassTemplateType.ONEONONE) {
                        if (router.getLiveRoom().getPartnerConfig().autoShowStudyReport
                                && router.getLiveRoom().getPartnerConfig().enableStudyReport) {
                            if (router.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Student) {
                                showStudyReport();
                            } else if (router.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Assistant) {
                                router.getSubjectByKey(EventKey.OpenExpressionReportActivity).onNext(LPConstants.HOSTS_WEB[LiveSDK.getDeployType().getType()]);
                            }
                        }
                    }
                }));
        // A login elsewhere ends this session: listeners are told the room is inactive, everything
        // is released, and the dialog's confirm button calls super.finish.
        disposables.add(router.getLiveRoom().getObservableOfLoginConflict()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(conflictModel -> {
                    String endType = InteractiveUtils.getEndTypeName(conflictModel.getConflictEndType());
                    if (!isFinishing() && !isDestroyed()) {
                        if (router != null) {
                            notifyRoomStatusChange(false);
                            router.release();
                        }
                        release();
                        CommonDialog dialog = new CommonDialog(this, CommonDialog.ChoiceMode.Single_Blue)
                                .setMainDisplayText(String.format(getString(R.string.bjysc_login_conflict), endType))
                                .setPositive(getResources().getText(R.string.bjysc_confirm).toString(), (dialog1, which) -> {
                                    super.finish();
                                });
                        dialog.show();
                    }
                }));
        disposables.add(router.getLiveRoom().getOnlineUserVM().getObservableOfBlockedUser()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    // Only a teacher is told about a removed user, named through the online user
                    // list.
                    if (router.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
                        router.getSubjectByKey(EventKey.ReminderMessage)
                                .onNext(getString(R.string.remove_from_class, router.getLiveRoom().getOnlineUserVM().getUserById(model.to).getName()));
                    }
                }));
        disposables.add(router.getLiveRoom().getChatVM().getObservableOfIsSelfChatForbid()
                .subscribe(isForbid -> {
                    if (isForbid == isSelfForbidChat) {
                        return;
                    }
                    isSelfForbidChat = isForbid;
                    if (isSelfForbidChat) {
                        router.getSubjectByKey(EventKey.ReminderMessage).onNext(getString(R.string.bjysc_reminder_forbid_chat));
                    } else {
                        router.getSubjectByKey(EventKey.ReminderMessage).onNext(getString(R.string.bjysc_reminder_un_forbid_chat));
                    }
                }));
        // Being kicked out releases the room first. Codes -21 and -62 show the kick-out note (-21
        // with the block text), -67 shows the timed dialog built from the error params, and any
        // other code shows its message in an error dialog that finishes on confirm.
        disposables.add(router.getLiveRoom().getOnlineUserVM().getObservableOfKickOut()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpError -> {
                    if (router != null) {
                        notifyRoomStatusChange(false);
                        router.release();
                    }
                    release();
                    if (lpError.getCode() == -21 || lpError.getCode() == -62) {
                        showKickOutDialog(lpError.getCode() == -21);
                    } else if (lpError.getCode() == -67) {
                        showApiKickOutDialog(lpError.getParams());
                    } else {
                        CommonDialog kickOutDialog = showErrorDialog(lpError.getMessage(), CommonDialog.ChoiceMode.Single_Red)
                                .setPositive(getString(R.string.bjysc_confirm), (dialog, which) -> {
                                    finish();
                                });
                        kickOutDialog.show();
                    }
                }));
        // For non-admins, an attention check answers with whether this activity currently has
        // focus, as reported by UtilsKt.isFocus.
        disposables.add(router.getLiveRoom().getToolBoxVM().getObservableOfAttentionDetection()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(model -> !BaseUtilsKt.isAdmin(router.getLiveRoom()))
                .subscribe(msg -> {
                    router.getLiveRoom().getToolBoxVM().requestAttentionReport(UtilsKt.isFocus(this), (LPUserModel) router.getLiveRoom().getCurrentUser());
                }));
        disposables.add(router.getLiveRoom().getToolBoxVM().getObservableOfAttentionAlert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    showToastMessage(s);
                }));
        // Both a reload event of type webrtc_type_change and a WebRTC change lead to the same
        // delayed re-entry.
        disposables.add(router.getLiveRoom().getObservableOfRoomReload()
                .subscribe(model -> {
                    if (model.eventType.equals("webrtc_type_change")) {
                        actionRoomReload();
                    }
                }));
        disposables.add(router.getLiveRoom().getObservableOfWebrtcChange()
                .subscribe(model -> {
                    actionRoomReload();
                }));
        // Any camera state change closes an open QR dialog. Turning the camera off after the
        // end-scanner dialog was confirmed with its box checked publishes AttachVideo once.
        disposables.add(router.getLiveRoom().getRecorder().getObservableOfCameraOn()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cameraOn -> {
                    if (qrCodeDialog != null && qrCodeDialog.isAdded()) {
                        qrCodeDialog.dismissAllowingStateLoss();
                    }
                    if (!cameraOn && attachLocalVideo) {
                        attachLocalVideo = false;
                        router.getPublishSubjectByKey(EventCode.AttachVideo).onNext(true);
                    }
                }));
        disposables.add(router.getLiveRoom().getSpeakQueueVM().getObservableOfStopAsCamera()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stop -> {
                    qrCodeUrl = "";
                }));
        // On a study-room mode switch the toolbar is hidden in gallery mode. The rest is skipped
        // while a study-room re-entry is in progress. A teacher switching to gallery waits for
        // re-entry info and re-enters with its code.
        disposables.add(router.getLiveRoom().getStudyRoomVM().getObservableOfStudyRoomSwitch()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mode -> {
                    if (toolbarWindow != null && toolbarWindow.getView() != null) {
                        View view = toolbarWindow.getView();
                        view.setVisibility(mode.isGalleryLayout() ? View.GONE : View.VISIBLE);
                    }
                    Boolean isReEnter = router.getValueByKey(EventKey.StudyReEnterRoom, Boolean.class);
                    if (isReEnter != null && isReEnter) return;
                    if (router.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Teacher && mode.isGalleryLayout()) {
                        disposableOfReEnter = router.getLiveRoom().getStudyRoomVM().getObservableOfReEnterInfo()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(info -> router.getSubjectByKey(EventKey.StudyReEnterRoom).onNext(info.code), e -> {
                                });
                    }
                    router.getSubjectByKey(EventKey.StudyRoomSwitch).onNext(mode);
                    if (mode.isGalleryLayout()) {
                        router.getLiveRoom().getStudyRoomVM().requestActiveUserStatus();
                    }
                    // The video container is switched in a post, after the current layout pass.
                    clContainer.post(() -> {
                        if (videoContainer != null) {
                            videoContainer.switchStudyRoomMode(mode);
                        }
                    });
                }));
        // A roll call start opens the window with its time and shows the dot; a timeout closes it
        // and hides the dot.
        router.getLiveRoom().getToolBoxVM().setOnRollCallListener(new OnPhoneRollCallListener() {
            @Override
            public void onRollCall(int time, OnPhoneRollCallListener.RollCall rollCall) {
                showRollCall(time, rollCall);
                router.getSubjectByKey(EventKey.ShowRollCallDot).onNext(true);
            }

            @Override
            public void onRollCallTimeOut() {
                dismissRollCall();
                router.getSubjectByKey(EventKey.ShowRollCallDot).onNext(false);
            }
        });
        // For admins a result starts a 60-second cooldown (ROLL_CALL_CD_TIME), stores the result
        // for reopening the window, and opens the admin window with it.
        disposables.add(router.getLiveRoom().getToolBoxVM().getObservableOfRollCallResult()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpRoomRollCallResultModel -> {
                    if (BaseUtilsKt.isAdmin(router.getLiveRoom())) {
                        BaseUtilsKt.setRollCallStatus(RollCallStatus.CoolDown);
                        rollCallTime = ROLL_CALL_CD_TIME;
                        startRollCallTimer(false);
                        GroupClassActivity.this.lpRoomRollCallResultModel = lpRoomRollCallResultModel;
                        router.getSubjectByKey(EventKey.OpenAdminRollCallWindow).onNext(new Pair<>(rollCallTime, GroupClassActivity.this.lpRoomRollCallResultModel));
                    }
                }));
        disposables.add(router.getLiveRoom().getStudyRoomVM().getObservableOfTutorClose()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> showStudyCloseDialog(b)));
        disposables.add(router.getLiveRoom().getToolBoxVM().getObservableOfBonusPointsRemainUpdate()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bonusPointsRemain -> {
                    if (!bonusPointsRemain.success) {
                        showToastMessage(getString(R.string.base_bouns_points_not_enough_tip));
                    }
                }));
        disposables.add(router.getLiveRoom().getObservableOfRedPacket()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpRedPacketModel -> showRedPacketDlg(lpRedPacketModel)));
        disposables.add(router.getSubjectByKey(EventKey.MusicMode).ofType(Boolean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> isMusicModeOn = aBoolean));
    }

    /**
     * Dismisses only while the fragment is added, and then also unsubscribes and drops the
     * presenter.
     */
    private void dismissRedPacketDlg() {
        if (redPacketFragment != null && redPacketFragment.isAdded()) {
            redPacketFragment.dismissAllowingStateLoss();
            redPacketFragment = null;
            redPacketPresenter.unSubscribe();
            redPacketPresenter = null;
        }
    }

    /**
     * A new red packet replaces the dialog unless the current presenter reports isRobRedPacket
     * true; in that case the event is ignored.
     */
    private void showRedPacketDlg(LPRedPacketModel lpRedPacketModel) {
        if (redPacketPresenter == null || !redPacketPresenter.isRobRedPacket()) {
            redPacketFragment = RedPacketFragment.newInstance(lpRedPacketModel);
            redPacketPresenter = new RedPacketPresenter(redPacketFragment, lpRedPacketModel);
            redPacketPresenter.setRouter(this);
            redPacketFragment.setPresenter(redPacketPresenter);
            showDialogFragment(redPacketFragment);
        }
    }

    private void dismissRollCall() {
        router.getSubjectByKey(EventKey.CloseRollCallWindow).onNext(Unit.INSTANCE);
    }

    /**
     * Seconds left, shared by the countdown timer and the admin roll call window.
     */
    private int rollCallTime = 0;
    private RedPacketFragment redPacketFragment;
    private RedPacketPresenter redPacketPresenter;
    private int ROLL_CALL_CD_TIME = 60;
    private Disposable rollcallCdTimer;

    /**
     * Counts rollCallTime down once a second. For example, from 3 it publishes 2 and then 1, and
     * at 0 it stops. A cooldown (not a sponsor) also sets the status to End and publishes (0,
     * false), while a sponsor's countdown publishes nothing at 0.
     */
    private void startRollCallTimer(boolean isSponsor) {
        RxUtils.dispose(rollcallCdTimer);
        rollcallCdTimer = Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    rollCallTime = rollCallTime - 1;
                    if (rollCallTime == 0) {
                        RxUtils.dispose(rollcallCdTimer);
                        if (!isSponsor) {
                            BaseUtilsKt.setRollCallStatus(RollCallStatus.End);
                            router.getSubjectByKey(EventKey.RollCallCountDown).onNext(new Pair<>(rollCallTime, false));
                        }
                    } else {
                        router.getSubjectByKey(EventKey.RollCallCountDown).onNext(new Pair<>(rollCallTime, isSponsor));

                    }
                });

    }

    /**
     * Students get their window with the given time and roll call. For admins, -1 opens the window
     * in its current state, and a new roll call starts from None; any other time starts a running
     * countdown from that value.
     */
    private void showRollCall(int time, OnPhoneRollCallListener.RollCall rollCall) {
        if (router.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Student) {
            router.getSubjectByKey(EventKey.OpenStudentRollCallWindow).onNext(new Pair<>(time, rollCall));
        } else if (BaseUtilsKt.isAdmin(router.getLiveRoom())) {
            if (time == -1) {
                if (BaseUtilsKt.getRollCallStatus() == RollCallStatus.None) {
                    lpRoomRollCallResultModel = null;
                    BaseUtilsKt.setRollCallStatus(RollCallStatus.Start);
                    // 点名前
                    router.getSubjectByKey(EventKey.OpenAdminRollCallWindow).onNext(new Pair<>(rollCallTime, null));
                } else {
                    if (lpRoomRollCallResultModel != null) {
                        router.getSubjectByKey(EventKey.OpenAdminRollCallWindow).onNext(new Pair<>(rollCallTime, lpRoomRollCallResultModel));
                    } else {
                        router.getSubjectByKey(EventKey.OpenAdminRollCallWindow).onNext(new Pair<>(rollCallTime, null));
                    }
                }
            } else {
                RxUtils.dispose(rollcallCdTimer);
                BaseUtilsKt.setRollCallStatus(RollCallStatus.Going);
                rollCallTime = time;
                // 点名中
                router.getSubjectByKey(EventKey.OpenAdminRollCallWindow).onNext(new Pair<>(time, null));
                startRollCallTimer(true);
            }
        }
    }

    /**
     * Every link in the chain is checked, so this can be called before entry or after the room is
     * gone.
     */
    private boolean isSelfActive() {
        return router != null && router.getLiveRoom() != null && router.getLiveRoom().getOnlineUserVM() != null
                && router.getLiveRoom().getOnlineUserVM().isActiveUser(router.getLiveRoom().getCurrentUser());
    }

    @Override
    public void onDismissRollCall(boolean isRollCallSign) {
        router.getSubjectByKey(EventKey.CloseRollCallWindow).onNext(Unit.INSTANCE);
    }

    /**
     * A user who is offline gets a toast. An active user gets audio and video turned on unless
     * both are already on. A user who is not active is brought up directly, or through a replace
     * window when the number of active non-teachers has reached the room maximum.
     */
    @Override
    public void inviteToSpeak(LPUserModel userModel) {
        LPUserModel onlineUser = (LPUserModel) router.getLiveRoom().getOnlineUserVM().getUserByNumber(userModel.number);
        if (onlineUser == null) {
            showToastMessage(getString(R.string.base_responder_winner_out));
            return;
        }
        List<IUserModel> activeUserList = router.getLiveRoom().getOnlineUserVM().getActiveUserList();
        List<IUserModel> activeStudents = new ArrayList<>();
        if (activeUserList != null) {
            for (IUserModel activeUser : activeUserList) {
                if (activeUser.getType() != LPConstants.LPUserType.Teacher) {
                    activeStudents.add(activeUser);
                }
            }
        }
        // An active user missing from the speak queue list falls through without any action.
        if (router.getLiveRoom().getOnlineUserVM().isActiveUser(onlineUser)) {
            List<IMediaModel> mediaList = router.getLiveRoom().getSpeakQueueVM().getActiveUserList();
            for (int i = 0; i < mediaList.size(); i++) {
                if (TextUtils.equals(mediaList.get(i).getUser().getUserId(), onlineUser.userId)) {
                    if (mediaList.get(i).isVideoOn() && mediaList.get(i).isAudioOn()) {
                        showToastMessage(getString(R.string.base_student_has_been_actived));
                    } else {
                        router.getLiveRoom().getSpeakQueueVM().controlRemoteUser(onlineUser.userId, true, true);
                    }
                    return;
                }
            }
        } else if (activeStudents.size() >= router.getLiveRoom().getMaxActiveUsers()) {
            ReplaceUserWithStatus userWithStatus = new ReplaceUserWithStatus(userModel);
            userWithStatus.isHandsUp = true;
            userWithStatus.isResponder = true;
            ReplaceWindowGenerateUtil.generateWindow(this, router, userWithStatus);
        } else {
            router.getLiveRoom().getSpeakQueueVM().controlRemoteUser(onlineUser.userId, true, true);
        }
    }

    @Override
    public void switchRedPacketUI(boolean isShow, LPRedPacketModel lpRedPacketModel) {
        if (isShow) {
            showRedPacketDlg(lpRedPacketModel);
        } else {
            dismissRedPacketDlg();
        }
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

    /**
     * Sends the file path to the courseware upload flow as a chat-image transfer and confirms with
     * a toast.
     */
    @Override
    public void transferToCourseware(String path) {
        Map<BaseUIConstant.UploadType, String> map = new HashMap<>();
        map.put(BaseUIConstant.UploadType.TransferFromChatImg, path);
        router.getSubjectByKey(EventKey.UploadPPTPath).onNext(map);
        showToastMessage(getString(R.string.bjy_group_transfer_to_courseware_success));
    }


    /**
     * Draws the marquee watermark from the partner config. Type 4 shows the current user's number,
     * an empty value shows nothing, and a running subscription is never started twice. The "roll"
     * mode scrolls text; any other mode blinks it at random positions.
     */
    private void startMarqueeTape() {
        LPEnterRoomNative.LPHorseLamp lampModel = getRouter().getLiveRoom().getPartnerConfig().liveHorseLamp;
        if (lampModel == null) return;
        if (lampModel.type == 4) {
            lampModel.value = router.getLiveRoom().getCurrentUser().getNumber();
        }
        if (TextUtils.isEmpty(lampModel.value)) return;
        if (subscriptionOfMarquee != null && !subscriptionOfMarquee.isDisposed()) return;
        if ("roll".equals(lampModel.displayMode)) {
            // Each true or false pushed into the emitter starts the next scroll after
            // displayRollDuration seconds. The value tells whether the pushing pass was the second
            // lane.
            subscriptionOfMarquee = Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                    emitterMarquee = e;
                }
            }).delay(lampModel.displayRollDuration, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(lastAnimator -> {
                showMarqueeTapeRoll(lampModel, !lastAnimator, objectAnimator);
            });
            // With two lanes, the second lane's emitter starts its own pass one second after the
            // first lane starts.
            if (lampModel.count == 2) {
                subscriptionOfMarqueeDouble = Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                        emitterMarqueeDouble = e;
                    }
                }).delay(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(lastAnimator -> {
                    showMarqueeTapeRoll(lampModel, true, objectAnimatorDouble);
                });
            }
            showMarqueeTapeRoll(lampModel, false, objectAnimator);
        } else {
            if (blinkTextView != null) {
                clContainer.removeView(blinkTextView);
            }
            if (blinkTextViewDouble != null) {
                clContainer.removeView(blinkTextViewDouble);
            }
            if (lampModel.count == 1) {
                showMarqueeTapeBlink(lampModel);
            } else {
                showMarqueeTapeBlinkDouble(lampModel);
            }
        }
    }

    /**
     * Only one animator per lane runs at a time. A new pass creates a label at a random height and
     * slides it left by screen width plus label width at 20 ms per pixel: for a 1920 px screen and
     * a 300 px label, 2220 px over 44400 ms.
     */
    private void showMarqueeTapeRoll(LPEnterRoomNative.LPHorseLamp lampModel, boolean lastAnimator, ObjectAnimator objectAnimator) {
        final TextView textView = getTextView(lampModel, lastAnimator);
        int[] screenSize = DisplayUtils.getUnDisplayViewSize(textView);
        final int screenWidth = DisplayUtils.getScreenWidthPixels(GroupClassActivity.this);

        if (objectAnimator == null || (!objectAnimator.isStarted() && !objectAnimator.isRunning())) {
            if (objectAnimator != null) {
                objectAnimator.cancel();
            }
            int distance = screenWidth + screenSize[0];
            objectAnimator = ObjectAnimator.ofFloat(textView, "translationX", -distance);
            objectAnimator.setDuration(distance * 20L);
            objectAnimator.setInterpolator(new LinearInterpolator());
            // When a pass ends, its label is removed. With one lane the next pass is queued at
            // once; with two lanes only the second lane's end queues the next round.
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    clContainer.removeView(textView);
                    if (lampModel.count == 1) {
                        if (!subscriptionOfMarquee.isDisposed()) {
                            emitterMarquee.onNext(true);
                        }
                    } else {
                        if (lastAnimator && !subscriptionOfMarquee.isDisposed()) {
                            emitterMarquee.onNext(true);
                        }
                    }
                }
            });
            objectAnimator.start();
            // The local animator is stored in the field for its lane so that release can cancel
            // it.
            if (lastAnimator) {
                this.objectAnimatorDouble = objectAnimator;
            } else {
                this.objectAnimator = objectAnimator;
            }
            // The first lane's pass triggers the second lane's pass.
            if (lampModel.count == 2 && !lastAnimator && !subscriptionOfMarqueeDouble.isDisposed()) {
                emitterMarqueeDouble.onNext(false);
            }
        }
    }

    /**
     * Moves the label to a random spot right away and then every displayBlinkDuration seconds.
     * When the label is not narrower than the screen, the left margin is drawn from -r/4*3 + w/4;
     * for w = 800 and r = 400 that gives -100.
     */
    public void showMarqueeTapeBlink(LPEnterRoomNative.LPHorseLamp lampModel) {
        blinkTextView = getTextView(lampModel, false);
        int[] size = DisplayUtils.getUnDisplayViewSize(blinkTextView);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.topToTop = 0;
        layoutParams.startToStart = 0;
        subscriptionOfMarquee = Observable.interval(0, lampModel.displayBlinkDuration, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
            if (DisplayUtils.getScreenHeightPixels(GroupClassActivity.this) - size[1] <= 0) {
                layoutParams.topMargin = 0;
            } else {
                layoutParams.topMargin = new Random().nextInt(DisplayUtils.getScreenHeightPixels(GroupClassActivity.this) - size[1]);
            }
            if (DisplayUtils.getScreenWidthPixels(GroupClassActivity.this) - size[0] <= 0) {
                layoutParams.leftMargin = -new Random().nextInt(size[0]) / 4 * 3 + size[0] / 4;
            } else {
                layoutParams.leftMargin = new Random().nextInt(DisplayUtils.getScreenWidthPixels(GroupClassActivity.this) - size[0]);
            }
            blinkTextView.setLayoutParams(layoutParams);
            blinkTextView.invalidate();
        });
    }

    /**
     * Same blinking with two labels: the first moves within the top half of the screen and the
     * second within the bottom half, each on its own timer.
     */
    public void showMarqueeTapeBlinkDouble(LPEnterRoomNative.LPHorseLamp lampModel) {
        int heightHalf = DisplayUtils.getScreenHeightPixels(GroupClassActivity.this) / 2;
        blinkTextView = getTextView(lampModel, false);
        int[] size = DisplayUtils.getUnDisplayViewSize(blinkTextView);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topToTop = 0;
        layoutParams.startToStart = 0;
        subscriptionOfMarquee = Observable.interval(0, lampModel.displayBlinkDuration, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
            if (size[1] >= heightHalf) {
                layoutParams.topMargin = 0;
            } else {
                layoutParams.topMargin = new Random().nextInt(heightHalf - size[1]);
            }
            if (DisplayUtils.getScreenWidthPixels(GroupClassActivity.this) - size[0] <= 0) {
                layoutParams.leftMargin = -new Random().nextInt(size[0]) / 4 * 3 + size[0] / 4;
            } else {
                layoutParams.leftMargin = new Random().nextInt(DisplayUtils.getScreenWidthPixels(GroupClassActivity.this) - size[0]);
            }
            blinkTextView.setLayoutParams(layoutParams);
            blinkTextView.invalidate();
        });


        blinkTextViewDouble = getTextView(lampModel, true);
        ConstraintLayout.LayoutParams layoutParamsDouble = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsDouble.topToTop = 0;
        layoutParamsDouble.startToStart = 0;
        subscriptionOfMarqueeDouble = Observable.interval(0, lampModel.displayBlinkDuration, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
            if (heightHalf <= size[1]) {
                layoutParamsDouble.topMargin = heightHalf;
            } else {
                layoutParamsDouble.topMargin = new Random().nextInt(heightHalf - size[1]) + heightHalf;
            }
            if (DisplayUtils.getScreenWidthPixels(GroupClassActivity.this) <= size[0]) {
                layoutParamsDouble.leftMargin = -new Random().nextInt(size[0]) / 4 * 3 + size[0] / 4;
            } else {
                layoutParamsDouble.leftMargin = new Random().nextInt(DisplayUtils.getScreenWidthPixels(GroupClassActivity.this) - size[0]);
            }
            blinkTextViewDouble.setLayoutParams(layoutParamsDouble);
            blinkTextViewDouble.invalidate();
        });
    }


    /**
     * Builds and attaches a marquee label styled from the config. Opacities from 0 to 1 become
     * alpha bytes, for example 0.5 gives 128. Labels larger than their area are clamped to it and
     * auto-sized, and the top margin is randomised inside the whole screen for one lane, or inside
     * the top or bottom half for two.
     */
    public TextView getTextView(LPEnterRoomNative.LPHorseLamp lampModel, boolean lastTextView) {
        final TextView textView = new TextView(this);
        textView.setText(lampModel.value);
        int alpha = Math.round(lampModel.opacity * 255);
        textView.setTextColor(ColorUtils.setAlphaComponent(Color.parseColor(lampModel.color), alpha));
        textView.setTextSize(lampModel.fontSize);
        textView.setSingleLine(true);
        textView.setPadding(20, 10, 20, 10);
        textView.setGravity(Gravity.CENTER);
        int bgColorAlpha = Math.round(lampModel.backgroundOpacity * 255);
        textView.setBackgroundColor(ColorUtils.setAlphaComponent(Color.parseColor(lampModel.backgroundColor), bgColorAlpha));
        boolean isBold = lampModel.fontBold == 1 ? true : false;
        textView.getPaint().setFakeBoldText(isBold);
        final int[] screenSize = DisplayUtils.getUnDisplayViewSize(textView);
        ConstraintLayout.LayoutParams textViewLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);

        textViewLayoutParams.startToEnd = R.id.activity_group_class_room_background_container;
        textViewLayoutParams.topToTop = 0;

        if (lampModel.count == 1) {
            if (screenSize[1] >= DisplayUtils.getScreenHeightPixels(GroupClassActivity.this)) {
                textView.setHeight(DisplayUtils.getScreenHeightPixels(GroupClassActivity.this));
                screenSize[1] = DisplayUtils.getScreenHeightPixels(GroupClassActivity.this);
                TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                textViewLayoutParams.topMargin = 0;
            } else {
                textViewLayoutParams.topMargin = new Random().nextInt(DisplayUtils.getScreenHeightPixels(GroupClassActivity.this) - screenSize[1]);
            }
            if (screenSize[0] >= DisplayUtils.getScreenWidthPixels(GroupClassActivity.this)) {
                textView.setWidth(DisplayUtils.getScreenWidthPixels(GroupClassActivity.this));
                screenSize[0] = DisplayUtils.getScreenWidthPixels(GroupClassActivity.this);
                TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            }
        } else {
            if (lastTextView) {
                int heightHalf = DisplayUtils.getScreenHeightPixels(GroupClassActivity.this) / 2;
                if (screenSize[1] >= heightHalf) {
                    textView.setHeight(heightHalf);
                    screenSize[1] = heightHalf;
                    TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                    textViewLayoutParams.topMargin = heightHalf;
                } else {
                    textViewLayoutParams.topMargin = heightHalf + new Random().nextInt(heightHalf - screenSize[1]);
                }
            } else {
                int heightHalf = DisplayUtils.getScreenHeightPixels(GroupClassActivity.this) / 2;
                if (screenSize[1] >= heightHalf) {
                    textView.setHeight(heightHalf);
                    screenSize[1] = heightHalf;
                    TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                    textViewLayoutParams.topMargin = 0;
                } else {
                    textViewLayoutParams.topMargin = new Random().nextInt(heightHalf - screenSize[1]);
                }
            }
        }
        clContainer.addView(textView, textViewLayoutParams);
        return textView;
    }


    @Override
    public void onDismissAdminTimer() {

    }

    /**
     * Moves the edit box to the container that matches full-screen state, taking it from the other
     * container if needed, then loads the given text.
     */
    private void showEditTextWindow(String content) {
        if (isFullScreenOn) {
            if (drawTextEdit.getParent() == null) {
                fullContainer.addView(drawTextEdit);
            } else if (drawTextEdit.getParent() instanceof MenuContainer) {
                UtilsKt.removeViewFromParent(drawTextEdit);
                fullContainer.addView(drawTextEdit);
            }
        } else {
            if (drawTextEdit.getParent() == null) {
                menuContainer.addView(drawTextEdit);
            } else if (drawTextEdit.getParent() instanceof FullScreenContainer) {
                UtilsKt.removeViewFromParent(drawTextEdit);
                menuContainer.addView(drawTextEdit);
            }
        }
        if (textEditWindow != null) textEditWindow.setEditText(content);
    }

    /**
     * Passes results to screen sharing first. For file picks whose request code is an upload type,
     * the URI is resolved to a path and published for upload; a missing path or a failure shows a
     * message instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (screenShareHelper != null) {
            screenShareHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == RESULT_OK && data != null && BaseUIConstant.UploadType.containsValue(requestCode)) {
            Uri uri = data.getData();
            if (uri != null) {
                try {
                    String path = FileUtils.getPath(this, uri);
                    if (path == null) {
                        showToastMessage("文件路径不存在");
                        return;
                    }
                    Map<BaseUIConstant.UploadType, String> map = new HashMap<>();
                    BaseUIConstant.UploadType type = BaseUIConstant.UploadType.valueOf(requestCode);
                    if (type != null)
                        map.put(type, path);
                    router.getSubjectByKey(EventKey.UploadPPTPath).onNext(map);
                } catch (Exception e) {
                    if (router != null) {
                        router.getSubjectByKey(EventKey.ReminderMessage).onNext("无法加载文件夹内课件");
                    }
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back first closes an open text edit box, then opens the exit dialog once the room is
     * entered, and leaves through the default handling only before entry.
     */
    @Override
    public void onBackPressed() {
        if (drawTextEdit != null && drawTextEdit.getParent() != null) {
            HashMap<String, String> objectHashMap = new HashMap<>();
            objectHashMap.put("end", "true");
            router.getSubjectByKey(EventKey.DrawTextSend).onNext(objectHashMap);
        } else if (router != null && enterRoomSuccess) {
            router.getSubjectByKey(EventKey.CloseDialog).onNext(true);
        } else
            super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (screenShareHelper != null) {
            screenShareHelper.onResume();
        }
        // The media state is refreshed on resume and on stop for an active speaker, except while
        // the screen is being shared.
        if (enterRoomSuccess && isSelfActive() && (screenShareHelper == null || !screenShareHelper.isScreenSharing())) {
            router.getLiveRoom().getOnlineUserVM().updateMediaState();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isAppBackground = false;
        // A reload that came while the app was in the background is carried out now.
        if (reEnterOnBackground) {
            reEnterRoom(true, true);
        }
        reEnterOnBackground = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (screenShareHelper != null) {
            screenShareHelper.onStop();
        }
        if (enterRoomSuccess && isSelfActive() && (screenShareHelper == null || !screenShareHelper.isScreenSharing())) {
            router.getLiveRoom().getOnlineUserVM().updateMediaState();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isAppBackground = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The entry data is added so that initRoomData can rebuild the same room after the
        // activity is recreated.
        outState.putAll(localSaveBundle);
    }

    /**
     * Disposes everything for good, releases the room UI and router, clears listeners, deletes the
     * upload folder and clears the theme config.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
        RxUtils.dispose(disposableOfCourseware);
        release();
        if (router != null) {
            router.release();
        }
        roomStatusListeners.clear();
        FileUtils.safeDeleteFile(FileUtils.getFileUploadDir(this));
        ThemeDataUtil.clearConfig();
        if (floatChatMessageAdapter != null) {
            floatChatMessageAdapter.unSubscribe();
        }
    }

    private void resetAudioMode() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * Tears down windows, dialogs, fragments and subscriptions but keeps the router and layout, so
     * a re-entry can reuse them. The status bar window is destroyed here and replaced in
     * initSuccess.
     */
    private void release() {
        if (screenShareHelper != null) {
            screenShareHelper.onDestroy();
            screenShareHelper = null;
        }
        if (toolboxWindow != null) {
            toolboxWindow.dismiss();
            toolboxWindow = null;
        }
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.cancel();
        }
        if (helpDialog != null && helpDialog.isShowing()) {
            helpDialog.cancel();
        }
        if (closeBrowserDialog != null && closeBrowserDialog.isShowing()) {
            closeBrowserDialog.cancel();
        }
        if (networkTipsDialog != null && networkTipsDialog.isShowing()) {
            networkTipsDialog.cancel();
        }
        if (qrCodeDialog != null && qrCodeDialog.isAdded()) {
            qrCodeDialog.dismissAllowingStateLoss();
        }
        if (noteDialog != null && noteDialog.isAdded()) {
            noteDialog.dismissAllowingStateLoss();
        }
        if (quickQuestionWindow != null) {
            quickQuestionWindow.onDestroy();
            quickQuestionWindow = null;
        }
        if (questionRecordWindow != null) {
            questionRecordWindow.onDestroy();
            questionRecordWindow = null;
        }
        if (previewImgWindow != null) {
            previewImgWindow.onDestroy();
            previewImgWindow = null;
        }
        if (popupWindowContainer != null) {
            popupWindowContainer.removeAllViews();
            popupWindowContainer.setVisibility(View.GONE);
        }
        if (settingContainer != null) {
            settingContainer.removeAllViews();
        }
        if (settingWindow != null) {
            settingWindow.onDestroy();
            settingWindow = null;
        }
        if (chatWindow != null) {
            chatWindow.onDestroy();
            chatWindow = null;
        }
        removeAllFragment();
        if (statusBarWindow != null) {
            statusBarWindow.onDestroy();
        }
        // Cleared rather than disposed, so subscribeWithEventKey can fill the same container
        // again.
        disposables.clear();
        RxUtils.dispose(disposableOfQRCode);
        RxUtils.dispose(disposableOfReEnter);
        RxUtils.dispose(disposableOfQuestionBeforeClass);
        RxUtils.dispose(subscriptionOfMarquee);
        RxUtils.dispose(subscriptionOfMarqueeDouble);
        resetAudioMode();
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
        if (objectAnimatorDouble != null) {
            objectAnimatorDouble.cancel();
        }
        BaseUtilsKt.setRollCallStatus(RollCallStatus.None);
    }

    /**
     * Set in onStop and cleared in onResume; actionRoomReload reads it to postpone a re-entry
     * while the screen is not visible.
     */
    private boolean isAppBackground;
    private boolean reEnterOnBackground = false;

    private void reEnterRoom(boolean initRoom, boolean isCheckTeacherUinque) {
        reEnterRoom(initRoom, isCheckTeacherUinque, false);
    }

    /**
     * Fully leaves the current room, telling listeners only if the layout exists, then enters
     * again with a new LoadingWindow. resetContentView forces a new layout inflation, and initRoom
     * decides whether the loading overlay is shown.
     */
    private void reEnterRoom(boolean initRoom, boolean isCheckTeacherUinque, boolean resetContentView) {
        enterRoomSuccess = false;
        release();
        if (router != null) {
            router.setObjectByKey(EventKey.ReEnterRoomSuccess, false);
            if (hasSetContentView) {
                notifyRoomStatusChange(false);
            }
            router.getLiveRoom().quitRoom();
            router.clear();
        }
        if (resetContentView) {
            hasSetContentView = false;
        }
        enterRoom(true, isCheckTeacherUinque);
        if (initRoom) showLoading();
    }

    /**
     * Does nothing once the activity is finishing. Any dialog with the same class name is closed
     * first, and pending transactions are run so the new one is added at once.
     */
    protected void showDialogFragment(DialogFragment dialogFragment) {
        if (!isFinishing() && !isDestroyed()) {
            closeExistSameDialog(dialogFragment);
            dialogFragment.show(getSupportFragmentManager(), dialogFragment.getClass().getSimpleName());
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Removes every fragment, including dialogs, allowing state loss, so this also works after the
     * state has been saved.
     */
    protected void removeAllFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null)
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    private void closeExistSameDialog(DialogFragment dialogFragment) {
        Fragment prev = getSupportFragmentManager().findFragmentByTag(dialogFragment.getClass().getSimpleName());
        if (prev instanceof DialogFragment) {
            ((DialogFragment) prev).dismissAllowingStateLoss();
        }
    }

    /**
     * The list is cast to ArrayList, so callers must pass one. Saving opens the save dialog, and
     * transferring goes through parseCourseware.
     */
    @Override
    public void displayImage(List<String> imgList, int position) {
        ArrayList<String> imgUrl = (ArrayList<String>) imgList;
        ChatPictureViewFragment chatPictureViewFragment = ChatPictureViewFragment.newInstance(imgUrl, position, BaseUtilsKt.isAdmin(router.getLiveRoom()));
        chatPictureViewFragment.setCallback(new ChatPictureViewFragment.SimpleChatPicCallback() {
            @Override
            public void save(ChatImgSaveModel chatImgSaveModel) {
                ChatSavePicDialogFragment chatSavePicDialogFragment = new ChatSavePicDialogFragment(chatImgSaveModel);
                showDialogFragment(chatSavePicDialogFragment);
            }

            @Override
            public void toCourseware(String imgUrl) {
                parseCourseware(imgUrl);
            }
        });
        showDialogFragment(chatPictureViewFragment);
    }

    /**
     * Requests the image permission that matches the SDK level and toasts when it is refused. It
     * then loads the image as a bitmap of at most 500x500 on the io thread, saves it as a file and
     * transfers its path. If no file is written, nothing is emitted.
     */
    public void parseCourseware(String imgUrl) {
        RxUtils.dispose(disposableOfCourseware);
        disposableOfCourseware = AppPermissions.newPermissions(this)
                .request(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.WRITE_EXTERNAL_STORAGE")
                .filter(hasPermission -> {
                    if (!hasPermission) {
                        showToastMessage(getString(R.string.live_no_write_permission));
                    }
                    return hasPermission;
                })
                .flatMap(hasPermission -> LPObservable.<String>create(et -> {
                    Bitmap bitmap = Glide.with(this)
                            .asBitmap()
                            .load(imgUrl)
                            .into(500, 500)
                            .get();
                    File file = BaseUtilsKt.saveChatImageFile(new BitmapDrawable(null, bitmap), "聊天图片(" + System.currentTimeMillis() + ").jpg");
                    if (file != null) {
                        et.onNext(file.getAbsolutePath());
                        et.onComplete();
                    }
                }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::transferToCourseware, e -> LPLogger.w("parseCourseware " + e.getMessage()));
    }

    @Override
    public LiveRoom getLiveRoom() {
        if (router != null) {
            return router.getLiveRoom();
        }
        return null;
    }

    @Override
    public void onDismissAnswerer() {
        router.getSubjectByKey(EventKey.StudentAnswererWindow).onNext(false);
        router.getSubjectByKey(EventKey.TeacherAnswererWindow).onNext(false);
    }


    @Override
    public IRouter getRouter() {
        return router;
    }

    /**
     * A listener that registers while the room is active is told so at once, so it does not wait
     * for the next change.
     */
    @Override
    public void addRoomStatusListener(IRoomStatusListener roomStatusListener) {
        roomStatusListeners.add(roomStatusListener);
        if (isRoomActive) roomStatusListener.onRoomStatusChange(true);
    }

    @Override
    public void removeRoomStatusListener(IRoomStatusListener roomStatusListener) {
        roomStatusListeners.remove(roomStatusListener);
    }

    private void notifyRoomStatusChange(boolean isActive) {
        isRoomActive = isActive;
        for (IRoomStatusListener roomStatusListener : roomStatusListeners) {
            roomStatusListener.onRoomStatusChange(isActive);
        }
    }

    /**
     * Shown to the kicked-out user; the assistant text depends on whether an admin block applies,
     * and confirming finishes the activity.
     */
    private void showKickOutDialog(boolean hasAdminBlock) {
        NoteDialog noteDialog = new NoteDialog();
        noteDialog.setMainText(getString(R.string.kicked_out_tips));
        noteDialog.setAssistantText(getString(hasAdminBlock ? R.string.kicked_out_assistant_block : R.string.kicked_out_assistant_without_block));
        noteDialog.setPositiveText(getString(R.string.base_live_confirm));
        noteDialog.setHideNegativeButton(true);
        noteDialog.setHideCheckBox(true);
        noteDialog.setPositiveTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(this, R.attr.base_theme_dialog_positive_text_color));
        noteDialog.setOnPositiveClickListener((dialog, isChecked) -> {
            finish();
        });
        showDialogFragment(noteDialog);
    }

    /**
     * Asks an admin to confirm removing a user. The checkbox state decides whether the user is
     * also blocked, and nothing is sent when it is null.
     */
    private void showKickOutDialog(IUserModel userModel) {
        NoteDialog noteDialog = new NoteDialog();
        noteDialog.setMainText(getString(R.string.kick_out_tips, userModel.getName()));
        noteDialog.setAssistantText(getString(R.string.kick_out_block_tips));
        noteDialog.setNegativeText(getString(R.string.base_cancel));
        noteDialog.setPositiveText(getString(R.string.base_ui_kickout_room));
        noteDialog.setPositiveTextColor(ContextCompat.getColor(this, R.color.base_white));
        noteDialog.setPositiveBackgroundDrawable(new DrawableBuilder()
                .solidColor(ContextCompat.getColor(this, R.color.base_warning_color))
                .cornerRadius(getResources().getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius))
                .build());
        noteDialog.setOnPositiveClickListener((dialog, isChecked) -> {
            if (isChecked != null) {
                router.getLiveRoom().getOnlineUserVM().requestKickOutUser(userModel.getUserId(), isChecked);
            }
        });
        showDialogFragment(noteDialog);
    }

    /**
     * Expects "content" and "countdown" in the error params. The label counts down from that value
     * and the activity finishes on confirm or timeout.
     */
    private void showApiKickOutDialog(JsonObject jsonObject) {
        String content = jsonObject.get("content").getAsString();
        Long countDown = jsonObject.get("countdown").getAsLong();
        TimerNoteDialog noteDialog = new TimerNoteDialog();
        noteDialog.setMainText(content);
        noteDialog.setPositiveText(getString(R.string.bjysc_confirm_with_countdown, countDown));
        noteDialog.setHasTimer(true);
        noteDialog.setTimerCount(countDown);
        noteDialog.setHideAssistantText(true);
        noteDialog.setOnPositiveClickListener((dialog, isChecked) -> {
            noteDialog.dismissAllowingStateLoss();
            finish();
        });
        noteDialog.setCountDownListener(new OnCountDownListener() {
            @Override
            public void onTimeOut() {
                noteDialog.dismissAllowingStateLoss();
                finish();
            }

            @Override
            public void onTimeCountDown(int progress, int timerCount) {
                noteDialog.setText(getString(R.string.bjysc_confirm_with_countdown, timerCount - progress));
            }
        });
        noteDialog.show(getSupportFragmentManager(), "showApiKickOutDialog");
    }

    /**
     * The confirm handler does nothing; callers that need an action, such as the kick-out path,
     * replace it with setPositive.
     */
    private CommonDialog showErrorDialog(String text, CommonDialog.ChoiceMode choiceMode) {
        return new CommonDialog(this, choiceMode)
                .setMainDisplayText(text)
                .setNegative(getString(R.string.bjysc_cancel),
                        (dialog1, which) -> dialog1.dismiss())
                .setPositive(getString(R.string.bjysc_confirm),
                        (dialog1, which) -> {
                        });
    }

    /**
     * Replaces any open error dialog. For any error the labels end up as exit room (left,
     * finishes) and continue (right, retries). For code -1 the text is the reconnect tip with a
     * red exit button, -259 uses a single-button mode, and -39 shows the login conflict text.
     */
    private void showReEnterDialog(LPError lpError, String content) {
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        String confirmText = getString(R.string.bjysc_back);
        String negativeText = getString(R.string.bjysc_reenter);
        CommonDialog.ChoiceMode choiceMode = CommonDialog.ChoiceMode.Double_Blue;
        String reEnterMsg = "";
        if (lpError != null) {
            confirmText = getString(R.string.bjysc_i_know);
            if (lpError.getCode() == -259) {
                choiceMode = CommonDialog.ChoiceMode.Single_Blue;
            } else if (lpError.getCode() == -39) {
                negativeText = getString(R.string.bjysc_enter_room);
                reEnterMsg = getString(R.string.bjysc_login_conflict_tip) + "\n" + getString(R.string.bjysc_teacher_in);
            }
        }
        if (TextUtils.isEmpty(content)) content = reEnterMsg;
        if (TextUtils.isEmpty(content) && lpError != null) {
            content = lpError.getMessage();
        }
        if (lpError != null) {
            if (lpError.getCode() == -1) {
                content = getString(R.string.bjysc_reconnect_tip);
            }
            confirmText = getString(R.string.bjysc_exit_room);
            negativeText = getString(R.string.bjysc_reconnect_continue);
        }
        CommonDialog.NegativeType negativeType = (lpError != null && lpError.getCode() == -1)
                ? CommonDialog.NegativeType.Red : CommonDialog.NegativeType.Gray;
        errorDialog = new CommonDialog(this, choiceMode)
                .setMainDisplayText(content)
                .setCancelOnPressBack(false)
                .setNegativeType(negativeType)
                .setNegative(confirmText,
                        (dialog1, which) -> {
                            dialog1.cancel();
                            finish();
                        })
                .setPositive(negativeText,
                        (dialog1, which) -> {
                            // Retry reconnects when the failure came from reconnect, and otherwise
                            // re-enters; after a -39 error it re-enters without the unique-teacher
                            // check.
                            if (lpError != null) {
                                if (isReconnect) {
                                    disposables.clear();
                                    reconnect();
                                } else {
                                    reEnterRoom(true, lpError.getCode() != -39);
                                }
                            }
                        });
        errorDialog.show();
    }

    private void showLoading() {
        ((ViewGroup) getWindow().getDecorView().getRootView()).addView(loadingWindow.getView());
    }

    /**
     * Removes the overlay only if it is still attached. For non-admins it asks for a question
     * before class using the device id; a non-empty question opens a dialog that finishes the
     * activity unless it is submitted.
     */
    private void dismissLoadingWindow() {
        if (UtilsKt.getParentViewGroup(loadingWindow.getView()) != null) {
            ((ViewGroup) getWindow().getDecorView().getRootView()).removeView(loadingWindow.getView());
        }
        if (!BaseUtilsKt.isAdmin(router.getLiveRoom())) {
            disposableOfQuestionBeforeClass = router.getLiveRoom()
                    .requestQuestionBeforeClass(LPDeviceUuidFactory.getInstance().getDeviceUuid(this).toString())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(question -> {
                        if (!TextUtils.isEmpty(question)) {
                            QuestionDialogFragment questionDialogFragment = QuestionDialogFragment.newInstance(question);
                            questionDialogFragment.setOnSubmitQuestionListener(isSubmitted -> {
                                if (isSubmitted) {
                                    questionDialogFragment.dismissAllowingStateLoss();
                                } else {
                                    finish();
                                }
                            });
                            questionDialogFragment.show(getSupportFragmentManager(), QuestionDialogFragment.class.getName());
                        }
                    }, e -> {
                    });
        }
    }

    private void updatePPTView(Boolean isNightMode) {
        syncContainer.updatePPTView(isNightMode);
    }

    /**
     * An empty URL is replaced by a fixed default before the dialog is shown.
     */
    private void showQRcodeDialog(String url) {
        qrCodeDialog = new QRcodeDialog();
        Bundle bundle = new Bundle();
        bundle.putString("url", TextUtils.isEmpty(url) ? "http:www.liveclass.example" : url);
        qrCodeDialog.setArguments(bundle);
        qrCodeDialog.show(getSupportFragmentManager(), QRcodeDialog.class.getSimpleName());
    }

    /**
     * Fetches the external-camera URL once and caches it; later requests reuse the cached URL
     * until it is cleared.
     */
    private void startScannerCamera() {
        if (TextUtils.isEmpty(qrCodeUrl)) {
            disposableOfQRCode = router.getLiveRoom().getSpeakQueueVM()
                    .getObservableOfAsCameraUrl(0)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(qrCodeUrl -> {
                        this.qrCodeUrl = qrCodeUrl;
                        showQRcodeDialog(qrCodeUrl);
                    }, e -> {
                    });
        } else {
            showQRcodeDialog(qrCodeUrl);
        }
    }

    /**
     * Confirming stops the external camera, clears the cached URL and records whether the local
     * video should be attached again when the camera reports off.
     */
    private void endScannerCamera() {
        noteDialog = new NoteDialog();
        noteDialog.setMainText(getString(R.string.base_live_scanner_ext_camera_end_tip));
        noteDialog.setAssistantText(getString(R.string.base_live_open_main_camera));
        noteDialog.setOnPositiveClickListener((dialog, isChecked) -> {
            router.getLiveRoom().getSpeakQueueVM().stopAsCameraUser();
            attachLocalVideo = isChecked != null && isChecked;
            qrCodeUrl = "";
        });
        noteDialog.setWidth(getResources().getDimensionPixelSize(R.dimen.bjy_base_common_dialog_container_width));
        noteDialog.setHeight(getResources().getDimensionPixelSize(R.dimen.bjy_base_common_dialog_container_height));
        noteDialog.show(getSupportFragmentManager(), QRcodeDialog.class.getSimpleName());
    }

}

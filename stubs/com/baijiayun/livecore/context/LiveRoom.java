/*
 * Stand-in for the live SDK's room: the current user's side of the room that RoomServer holds.
 * Requests go to the server with the current user as the one asking, and the server's notices come
 * back through the room's and its view models' observables. Before launch succeeds the room has
 * no server; the screens use it only after onLaunchSuccess.
 */
package com.baijiayun.livecore.context;

import com.baijiayun.livecore.viewmodels.LiveShowVM;
import android.content.Context;
import android.text.TextUtils;
import android.os.Handler;
import android.os.Looper;

import com.baijiayun.bjyrtcengine.Defines;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.context.LPError;
import com.baijiayun.livebase.models.LPExpressionModel;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.listener.OnLiveRoomListener;
import com.baijiayun.livecore.models.LPAdminAuthModel;
import com.baijiayun.livecore.models.LPAwardUserInfo;
import com.baijiayun.livecore.models.LPCloudRecordModel;
import com.baijiayun.livecore.models.LPDisableOtherStuVideoModel;
import com.baijiayun.livecore.models.LPInteractionAwardModel;
import com.baijiayun.livecore.models.LPLoginConflictModel;
import com.baijiayun.livecore.models.LPNetworkStatsModel;
import com.baijiayun.livecore.models.LPRedPacketModel;
import com.baijiayun.livecore.models.LPRoomReloadModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.launch.LPAwardConfig;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative;
import com.baijiayun.livecore.server.RoomServer;
import com.baijiayun.livecore.utils.LPSdkVersionUtils;
import com.baijiayun.livecore.viewmodels.ChatVM;
import com.baijiayun.livecore.viewmodels.CloudFileVM;
import com.baijiayun.livecore.viewmodels.DocListVM;
import com.baijiayun.livecore.models.LPResH5PlayModeChangeModel;
import com.baijiayun.livecore.viewmodels.MediaVM;
import com.baijiayun.livecore.viewmodels.OnlineUserVM;
import com.baijiayun.livecore.viewmodels.SpeakQueueVM;
import com.baijiayun.livecore.viewmodels.StudyRoomVM;
import com.baijiayun.livecore.viewmodels.ToolBoxVM;
import com.baijiayun.livecore.viewmodels.ZXYBVM;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.LPRecorder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public class LiveRoom {
    private RoomServer server;
    private LPUserModel currentUser;
    private OnLiveRoomListener onLiveRoomListener;
    private Disposable errors;
    private Defines.BJYRtcCommon.DualStreamType remoteDefaultVideoStreamType = Defines.BJYRtcCommon.DualStreamType.VIDEO_STREAM_HIGH;
    private final OnlineUserVM onlineUserVM = new OnlineUserVM(this);
    private final SpeakQueueVM speakQueueVM = new SpeakQueueVM(this);
    private final ChatVM chatVM = new ChatVM(this);
    private final DocListVM docListVM = new DocListVM(this);
    private final ToolBoxVM toolBoxVM = new ToolBoxVM(this);
    private final StudyRoomVM studyRoomVM = new StudyRoomVM(this);
    private final MediaVM mediaVM = new MediaVM(this);
    private final ZXYBVM zxybVM = new ZXYBVM(this);
    private final LPRecorder recorder = new LPRecorder(this);
    private final LPPlayer player = new LPPlayer(this);

    /** The context is the SDK's for its devices; the stand-in's devices need none. */
    public LiveRoom(Context context) {
    }

    /**
     * Enters the room on the main thread: steps 1 to 3, then success, or the error that who (given
     * the server) returns instead of the user to enter as. Used by LiveSDK and reconnect.
     */
    public void launch(Function<RoomServer, Object> who, LPLaunchListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onLaunchSteps(1, 3);
            RoomServer roomServer;
            try {
                roomServer = RoomServer.get();
            } catch (Exception e) {
                listener.onLaunchError(new LPError(LPError.CODE_ERROR_ROOM_FILE, "cannot read the room: " + e.getMessage()));
                return;
            }
            Object user = who.apply(roomServer);
            if (user instanceof LPError) {
                listener.onLaunchError((LPError) user);
                return;
            }
            listener.onLaunchSteps(2, 3);
            LPError error = roomServer.enter(this, (LPUserModel) user, LiveSDK.checkTeacherUnique);
            if (error != null) {
                listener.onLaunchError(error);
                return;
            }
            server = roomServer;
            currentUser = (LPUserModel) user;
            if (errors != null) errors.dispose();
            errors = server.<LPError>on(RoomServer.ERROR, currentUser.userId).subscribe(e -> {
                if (onLiveRoomListener != null) onLiveRoomListener.onError(e);
            });
            Map<String, String> client = new HashMap<>();
            client.put("sdk_version", String.valueOf(LPSdkVersionUtils.getSdkVersion()));
            server.deviceInfo.put(currentUser.userId, client);
            listener.onLaunchSteps(3, 3);
            listener.onLaunchSuccess(this);
        });
    }

    /** Enters again as the same user, for example after the connection dropped. */
    public void reconnect(LPLaunchListener listener) {
        LPUserModel user = currentUser;
        launch(s -> user == null ? new LPError(-1, "the room was never entered") : user, listener);
    }

    /** Leaves the room: the user goes out and the camera and microphone stop. */
    public void quitRoom() {
        if (server == null) return;
        recorder.stopPublishing();
        if (errors != null) errors.dispose();
        if (server.getUser(currentUser.userId) != null) server.leave(currentUser.userId);
        server = null;
    }

    /** The server this room is connected to; null before entry and after quitRoom. */
    public RoomServer getServer() {
        return server;
    }

    public void setOnLiveRoomListener(OnLiveRoomListener listener) {
        onLiveRoomListener = listener;
    }

    public IUserModel getCurrentUser() {
        return currentUser;
    }

    public boolean isTeacher() {
        return currentUser != null && currentUser.type == LPConstants.LPUserType.Teacher;
    }

    public boolean isTeacherOrAssistant() {
        return currentUser != null && (isTeacher() || currentUser.type == LPConstants.LPUserType.Assistant);
    }

    public LPEnterRoomNative.LPRoomInfo getRoomInfo() {
        return server.config.roomInfo;
    }

    public LPEnterRoomNative.LPPartnerConfig getPartnerConfig() {
        return server.config.partnerConfig;
    }

    public LPConstants.SmallClassTemplateType getSmallClassTemplateType() {
        return server.config.template;
    }

    public int getMaxActiveUsers() {
        return server.config.maxActiveUsers;
    }

    public String getRoomBackgroundUrl() {
        return server.config.backgroundUrl;
    }

    public boolean enableFixChatPanel1v1() {
        return server.config.template == LPConstants.SmallClassTemplateType.ONEONONE && server.config.fixChatPanel1v1;
    }

    public boolean isShowEvaluation() {
        return server.config.showEvaluation;
    }

    public LPAwardConfig[] getAwardConfigs() {
        return server.config.awardConfigs.toArray(new LPAwardConfig[0]);
    }

    // ---- class ---------------------------------------------------------------------------

    public boolean isClassStarted() {
        return server.isClassStarted();
    }

    public void requestClassStart() {
        server.startClass(currentUser.userId);
    }

    public void requestClassEnd() {
        server.endClass(currentUser.userId);
    }

    public Observable<Integer> getObservableOfClassStart() {
        return server.on(RoomServer.CLASS_START, currentUser.userId);
    }

    public Observable<Integer> getObservableOfClassEnd() {
        return server.on(RoomServer.CLASS_END, currentUser.userId);
    }

    public LPConstants.RoomLayoutMode getCurrentRoomLayout() {
        return server.getLayout();
    }

    public Observable<LPConstants.RoomLayoutMode> getObservableOfRoomLayoutSwitch() {
        return server.on(RoomServer.LAYOUT, currentUser.userId);
    }

    public void requestCloudRecord(LPConstants.CloudRecordStatus status) {
        server.setCloudRecord(currentUser.userId, status);
    }

    public Observable<LPCloudRecordModel.LPRecordValueModel> getObservableOfCloudRecordStatus() {
        return server.on(RoomServer.CLOUD_RECORD, currentUser.userId);
    }

    /** The toolbox switches: items open, camera control, drawing, chat and raising hands. */
    public void requestChangeConfig(boolean isOpenItems, boolean isCameraControl, boolean isDraw, boolean isChat, boolean isRaiseHand) {
        server.changeConfig(currentUser.userId, isOpenItems, isCameraControl, isDraw, isChat, isRaiseHand);
    }

    /** Reports a message (or the room when null) for the reasons chosen; fails without a reason. */
    public Observable<Boolean> report(List<String> reasons, IMessageModel message) {
        if (reasons == null || reasons.isEmpty()) return Observable.error(new IllegalArgumentException("no reason given"));
        server.reports.add(currentUser.number + ": " + String.join(", ", reasons)
                + (message == null ? "" : " [" + message.getFrom().getName() + ": " + message.getContent() + "]"));
        return Observable.just(true);
    }

    /** The question the room asks before class; empty when there is none. */
    public Observable<String> requestQuestionBeforeClass(String deviceId) {
        String question = server.config.questionBeforeClass;
        return Observable.just(question == null ? "" : question);
    }

    public void uploadDeviceInfo(Map<String, String> info) {
        Map<String, String> stored = server.deviceInfo.get(currentUser.userId);
        if (stored != null) stored.putAll(info);
    }

    public void setRemoteDefaultVideoStreamType(Defines.BJYRtcCommon.DualStreamType type) {
        remoteDefaultVideoStreamType = type;
    }

    public Defines.BJYRtcCommon.DualStreamType getRemoteDefaultVideoStreamType() {
        return remoteDefaultVideoStreamType;
    }

    // ---- notices -------------------------------------------------------------------------

    public Observable<LPLoginConflictModel> getObservableOfLoginConflict() {
        return server.on(RoomServer.LOGIN_CONFLICT, currentUser.userId);
    }

    public Observable<LPRoomReloadModel> getObservableOfRoomReload() {
        return server.on(RoomServer.RELOAD, currentUser.userId);
    }

    public Observable<Integer> getObservableOfWebrtcChange() {
        return server.on(RoomServer.WEBRTC_CHANGE, currentUser.userId);
    }

    public Observable<LPRedPacketModel> getObservableOfRedPacket() {
        return server.on(RoomServer.RED_PACKET, currentUser.userId);
    }

    // ---- parts ---------------------------------------------------------------------------

    public OnlineUserVM getOnlineUserVM() {
        return onlineUserVM;
    }

    public SpeakQueueVM getSpeakQueueVM() {
        return speakQueueVM;
    }

    public ChatVM getChatVM() {
        return chatVM;
    }

    public DocListVM getDocListVM() {
        return docListVM;
    }

    public ToolBoxVM getToolBoxVM() {
        return toolBoxVM;
    }

    public StudyRoomVM getStudyRoomVM() {
        return studyRoomVM;
    }

    public MediaVM getMediaVM() {
        return mediaVM;
    }

    public ZXYBVM getZXYBVM() {
        return zxybVM;
    }

    public LPRecorder getRecorder() {
        return recorder;
    }

    public LPPlayer getPlayer() {
        return player;
    }

    // toolbox: awards, admin rights, group assistant, screen share

    /** The awards given in the room so far, or null before the first. */
    public LPInteractionAwardModel getAwardValue() {
        return server.getAward();
    }

    public Observable<LPInteractionAwardModel> getObservableOfAward() {
        return server.on(RoomServer.AWARD, currentUser.userId);
    }

    /**
     * An admin gives users (by number) an award of a type; record is the caller's own count, the
     * server counts again and everyone gets the result on getObservableOfAward.
     */
    public void requestAward(String groupId, List<String> userNumbers, String type, Map<String, LPAwardUserInfo> record) {
        server.giveAward(currentUser.userId, userNumbers, type);
    }

    /** The current user's admin rights; null for students. */
    public LPAdminAuthModel getAdminAuth() {
        if (!isTeacherOrAssistant()) return null;
        return new LPAdminAuthModel(isTeacher() || server.config.partnerConfig.enableUseAnswer);
    }

    /** An assistant who runs one group of the class. */
    public boolean isGroupTeacherOrAssistant() {
        return currentUser != null && currentUser.type == LPConstants.LPUserType.Assistant && currentUser.groupId != 0;
    }

    /** Whether the current user may share the screen: admins, where the room allows it. */
    public boolean enableScreenShare() {
        return isTeacherOrAssistant() && server.config.partnerConfig.enableShareScreen;
    }

    // live-show
    private LiveShowVM liveShowVM;

    public LiveShowVM getLiveShowVM() {
        if (liveShowVM == null) liveShowVM = new LiveShowVM(this);
        return liveShowVM;
    }

    // gc-room
    /** When the class started (ms since the epoch); 0 while it has not started. */
    public long getClassStartTime() {
        return server.isClassStarted() ? server.classStartedAt : 0;
    }

    /** The latest link statistics of this user's connection; null before the first measurement. */
    public LPNetworkStatsModel getNetworkStats() {
        return server.getNetworkStats(currentUser.userId);
    }

    public Observable<LPNetworkStatsModel> getObservableOfNetworkStats() {
        return server.on(RoomServer.NETWORK_STATS, currentUser.userId);
    }

    public LPConstants.CloudRecordStatus getCloudRecordStatus() {
        return server.getCloudRecord();
    }

    // gc-chat
    public List<LPExpressionModel> getExpressions() {
        return chatVM.getExpressions();
    }

    // live room (pad)
    /** The main-screen notices now set, then each new list an admin sets. */
    public Observable<List<com.baijiayun.livecore.models.LPMainScreenNoticeModel>> getObservableOfMainScreenNotice() {
        return server.<List<com.baijiayun.livecore.models.LPMainScreenNoticeModel>>on(RoomServer.MAIN_SCREEN_NOTICE, currentUser.userId)
                .startWith(server.getMainScreenNotices());
    }

    /** The announcement now, then each change. */
    public Observable<com.baijiayun.livecore.models.LPAnnouncementModel> getObservableOfAnnouncementChange() {
        return server.<com.baijiayun.livecore.models.LPAnnouncementModel>on(RoomServer.ANNOUNCEMENT, currentUser.userId)
                .startWith(server.getAnnouncement());
    }

    public void changeRoomAnnouncement(String content, String link) {
        server.setAnnouncement(currentUser.userId, content, link);
    }

    // gc-courseware-ppt
    public Observable<LPResH5PlayModeChangeModel> getObservableOfH5PlayModeChange() {
        return server.docs().h5PlayModeChanges;
    }

    public String getWhiteboardBackgroundUrl() {
        return server.config.whiteboardBackgroundUrl;
    }

    /** The blackboard has no background image of its own. */
    public boolean isDefaultWhiteBoard() {
        return TextUtils.isEmpty(server.config.whiteboardBackgroundUrl);
    }

    // gc-study
    /** Asks the server to make the class's study reports; gives the report task number. */
    public Observable<String> requestStudyReport() {
        return Observable.fromCallable(() -> server.requestStudyReport(currentUser.userId));
    }

    /** The report task's state (-1 unknown, 1 making, 3 done, 4 failed), delivered on the main thread. */
    public Observable<Integer> getTaskStateSegment(String taskNo) {
        return Observable.fromCallable(() -> server.getStudyReportTaskState(taskNo)).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /** Every student's study report, delivered on the main thread. */
    public Observable<List<com.baijiayun.livecore.models.LPStudyReportModel>> getStudyReportList() {
        return Observable.fromCallable(server::getStudyReports).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /** The report's blackboard pictures and whiteboard URL, delivered on the main thread; an error for an unknown number. */
    public Observable<com.baijiayun.livecore.models.LPStudyReportModel> getBlackboardImgList(String reportNo) {
        return Observable.fromCallable(() -> {
            com.baijiayun.livecore.models.LPStudyReportModel report = server.getStudyReport(reportNo);
            if (report == null) throw new IllegalArgumentException("no study report " + reportNo);
            return report;
        }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    // gc-toolbox
    /** The token the server issued to this room's user. */
    public String getRoomToken() {
        return server == null ? null : server.tokenOf(currentUser.userId);
    }

    /** A shape view model of its own for a board drawn through the given dispatcher (a small blackboard). */
    public com.baijiayun.livecore.viewmodels.impl.ShapeVM newShapeVM(com.baijiayun.livecore.ppt.whiteboard.ShapeDispatcher dispatcher) {
        return new com.baijiayun.livecore.viewmodels.impl.ShapeVM(this, dispatcher);
    }

    // gc-video
    public LPDisableOtherStuVideoModel getDisableOtherStudentVideoData() {
        return new LPDisableOtherStuVideoModel(server.isOtherStudentVideoDisabled());
    }

    public Observable<LPDisableOtherStuVideoModel> getObservableOfDisableOtherStudentVideo() {
        return server.on(RoomServer.DISABLE_OTHER_STUDENT_VIDEO, currentUser.userId);
    }

    /** The user whose stream the class follows: the teacher in the room. */
    public IUserModel getPresenterUser() {
        for (LPUserModel user : server.getUsers()) {
            if (user.type == LPConstants.LPUserType.Teacher) return user;
        }
        return null;
    }

    /** The paint colours handed out with drawing rights: colour to user number. */
    public Map<String, String> getAuthPaintColor() {
        return server.getAuthPaintColor();
    }

    public void requestAuthPaintColor(Map<String, String> colors) {
        server.setAuthPaintColor(currentUser.userId, colors);
    }

    public void requestMirrorMode(String number, String userId, boolean horizontal, boolean vertical) {
        server.setMirrorMode(currentUser.userId, number, horizontal, vertical);
    }

    // gc-dialogs
    /** Grabs from a red packet once; emits the points the current user got (0 when none are left). */
    public Observable<Integer> requestRobRedPacket(String redPacketId) {
        return Observable.fromCallable(() -> server.robRedPacket(currentUser.userId, redPacketId));
    }

    public String getEvaluationUrl() {
        return server.config.evaluationUrl;
    }

    // gc-courseware-ppt
    private CloudFileVM cloudFileVM;

    public CloudFileVM getCloudFileVM() {
        if (cloudFileVM == null) cloudFileVM = new CloudFileVM(this);
        return cloudFileVM;
    }
}

/*
 * Stands in for the live-class server behind the SDK: one in-process room built from a RoomConfig
 * (the room file named by the room.file system property, or a room a test hands to load). It keeps
 * who is online, on stage and publishing, raised hands, class state, chat and the room switches,
 * and sends every change as a notice to the connected rooms, as the server echoes changes to its
 * clients. The public methods are the server side: the SDK's rooms call them for their user's
 * requests, and tests call them for the other users' actions (a student entering, raising a hand).
 */
package com.baijiayun.livecore.server;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.context.LPError;
import com.baijiayun.livebase.models.GroupItem;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPAnswerModel;
import com.baijiayun.livecore.models.LPAnswerRankModel;
import com.baijiayun.livecore.models.LPAnswerRecordModel;
import com.baijiayun.livecore.models.LPAnswerSheetOptionModel;
import com.baijiayun.livecore.models.LPAwardUserInfo;
import com.baijiayun.livecore.models.LPBlockedUserModel;
import com.baijiayun.livecore.models.LPBonusPointsRankList;
import com.baijiayun.livecore.models.LPBonusPointsRemainModel;
import com.baijiayun.livecore.models.LPCloudRecordModel;
import com.baijiayun.livecore.models.LPInteractionAwardModel;
import com.baijiayun.livecore.models.LPLoginConflictModel;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPPacketLossModel;
import com.baijiayun.livecore.models.LPDisableOtherStuVideoModel;
import com.baijiayun.livecore.models.LPMessageModel;
import com.baijiayun.livecore.models.LPNetworkStatsModel;
import com.baijiayun.livecore.models.LPMessageRevoke;
import com.baijiayun.livecore.models.LPMessageTranslateModel;
import com.baijiayun.livecore.models.LPPlayerViewUpdateModel;
import com.baijiayun.livecore.models.LPRandomSelectValueModel;
import com.baijiayun.livecore.models.LPRedPacketModel;
import com.baijiayun.livecore.models.LPResRoomMediaControlModel;
import com.baijiayun.livecore.models.LPRoomReloadModel;
import com.baijiayun.livecore.models.LPRoomRollCallResultModel;
import com.baijiayun.livecore.models.LPSpeakApplyResResultModel;
import com.baijiayun.livecore.models.LPStudyRoomReEnterInfo;
import com.baijiayun.livecore.models.LPUserAnswerDetail;
import com.baijiayun.livecore.models.imodels.IUserInModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

public class RoomServer {
    public static final String ROOM_FILE_PROPERTY = "room.file";

    // Kinds of notice sent to the rooms; the value type follows each name.
    public static final String USER_IN = "user_in";                 // IUserInModel
    public static final String USER_OUT = "user_out";               // IUserModel
    public static final String GROUP_CHANGE = "group_change";       // IUserModel moved to another group
    public static final String ACTIVE_USER_ADD = "active_add";      // IUserModel
    public static final String ACTIVE_USER_REMOVE = "active_remove"; // IUserModel
    public static final String CLASS_START = "class_start";         // Integer
    public static final String CLASS_END = "class_end";             // Integer
    public static final String MESSAGE = "message";                 // IMessageModel
    public static final String CHAT_FORBID = "chat_forbid";         // Boolean, to one user
    public static final String SPEAK_APPLY = "speak_apply";         // IUserModel raising a hand
    public static final String SPEAK_APPLY_RESULT = "speak_apply_result"; // LPSpeakApplyResResultModel
    public static final String SPEAK_RESPONSE = "speak_response";   // LPMediaModel, media on or off
    public static final String MEDIA_CONTROL = "media_control";     // LPResRoomMediaControlModel, to one user
    public static final String DRAWING_AUTH = "drawing_auth";       // Boolean, to one user
    public static final String KICK_OUT = "kick_out";               // LPError, to one user
    public static final String BLOCKED_USER = "blocked_user";       // LPBlockedUserModel
    public static final String LOGIN_CONFLICT = "login_conflict";   // LPLoginConflictModel, to one user
    public static final String LAYOUT = "layout";                   // LPConstants.RoomLayoutMode
    public static final String CLOUD_RECORD = "cloud_record";       // LPCloudRecordModel.LPRecordValueModel
    public static final String PLAYER_VIEW = "player_view";         // LPPlayerViewUpdateModel
    public static final String RED_PACKET = "red_packet";           // LPRedPacketModel
    public static final String RELOAD = "reload";                   // LPRoomReloadModel
    public static final String WEBRTC_CHANGE = "webrtc_change";     // Integer, the new type
    public static final String ATTENTION_DETECTION = "attention_detection"; // IUserModel asking
    public static final String ATTENTION_ALERT = "attention_alert"; // String, to admins
    public static final String ROLL_CALL_RESULT = "roll_call_result"; // LPRoomRollCallResultModel
    public static final String STOP_AS_CAMERA = "stop_as_camera";   // Boolean, to one user
    public static final String STUDY_ROOM_SWITCH = "study_room_switch"; // LPConstants.StudyRoomMode
    public static final String STUDY_REENTER = "study_reenter";     // LPStudyRoomReEnterInfo, to one user
    public static final String TUTOR_CLOSE = "tutor_close";         // Boolean: closed by this user
    public static final String BONUS_POINTS_REMAIN = "bonus_points_remain"; // LPBonusPointsRemainModel, to the giver
    public static final String ERROR = "error";                     // LPError, to one user

    private static RoomServer current;

    /** The room of this process, read from the room file on first use. */
    public static synchronized RoomServer get() throws IOException {
        if (current == null) {
            String path = System.getProperty(ROOM_FILE_PROPERTY);
            if (TextUtils.isEmpty(path)) throw new IOException("no room file: set -D" + ROOM_FILE_PROPERTY + "=<path>");
            current = new RoomServer(RoomConfig.fromFile(new File(path)));
        }
        return current;
    }

    /** Replaces the room of this process with one built from config (tests). */
    public static synchronized RoomServer load(RoomConfig config) {
        current = new RoomServer(config);
        return current;
    }

    /** Forgets the room, so the next get() reads the room file again. */
    public static synchronized void reset() {
        current = null;
    }

    public static class Notice {
        final String kind;
        final String to;
        final Object value;

        Notice(String kind, String to, Object value) {
            this.kind = kind;
            this.to = to;
            this.value = value;
        }
    }

    public final RoomConfig config;
    private final PublishSubject<Notice> notices = PublishSubject.create();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LPUserModel> users = new ArrayList<>();
    private final Map<String, LiveRoom> clients = new HashMap<>();
    private final Set<String> activeUserIds = new LinkedHashSet<>();
    private final Map<String, LPMediaModel> media = new LinkedHashMap<>();
    private final List<LPUserModel> speakApplies = new ArrayList<>();
    private final Set<String> blockedNumbers = new HashSet<>();
    private final Set<String> drawingAuth = new HashSet<>();
    private final BehaviorSubject<List<String>> pptAuth = BehaviorSubject.createDefault(new ArrayList<>());
    private final Set<LPPlayerViewUpdateModel.PlayerPosition> playerViews = new LinkedHashSet<>();
    public final List<LPMessageModel> messages = new ArrayList<>();
    public final Map<String, Map<String, String>> deviceInfo = new HashMap<>();
    public final List<String> reports = new ArrayList<>();
    private boolean classStarted;
    private LPConstants.RoomLayoutMode layout;
    private LPConstants.StudyRoomMode studyRoomMode;
    private LPConstants.CloudRecordStatus cloudRecord = LPConstants.CloudRecordStatus.Stopped;
    // Switches of requestChangeConfig.
    private boolean chatForbiddenAll, raiseHandAllowed = true, studentsDraw, studentsControlCamera, itemsOpen = true;
    private int rollCallId;
    private Set<String> rollCallAnswered;
    private Runnable rollCallEnd;
    private int messageSeq;
    private int bonusPoints;

    public RoomServer(RoomConfig config) {
        this.config = config;
        classStarted = config.classStarted;
        if (classStarted) classStartedAt = System.currentTimeMillis();
        bonusPoints = config.bonusPoints;
        layout = config.layout;
        studyRoomMode = config.studyRoom == null ? null : config.studyRoom.mode;
        for (LPUserModel user : config.users) {
            placeInGroup(user);
            users.add(user);
        }
        for (String userId : config.onStage) {
            if (getUser(userId) != null) {
                activeUserIds.add(userId);
                media.put(userId, new LPMediaModel(getUser(userId), true, true));
            }
        }
    }

    // ---- notices -------------------------------------------------------------------------

    /** Notices of a kind sent to everyone or to userId. */
    @SuppressWarnings("unchecked")
    public <T> Observable<T> on(String kind, String userId) {
        return notices.filter(n -> n.kind.equals(kind) && (n.to == null || n.to.equals(userId))).map(n -> (T) n.value);
    }

    private void send(String kind, String to, Object value) {
        notices.onNext(new Notice(kind, to, value));
    }

    // ---- entry ---------------------------------------------------------------------------

    /** The user a join code enters as, or an error naming why the code is refused. */
    public Object userForJoinCode(String code, String userName, String avatar) {
        if (TextUtils.isEmpty(code)) return new LPError(LPError.CODE_ERROR_JOIN_CODE, "join code is empty");
        for (RoomConfig.JoinCode joinCode : config.joinCodes) {
            if (code.trim().equals(joinCode.code)) {
                String number = TextUtils.isEmpty(joinCode.number) ? joinCode.code : joinCode.number;
                LPUserModel user = new LPUserModel(number, number, TextUtils.isEmpty(userName) ? number : userName, joinCode.role);
                user.avatar = avatar;
                user.groupId = joinCode.groupId;
                return user;
            }
        }
        return new LPError(LPError.CODE_ERROR_JOIN_CODE, "unknown join code: " + code);
    }

    /**
     * Puts a client's user into the room; null when entered, else why not. The same user entering
     * again pushes the older entry out with a login conflict; a second teacher is refused while
     * checkTeacherUnique is on and otherwise pushes the first one out.
     */
    public LPError enter(LiveRoom client, LPUserModel user, boolean checkTeacherUnique) {
        if (blockedNumbers.contains(user.number)) {
            return new LPError(LPError.CODE_ERROR_KICK_OUT_BLOCK, "you were removed from this room");
        }
        for (LPUserModel other : new ArrayList<>(users)) {
            boolean sameUser = other.number != null && other.number.equals(user.number);
            boolean otherTeacher = user.type == LPConstants.LPUserType.Teacher && other.type == LPConstants.LPUserType.Teacher;
            if (!sameUser && otherTeacher && checkTeacherUnique) {
                return new LPError(LPError.CODE_ERROR_LOGIN_CONFLICT, "a teacher is already in the room: " + other.name);
            }
            if (sameUser || otherTeacher) {
                if (clients.get(other.userId) != client) {
                    send(LOGIN_CONFLICT, other.userId, new LPLoginConflictModel(user.endType));
                }
                leave(other.userId);
            }
        }
        clients.put(user.userId, client);
        userJoin(user);
        return null;
    }

    /** Another user enters the room. */
    public LPUserModel userJoin(LPUserModel user) {
        placeInGroup(user);
        users.add(user);
        IUserInModel in = () -> user;
        send(USER_IN, null, in);
        if (user.type == LPConstants.LPUserType.Teacher) setActive(user.userId, true);
        if (user.type == LPConstants.LPUserType.Student && (chatForbiddenAll || user.isForbidChat)) {
            send(CHAT_FORBID, user.userId, true);
        }
        return user;
    }

    /** A user leaves: off stage, hand and media dropped. */
    public void leave(String userId) {
        LPUserModel user = getUser(userId);
        if (user == null) return;
        speakApplies.remove(user);
        if (media.containsKey(userId)) publish(userId, false, false);
        setActive(userId, false);
        users.remove(user);
        clients.remove(userId);
        send(USER_OUT, null, user);
    }

    /** Moves a user to another group (0: none). */
    public void setUserGroup(String userId, int groupId) {
        LPUserModel user = getUser(userId);
        if (user == null) return;
        user.groupId = groupId;
        user.groupItem = null;
        placeInGroup(user);
        send(GROUP_CHANGE, null, user);
    }

    private void placeInGroup(LPUserModel user) {
        for (GroupItem group : config.groups) {
            if (group.id == user.groupId) user.groupItem = group;
        }
    }

    // ---- who is here ---------------------------------------------------------------------

    public List<LPUserModel> getUsers() {
        return new ArrayList<>(users);
    }

    public LPUserModel getUser(String userId) {
        for (LPUserModel user : users) {
            if (user.userId.equals(userId)) return user;
        }
        return null;
    }

    public LPUserModel getUserByNumber(String number) {
        for (LPUserModel user : users) {
            if (user.number.equals(number)) return user;
        }
        return null;
    }

    public boolean isAdmin(String userId) {
        LPUserModel user = getUser(userId);
        return user != null && (user.type == LPConstants.LPUserType.Teacher || user.type == LPConstants.LPUserType.Assistant);
    }

    /** Refuses a request only an admin may make, telling the asking user. */
    private boolean refused(String byUserId) {
        if (isAdmin(byUserId)) return false;
        send(ERROR, byUserId, new LPError(-13, "only a teacher or assistant may do this"));
        return true;
    }

    // ---- stage and media -----------------------------------------------------------------

    public List<IUserModel> getActiveUsers() {
        List<IUserModel> list = new ArrayList<>();
        for (String userId : activeUserIds) list.add(getUser(userId));
        return list;
    }

    public boolean isActive(String userId) {
        return activeUserIds.contains(userId);
    }

    /** Puts a user on stage or takes one off (which also turns the user's media off). */
    public void setActive(String userId, boolean active) {
        LPUserModel user = getUser(userId);
        if (user == null || activeUserIds.contains(userId) == active) return;
        if (active) {
            activeUserIds.add(userId);
            send(ACTIVE_USER_ADD, null, user);
        } else {
            if (media.containsKey(userId)) publish(userId, false, false);
            activeUserIds.remove(userId);
            send(ACTIVE_USER_REMOVE, null, user);
        }
    }

    /** Resends the stage to one user. */
    public void sendActiveUsers(String toUserId) {
        for (IUserModel user : getActiveUsers()) send(ACTIVE_USER_ADD, toUserId, user);
    }

    public List<LPMediaModel> getMedia() {
        return new ArrayList<>(media.values());
    }

    public LPMediaModel getMedia(String userId) {
        return media.get(userId);
    }

    /** A user turns camera and microphone on or off; publishing puts the user on stage. */
    public void publish(String userId, boolean audioOn, boolean videoOn) {
        LPUserModel user = getUser(userId);
        if (user == null) return;
        LPMediaModel model = new LPMediaModel(user, audioOn, videoOn);
        if (audioOn || videoOn) {
            setActive(userId, true);
            media.put(userId, model);
        } else {
            media.remove(userId);
        }
        user.audioState = user.videoState = LPConstants.MediaState.Normal;
        send(SPEAK_RESPONSE, null, model);
    }

    /**
     * An admin turns a user's media on or off. The command goes to that user's room, whose
     * recorder follows it; users without a room here (the room file's, a test's) follow at once.
     */
    public void controlRemoteUser(String byUserId, String userId, boolean audioOn, boolean videoOn) {
        if (refused(byUserId) || getUser(userId) == null) return;
        send(MEDIA_CONTROL, userId, new LPResRoomMediaControlModel(userId, audioOn, videoOn));
        if (!clients.containsKey(userId)) publish(userId, audioOn, videoOn);
    }

    public void stopAsCamera(String userId) {
        send(STOP_AS_CAMERA, userId, true);
    }

    // ---- raised hands --------------------------------------------------------------------

    public List<LPUserModel> getSpeakApplies() {
        return new ArrayList<>(speakApplies);
    }

    /** A student raises a hand; false when hands are off, class has not started, or already up. */
    public boolean raiseHand(String userId) {
        LPUserModel user = getUser(userId);
        if (user == null || !raiseHandAllowed || !classStarted || speakApplies.contains(user)) return false;
        speakApplies.add(user);
        send(SPEAK_APPLY, null, user);
        return true;
    }

    /** An admin answers a raised hand; agreeing turns the user's microphone on. */
    public void answerHand(String byUserId, String userId, boolean agree) {
        LPUserModel user = getUser(userId);
        if (refused(byUserId) || user == null || !speakApplies.remove(user)) return;
        send(SPEAK_APPLY_RESULT, null, new LPSpeakApplyResResultModel(userId, agree));
        if (agree) {
            LPMediaModel now = media.get(userId);
            controlRemoteUser(byUserId, userId, true, now != null && now.videoOn);
        }
    }

    // ---- class ---------------------------------------------------------------------------

    public boolean isClassStarted() {
        return classStarted;
    }

    public void startClass(String byUserId) {
        if (refused(byUserId) || classStarted) return;
        classStarted = true;
        classStartedAt = System.currentTimeMillis();
        send(CLASS_START, null, 0);
    }

    public void endClass(String byUserId) {
        if (refused(byUserId) || !classStarted) return;
        classStarted = false;
        for (LPUserModel user : new ArrayList<>(speakApplies)) answerHand(byUserId, user.userId, false);
        send(CLASS_END, null, 0);
    }

    public LPConstants.RoomLayoutMode getLayout() {
        return layout;
    }

    public void switchLayout(LPConstants.RoomLayoutMode mode) {
        layout = mode;
        send(LAYOUT, null, mode);
    }

    public LPConstants.StudyRoomMode getStudyRoomMode() {
        return studyRoomMode;
    }

    /** Switches the study room; a teacher going back to a gallery mode enters again with its code. */
    public void switchStudyRoomMode(LPConstants.StudyRoomMode mode) {
        studyRoomMode = mode;
        send(STUDY_ROOM_SWITCH, null, mode);
        if (!mode.isGalleryLayout()) return;
        for (LPUserModel user : users) {
            if (user.type == LPConstants.LPUserType.Teacher) send(STUDY_REENTER, user.userId, new LPStudyRoomReEnterInfo(user.number));
        }
    }

    /** The tutor session is closed by byUserId; each user learns whether it was the one closing. */
    public void closeTutor(String byUserId) {
        for (LPUserModel user : users) send(TUTOR_CLOSE, user.userId, user.userId.equals(byUserId));
    }

    public LPConstants.CloudRecordStatus getCloudRecord() {
        return cloudRecord;
    }

    public void setCloudRecord(String byUserId, LPConstants.CloudRecordStatus status) {
        if (refused(byUserId)) return;
        cloudRecord = status;
        int value = status == LPConstants.CloudRecordStatus.Recording ? 1 : status == LPConstants.CloudRecordStatus.Paused ? 2 : 0;
        send(CLOUD_RECORD, null, new LPCloudRecordModel.LPRecordValueModel(value, getUser(byUserId).type));
    }

    /**
     * The room switches of an admin: items open, students control their cameras, students draw,
     * chat for all, raising hands. Chat and drawing reach every student at once.
     */
    public void changeConfig(String byUserId, boolean openItems, boolean cameraControl, boolean draw, boolean chat, boolean raiseHand) {
        if (refused(byUserId)) return;
        itemsOpen = openItems;
        studentsControlCamera = cameraControl;
        raiseHandAllowed = raiseHand;
        boolean chatChanged = chatForbiddenAll == chat;
        chatForbiddenAll = !chat;
        boolean drawChanged = studentsDraw != draw;
        studentsDraw = draw;
        for (LPUserModel user : users) {
            if (user.type != LPConstants.LPUserType.Student) continue;
            if (chatChanged) send(CHAT_FORBID, user.userId, chatForbiddenAll || user.isForbidChat);
            if (drawChanged) send(DRAWING_AUTH, user.userId, draw || drawingAuth.contains(user.userId));
        }
    }

    public boolean isItemsOpen() {
        return itemsOpen;
    }

    public boolean isStudentsControlCamera() {
        return studentsControlCamera;
    }

    /** Gives one student drawing rights or takes them back. */
    public void setDrawingAuth(String userId, boolean auth) {
        if (auth) drawingAuth.add(userId);
        else drawingAuth.remove(userId);
        send(DRAWING_AUTH, userId, auth || studentsDraw);
    }

    public boolean hasDrawingAuth(String userId) {
        return isAdmin(userId) || studentsDraw || drawingAuth.contains(userId);
    }

    /** The numbers of the students who may turn courseware pages. */
    public BehaviorSubject<List<String>> getPPTAuth() {
        return pptAuth;
    }

    public void setPPTAuth(String number, boolean auth) {
        List<String> numbers = new ArrayList<>(pptAuth.getValue());
        numbers.remove(number);
        if (auth) numbers.add(number);
        pptAuth.onNext(numbers);
    }

    public void updatePlayerView(String byUserId, LPPlayerViewUpdateModel model) {
        model.eventType = byUserId;
        playerViews.clear();
        if (model.all != null) playerViews.addAll(model.all);
        send(PLAYER_VIEW, null, model);
    }

    public Set<LPPlayerViewUpdateModel.PlayerPosition> getPlayerViews() {
        return new LinkedHashSet<>(playerViews);
    }

    // ---- chat ----------------------------------------------------------------------------

    public boolean isChatForbidden(String userId) {
        LPUserModel user = getUser(userId);
        return user != null && (user.isForbidChat || chatForbiddenAll && user.type == LPConstants.LPUserType.Student);
    }

    /** Forbids or allows one user's chat. */
    public void forbidChat(String userId, boolean forbid) {
        LPUserModel user = getUser(userId);
        if (user == null) return;
        user.isForbidChat = forbid;
        send(CHAT_FORBID, userId, isChatForbidden(userId));
    }

    /** A user sends a chat message; everyone, the sender too, receives it unless chat is forbidden. */
    public LPMessageModel sendMessage(String userId, String content, boolean important) {
        return sendMessage(userId, content, important, LPConstants.MessageType.Text);
    }

    // ---- removal -------------------------------------------------------------------------

    /** An admin removes a user, blocking re-entry when block is set. */
    public void kickOut(String byUserId, String userId, boolean block) {
        LPUserModel user = getUser(userId);
        if (refused(byUserId) || user == null) return;
        if (block) blockedNumbers.add(user.number);
        if (block) blocked(user);
        kickedOut.put(userId, user);
        send(BLOCKED_USER, null, new LPBlockedUserModel(byUserId, userId));
        send(KICK_OUT, userId, new LPError(block ? LPError.CODE_ERROR_KICK_OUT_BLOCK : LPError.CODE_ERROR_KICK_OUT, "removed from the room"));
        leave(userId);
    }

    // ---- toolbox -------------------------------------------------------------------------

    /**
     * An admin starts a roll call of time seconds: every room is called, each student answers
     * through the RollCall it gets (or answerRollCall), and when the time is up the result goes
     * to everyone. Returns the roll call's id.
     */
    public int startRollCall(String byUserId, int time) {
        if (refused(byUserId)) return -1;
        rollCallAnswered = new HashSet<>();
        int id = ++rollCallId;
        for (Map.Entry<String, LiveRoom> client : new ArrayList<>(clients.entrySet())) {
            String userId = client.getKey();
            client.getValue().getToolBoxVM().dispatchRollCall(time, () -> answerRollCall(userId));
        }
        rollCallEnd = this::endRollCall;
        handler.postDelayed(rollCallEnd, time * 1000L);
        return id;
    }

    public void answerRollCall(String userId) {
        if (rollCallAnswered != null && getUser(userId) != null) rollCallAnswered.add(userId);
    }

    /** Ends the running roll call; false when none runs. */
    public boolean endRollCall() {
        if (rollCallAnswered == null) return false;
        handler.removeCallbacks(rollCallEnd);
        LPRoomRollCallResultModel result = new LPRoomRollCallResultModel();
        for (LPUserModel user : users) {
            if (user.type != LPConstants.LPUserType.Student) continue;
            LPRoomRollCallResultModel.User entry = new LPRoomRollCallResultModel.User(user.userId, user.number, user.name);
            (rollCallAnswered.contains(user.userId) ? result.ackList : result.nackList).add(entry);
        }
        rollCallAnswered = null;
        for (LiveRoom client : new ArrayList<>(clients.values())) client.getToolBoxVM().dispatchRollCallTimeOut();
        send(ROLL_CALL_RESULT, null, result);
        return true;
    }

    public int getRollCallId() {
        return rollCallAnswered == null ? 0 : rollCallId;
    }

    /** An admin asks every student whether the room is in front. */
    public void detectAttention(String byUserId) {
        if (refused(byUserId)) return;
        send(ATTENTION_DETECTION, null, getUser(byUserId));
    }

    /** A student's answer; admins are told of one who is away. */
    public void reportAttention(String userId, boolean focused) {
        LPUserModel user = getUser(userId);
        if (user == null || focused) return;
        for (LPUserModel admin : users) {
            if (isAdmin(admin.userId)) send(ATTENTION_ALERT, admin.userId, user.name + " is not watching the class");
        }
    }

    /** An admin gives a user points out of the room's remaining points; the giver learns the result. */
    public boolean awardBonusPoints(String byUserId, String userId, int points) {
        boolean success = isAdmin(byUserId) && getUser(userId) != null && points > 0 && points <= bonusPoints;
        if (success) bonusPoints -= points;
        if (success) userPoints.merge(userId, (long) points, Long::sum);
        send(BONUS_POINTS_REMAIN, byUserId, new LPBonusPointsRemainModel(success, bonusPoints));
        return success;
    }

    public void sendRedPacket(LPRedPacketModel redPacket) {
        redPacketLeft.put(redPacket.id, redPacket.amount);
        send(RED_PACKET, null, redPacket);
    }

    /** The server asks every room to enter again. */
    public void reload(String eventType) {
        send(RELOAD, null, new LPRoomReloadModel(eventType));
    }

    public void changeWebrtcType(int webRTCType) {
        config.roomInfo.webRTCType = webRTCType;
        send(WEBRTC_CHANGE, null, webRTCType);
    }

    /** Sends an error to one user's room, as the server does when a connection drops (-1). */
    public void sendError(String userId, LPError error) {
        send(ERROR, userId, error);
    }

    // gc-users

    public static final String BLOCK_LIST = "block_list";           // List<IUserModel>, the blocked users after each change
    public static final String USER_RIGHTS = "user_rights";         // IUserModel whose chat, drawing or screen-share right changed
    public static final String FORBID_RAISE_HAND = "forbid_raise_hand"; // Boolean, raising hands forbidden

    private final Map<String, LPUserModel> blockedUsers = new LinkedHashMap<>();
    private final Set<String> screenShareAuth = new HashSet<>();
    private final Map<String, LPUserModel> kickedOut = new HashMap<>();

    /** A user removed from the room, still known by id to the clients told of the removal. */
    public LPUserModel getKickedOutUser(String userId) {
        return kickedOut.get(userId);
    }

    private void blocked(LPUserModel user) {
        blockedUsers.put(user.number, user);
        send(BLOCK_LIST, null, getBlockedUsers());
    }

    /** The users blocked from the room, in the order they were blocked. */
    public List<IUserModel> getBlockedUsers() {
        return new ArrayList<>(blockedUsers.values());
    }

    /** An admin lets a blocked user (by number) enter again; all numbers when number is null. */
    public void freeBlocked(String byUserId, String number) {
        if (refused(byUserId)) return;
        if (number == null) {
            blockedNumbers.clear();
            blockedUsers.clear();
        } else {
            blockedNumbers.remove(number);
            blockedUsers.remove(number);
        }
        send(BLOCK_LIST, null, getBlockedUsers());
    }

    public boolean isRaiseHandForbidden() {
        return !raiseHandAllowed;
    }

    /** An admin forbids raising hands (the raised ones are put down) or allows it again. */
    public void forbidRaiseHand(String byUserId, boolean forbid) {
        if (refused(byUserId)) return;
        raiseHandAllowed = !forbid;
        if (forbid) {
            for (LPUserModel user : new ArrayList<>(speakApplies)) answerHand(byUserId, user.userId, false);
        }
        send(FORBID_RAISE_HAND, null, forbid);
    }

    /** An admin gives a user drawing rights or takes them back; admins learn of it too. */
    public void changeDrawingAuth(String byUserId, String userId, boolean auth) {
        if (refused(byUserId) || getUser(userId) == null) return;
        setDrawingAuth(userId, auth);
        send(USER_RIGHTS, null, getUser(userId));
    }

    /** An admin forbids a user's chat or allows it; admins learn of it too. */
    public void changeChatForbid(String byUserId, String userId, boolean forbid) {
        if (refused(byUserId) || getUser(userId) == null) return;
        forbidChat(userId, forbid);
        send(USER_RIGHTS, null, getUser(userId));
    }

    public boolean hasScreenShareAuth(String number) {
        return screenShareAuth.contains(number);
    }

    /** An admin lets a student (by number) share the screen or takes the right back. */
    public void changeScreenShareAuth(String byUserId, String number, boolean auth) {
        LPUserModel user = getUserByNumber(number);
        if (refused(byUserId) || user == null) return;
        if (auth) screenShareAuth.add(number);
        else screenShareAuth.remove(number);
        send(USER_RIGHTS, null, user);
    }

    // toolbox: answerer, awards, bonus-points ranking

    public static final String ANSWER_START = "answer_start";       // LPAnswerModel with the right answers, to everyone
    public static final String ANSWER_UPDATE = "answer_update";     // LPAnswerModel with the counts, to admins
    public static final String ANSWER_END = "answer_end";           // LPAnswerModel with timeEnd and isRevoke
    public static final String ANSWER_RECORDS = "answer_records";   // Map<Object, LPAnswerRecordModel>, to one user
    public static final String ANSWER_RANK = "answer_rank";         // LPAnswerRankModel, to one user
    public static final String AWARD = "award";                     // LPInteractionAwardModel
    public static final String BONUS_POINTS_RANK = "bonus_points_rank"; // LPBonusPointsRankList, to one user

    private final Map<String, Long> userPoints = new HashMap<>();
    private final Map<Object, LPAnswerRecordModel> answerRecords = new LinkedHashMap<>();
    private LPAnswerModel answer;
    private int answerSeq;
    private LPInteractionAwardModel award;

    /** The answer running now, or null. */
    public LPAnswerModel getAnswer() {
        return answer;
    }

    /** An admin publishes a question; every room gets it with its right answers (a sheet picks single or multiple choice by them). */
    public LPAnswerModel startAnswer(String byUserId, LPAnswerModel model) {
        if (refused(byUserId) || model.options.isEmpty()) return null;
        answer = model.copy();
        answer.id = String.valueOf(++answerSeq);
        answer.user = getUser(byUserId);
        answer.timeStart = System.currentTimeMillis();
        answer.userParticipateCount = 0;
        for (LPUserModel user : users) if (user.type == LPConstants.LPUserType.Student) answer.userParticipateCount++;
        LPAnswerRecordModel record = new LPAnswerRecordModel();
        record.answerId = answer.id;
        answerRecords.put(answer.id, record);
        for (LPUserModel user : users) send(ANSWER_START, user.userId, answer.copy());
        return answer;
    }

    /**
     * A student answers the running question with the option texts chosen (again: the new answer
     * replaces the old); false when none runs or nothing is chosen.
     */
    public boolean submitAnswer(String userId, List<String> chosen) {
        LPUserModel user = getUser(userId);
        if (answer == null || user == null || chosen == null || chosen.isEmpty()) return false;
        LPUserAnswerDetail detail = new LPUserAnswerDetail();
        detail.user = user;
        detail.options = new ArrayList<>(chosen);
        detail.timeSubmit = System.currentTimeMillis();
        Set<String> right = new HashSet<>();
        for (LPAnswerSheetOptionModel option : answer.options) if (option.isRight) right.add(option.text);
        detail.isCorrect = right.equals(new HashSet<>(chosen));
        answerRecords.get(answer.id).userDetails.put(user.number, detail);
        countAnswers();
        for (LPUserModel admin : users) if (isAdmin(admin.userId)) send(ANSWER_UPDATE, admin.userId, answer.copy());
        return true;
    }

    private void countAnswers() {
        Map<Object, LPUserAnswerDetail> details = answerRecords.get(answer.id).userDetails;
        answer.userSubmitCount = details.size();
        answer.userCorrectCount = 0;
        for (LPAnswerSheetOptionModel option : answer.options) option.selectedCount = 0;
        for (LPUserAnswerDetail detail : details.values()) {
            if (detail.isCorrect) answer.userCorrectCount++;
            for (LPAnswerSheetOptionModel option : answer.options) if (detail.options.contains(option.text)) option.selectedCount++;
        }
    }

    /** An admin ends the running question, or revokes it (its answers are dropped). */
    public void endAnswer(String byUserId, boolean revoke) {
        if (refused(byUserId) || answer == null) return;
        LPAnswerModel ended = answer.copy();
        answer = null;
        ended.isRevoke = revoke;
        ended.timeEnd = System.currentTimeMillis();
        if (revoke) answerRecords.remove(ended.id);
        send(ANSWER_END, null, ended);
    }

    /** Sends one user the answer records (all of them when answerId is empty). */
    public void sendAnswerRecords(String toUserId, String answerId) {
        Map<Object, LPAnswerRecordModel> records = new LinkedHashMap<>();
        for (Map.Entry<Object, LPAnswerRecordModel> e : answerRecords.entrySet()) {
            if (TextUtils.isEmpty(answerId) || answerId.equals(e.getKey())) records.put(e.getKey(), e.getValue());
        }
        send(ANSWER_RECORDS, toUserId, records);
    }

    /**
     * Sends one user the students (of a group, or all for group 0) ranked by their right answers in
     * all questions, at most range of them; equal counts share a rank.
     */
    public void sendAnswerRank(String toUserId, int range, int groupId) {
        Map<String, Integer> correct = new HashMap<>();
        for (LPAnswerRecordModel record : answerRecords.values()) {
            for (LPUserAnswerDetail detail : record.userDetails.values()) {
                correct.merge(detail.user.number, detail.isCorrect ? 1 : 0, Integer::sum);
            }
        }
        List<LPUserModel> students = new ArrayList<>();
        for (LPUserModel user : users) {
            if (user.type == LPConstants.LPUserType.Student && (groupId == 0 || user.groupId == groupId)) students.add(user);
        }
        students.sort((a, b) -> correct.getOrDefault(b.number, 0) - correct.getOrDefault(a.number, 0));
        LPAnswerRankModel rank = new LPAnswerRankModel();
        for (int i = 0; i < students.size() && i < range; i++) {
            LPAnswerRankModel.AnswerRankContent content = new LPAnswerRankModel.AnswerRankContent();
            content.userNumber = students.get(i).number;
            content.userName = students.get(i).name;
            content.groupId = students.get(i).groupId;
            content.correctCount = correct.getOrDefault(content.userNumber, 0);
            content.rank = i > 0 && rank.rankList.get(i - 1).correctCount == content.correctCount ? rank.rankList.get(i - 1).rank : i + 1;
            rank.rankList.add(content);
        }
        send(ANSWER_RANK, toUserId, rank);
    }

    /** The awards given so far, or null before the first. */
    public LPInteractionAwardModel getAward() {
        return award;
    }

    /** An admin gives an award of a type to users (by number); everyone learns the new counts. */
    public void giveAward(String byUserId, List<String> userNumbers, String type) {
        if (refused(byUserId) || userNumbers == null || userNumbers.isEmpty()) return;
        if (award == null) award = new LPInteractionAwardModel();
        award.value.awardType = type;
        award.value.to = new ArrayList<>(userNumbers);
        for (String number : userNumbers) {
            LPAwardUserInfo info = award.value.recordAward.get(number);
            if (info == null) award.value.recordAward.put(number, info = new LPAwardUserInfo(0, null));
            info.count++;
            info.typeCount.merge(type, 1, Integer::sum);
        }
        send(AWARD, null, award);
    }

    /**
     * Sends one user a bonus-points ranking: all students or all groups (at most count of them),
     * or the user's own place or that of the user's group.
     */
    public void sendBonusPointsRank(String toUserId, LPConstants.BonusPointType type, int count) {
        LPUserModel me = getUser(toUserId);
        if (me == null) return;
        boolean groups = type == LPConstants.BonusPointType.TYPE_GROUP || type == LPConstants.BonusPointType.TYPE_MY_GROUP;
        List<LPBonusPointsRankList.LPBonusPointsRank> all = new ArrayList<>();
        if (groups) {
            for (GroupItem group : config.groups) {
                long sum = 0;
                for (LPUserModel user : users) if (user.groupId == group.id) sum += userPoints.getOrDefault(user.userId, 0L);
                all.add(new LPBonusPointsRankList.LPBonusPointsRank(0, group.name, sum, group.color));
            }
        } else {
            for (LPUserModel user : users) {
                if (user.type == LPConstants.LPUserType.Student) all.add(new LPBonusPointsRankList.LPBonusPointsRank(0, user.name, userPoints.getOrDefault(user.userId, 0L), null));
            }
        }
        all.sort((a, b) -> Long.compare(b.points, a.points));
        for (int i = 0; i < all.size(); i++) all.get(i).rank = i > 0 && all.get(i - 1).points == all.get(i).points ? all.get(i - 1).rank : i + 1;
        LPBonusPointsRankList list = new LPBonusPointsRankList();
        list.type = type;
        list.remainPoints = bonusPoints;
        String mine = me.name;
        if (type == LPConstants.BonusPointType.TYPE_MY_GROUP) mine = me.groupItem == null ? null : me.groupItem.name;
        for (LPBonusPointsRankList.LPBonusPointsRank rank : all) {
            boolean own = type == LPConstants.BonusPointType.TYPE_MY || type == LPConstants.BonusPointType.TYPE_MY_GROUP;
            if (own ? rank.name != null && rank.name.equals(mine) : list.rankList.size() < count) list.rankList.add(rank);
        }
        send(BONUS_POINTS_RANK, toUserId, list);
    }

    // live-show
    private LiveShowServer liveShow;

    /** The shop and rewards of this room. */
    public LiveShowServer liveShow() {
        if (liveShow == null) liveShow = new LiveShowServer(this);
        return liveShow;
    }

    // gc-room
    public static final String NETWORK_STATS = "network_stats";      // LPNetworkStatsModel, to one user
    /** When the class started (ms since the epoch); 0 before the first start. */
    public long classStartedAt;
    private final Map<String, LPNetworkStatsModel> networkStats = new HashMap<>();

    /** The link statistics the media server measured for userId's connection. */
    public void reportNetworkStats(String userId, LPNetworkStatsModel stats) {
        networkStats.put(userId, stats);
        send(NETWORK_STATS, userId, stats);
    }

    public LPNetworkStatsModel getNetworkStats(String userId) {
        return networkStats.get(userId);
    }

    // gc-chat
    public static final String MESSAGE_REVOKE = "message_revoke";   // LPMessageRevoke
    public static final String ALL_CHAT_FORBID = "all_chat_forbid"; // Boolean, chat forbidden for all students
    public static final String TRANSLATE = "translate";             // LPMessageTranslateModel, to the asking user

    /**
     * A user sends a message of a kind; everyone, the sender too, receives it unless the sender's
     * chat is forbidden. For an image, content is the picture's URL.
     */
    public LPMessageModel sendMessage(String userId, String content, boolean important, LPConstants.MessageType type) {
        return sendMessage(userId, content, important, type, null);
    }

    /** As above, the message quoting another (reference may be null). */
    public LPMessageModel sendMessage(String userId, String content, boolean important, LPConstants.MessageType type, com.baijiayun.livecore.models.LPMessageReferenceModel reference) {
        LPUserModel user = getUser(userId);
        if (user == null || TextUtils.isEmpty(content)) return null;
        if (isChatForbidden(userId)) {
            send(ERROR, userId, new LPError(-14, "chat is forbidden"));
            return null;
        }
        LPMessageModel message = new LPMessageModel();
        message.id = String.valueOf(++messageSeq);
        message.from = user;
        message.messageType = type;
        message.url = type == LPConstants.MessageType.Image ? content : null;
        message.content = type == LPConstants.MessageType.Image ? "[img:" + content + "]" : content;
        message.isImportant = important;
        message.reference = reference;
        message.timestamp = System.currentTimeMillis();
        messages.add(message);
        send(MESSAGE, null, message);
        return message;
    }

    /** Recalls a message: its sender or an admin may; everyone is told. False when refused. */
    public boolean revokeMessage(String byUserId, String messageId) {
        for (LPMessageModel message : messages) {
            if (!message.id.equals(messageId)) continue;
            String fromId = message.from.getUserId();
            if (!fromId.equals(byUserId) && refused(byUserId)) return false;
            messages.remove(message);
            send(MESSAGE_REVOKE, null, new LPMessageRevoke(messageId, fromId));
            return true;
        }
        return false;
    }

    public boolean isChatForbiddenAll() {
        return chatForbiddenAll;
    }

    /** An admin forbids or allows chat for all students; each student and everyone are told. */
    public void forbidAllChat(String byUserId, boolean forbid) {
        if (refused(byUserId)) return;
        chatForbiddenAll = forbid;
        for (LPUserModel user : users) {
            if (user.type == LPConstants.LPUserType.Student) send(CHAT_FORBID, user.userId, isChatForbidden(user.userId));
        }
        send(ALL_CHAT_FORBID, null, forbid);
    }

    /**
     * Translates a text for a user. No translation service is rebuilt: the answer is the text
     * marked with the target language, "[en] hello" for "hello" into English.
     */
    public void translate(String userId, String messageId, String content, String from, String to) {
        send(TRANSLATE, userId, new LPMessageTranslateModel(messageId, from, to, "[" + to + "] " + content.trim()));
    }

    /**
     * Takes a picture a user uploads for chat: the URL it can be fetched at, or an error when the
     * file is missing or not a picture.
     */
    public String uploadImage(String path) throws IOException {
        File file = new File(path == null ? "" : path);
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(file.getPath(), options);
        if (!file.isFile() || options.outWidth <= 0) throw new IOException("not a picture: " + path);
        return android.net.Uri.fromFile(file).toString();
    }

    // live room (pad)
    public static final String MAIN_SCREEN_NOTICE = "main_screen_notice"; // List<LPMainScreenNoticeModel>
    private List<com.baijiayun.livecore.models.LPMainScreenNoticeModel> mainScreenNotices = new ArrayList<>();

    /** An admin sets the notices scrolled over everyone's slides; an empty list stops them. */
    public void setMainScreenNotices(String byUserId, List<com.baijiayun.livecore.models.LPMainScreenNoticeModel> notices) {
        if (refused(byUserId)) return;
        mainScreenNotices = new ArrayList<>(notices);
        send(MAIN_SCREEN_NOTICE, null, mainScreenNotices);
    }

    public List<com.baijiayun.livecore.models.LPMainScreenNoticeModel> getMainScreenNotices() {
        return mainScreenNotices;
    }

    public static final String ANNOUNCEMENT = "announcement";       // LPAnnouncementModel
    private com.baijiayun.livecore.models.LPAnnouncementModel announcement = new com.baijiayun.livecore.models.LPAnnouncementModel("", "");

    /** A teacher or assistant changes the room's announcement; everyone is told. */
    public void setAnnouncement(String byUserId, String content, String link) {
        if (refused(byUserId)) return;
        announcement = new com.baijiayun.livecore.models.LPAnnouncementModel(content, link);
        send(ANNOUNCEMENT, null, announcement);
    }

    public com.baijiayun.livecore.models.LPAnnouncementModel getAnnouncement() {
        return announcement;
    }

    public boolean isStudentsDraw() {
        return studentsDraw;
    }

    // gc-courseware-ppt
    private DocServer docs;

    /** The document part of the room: documents, pages, shapes, document windows. */
    public DocServer docs() {
        if (docs == null) docs = new DocServer(this);
        return docs;
    }

    // gc-study
    public static final String STUDY_TIME_RANK = "study_time_rank";       // List<LPStudyUserStatus>
    public static final String STUDY_TUTOR_ANSWER = "study_tutor_answer"; // LPStudyRoomTutorAnswerModel, to the asker
    private final Map<String, com.baijiayun.livecore.models.LPStudyUserStatus> studyStatus = new LinkedHashMap<>();
    private final List<com.baijiayun.livecore.models.LPStudyRoomQuestionModel> studyQuestions = new ArrayList<>();
    /** Report tasks by number, with how often each was polled. */
    private final Map<String, Integer> reportTasks = new HashMap<>();

    /** The users' study states and times, in the order they were first reported. */
    public List<com.baijiayun.livecore.models.LPStudyUserStatus> getStudyTimeRank() {
        if (studyStatus.isEmpty()) for (com.baijiayun.livecore.models.LPStudyUserStatus status : config.studyTimes) studyStatus.put(status.userId, status);
        return new ArrayList<>(studyStatus.values());
    }

    /** A user's study state and time changed; everyone gets the new list. */
    public void updateStudyStatus(com.baijiayun.livecore.models.LPStudyUserStatus status) {
        getStudyTimeRank();
        studyStatus.put(status.userId, status);
        send(STUDY_TIME_RANK, null, getStudyTimeRank());
    }

    private com.baijiayun.livecore.models.LPStudyRoomQuestionModel pendingQuestion(String userId) {
        for (com.baijiayun.livecore.models.LPStudyRoomQuestionModel q : studyQuestions)
            if (q.userId.equals(userId) && q.answerContent == null) return q;
        return null;
    }

    /** The user's question still waiting for an answer, or one with id "-1". */
    public com.baijiayun.livecore.models.LPStudyRoomQuestionModel getQuestionNotAnswer(String userId) {
        com.baijiayun.livecore.models.LPStudyRoomQuestionModel q = pendingQuestion(userId);
        return q == null ? new com.baijiayun.livecore.models.LPStudyRoomQuestionModel() : q;
    }

    /** Takes a question with the pictures it keeps and new ones to upload; false when one is pending or a picture fails. */
    public boolean submitQuestion(String userId, String content, List<String> remotePics, List<String> localPaths) {
        if (TextUtils.isEmpty(content) || pendingQuestion(userId) != null) return false;
        com.baijiayun.livecore.models.LPStudyRoomQuestionModel q = new com.baijiayun.livecore.models.LPStudyRoomQuestionModel();
        try {
            if (remotePics != null) q.questionPic.addAll(remotePics);
            if (localPaths != null) for (String path : localPaths) q.questionPic.add(uploadImage(path));
        } catch (IOException e) {
            return false;
        }
        q.id = String.valueOf(studyQuestions.size() + 1);
        q.userId = userId;
        q.questionContent = content;
        q.createTime = new java.text.SimpleDateFormat("HH:mm", java.util.Locale.getDefault()).format(new java.util.Date());
        studyQuestions.add(0, q);
        return true;
    }

    /** Takes back the user's pending question; false when there is none. */
    public boolean recallQuestion(String userId) {
        return studyQuestions.remove(pendingQuestion(userId));
    }

    /** The user's answered questions, newest first. */
    public List<com.baijiayun.livecore.models.LPStudyRoomQuestionModel> getQuestionAndAnswerList(String userId) {
        List<com.baijiayun.livecore.models.LPStudyRoomQuestionModel> list = new ArrayList<>();
        for (com.baijiayun.livecore.models.LPStudyRoomQuestionModel q : studyQuestions)
            if (q.userId.equals(userId) && q.answerContent != null) list.add(q);
        return list;
    }

    /** A tutor answers a student's pending question; the student is told. */
    public boolean answerQuestion(String byUserId, String studentId, String content, List<String> pics) {
        com.baijiayun.livecore.models.LPStudyRoomQuestionModel q = pendingQuestion(studentId);
        if (q == null || TextUtils.isEmpty(content)) return false;
        q.answerContent = content;
        if (pics != null) q.answerPic.addAll(pics);
        LPUserModel tutor = getUser(byUserId);
        q.answerAssistantName = tutor == null ? byUserId : tutor.getName();
        send(STUDY_TUTOR_ANSWER, studentId, new com.baijiayun.livecore.models.LPStudyRoomTutorAnswerModel(1, q.id));
        return true;
    }

    /** Starts making the class's study reports; returns the task number. */
    public String requestStudyReport(String userId) {
        String taskNo = "task-" + (reportTasks.size() + 1);
        reportTasks.put(taskNo, 0);
        return taskNo;
    }

    /** A task's state: -1 unknown, 1 making, then after config.studyReport.readyAfterPolls polls 3 done or 4 failed. */
    public int getStudyReportTaskState(String taskNo) {
        Integer polls = reportTasks.get(taskNo);
        if (polls == null) return -1;
        reportTasks.put(taskNo, ++polls);
        if (polls < config.studyReport.readyAfterPolls) return 1;
        return config.studyReport.failed ? 4 : 3;
    }

    public List<com.baijiayun.livecore.models.LPStudyReportModel> getStudyReports() {
        return new ArrayList<>(config.studyReport.reports);
    }

    /** The report with its blackboard pictures, or null for an unknown number. */
    public com.baijiayun.livecore.models.LPStudyReportModel getStudyReport(String reportNo) {
        for (com.baijiayun.livecore.models.LPStudyReportModel report : config.studyReport.reports)
            if (report.reportNo.equals(reportNo)) return report;
        return null;
    }

    // gc-toolbox
    public static final String RANDOM_SELECT = "random_select";     // LPRandomSelectValueModel

    /** An admin selects a student at random: everyone gets the students' names and the one selected. */
    public LPRandomSelectValueModel randomSelect(String byUserId) {
        if (refused(byUserId)) return null;
        List<LPUserModel> students = new ArrayList<>();
        for (LPUserModel user : users) if (user.type == LPConstants.LPUserType.Student) students.add(user);
        if (students.isEmpty()) return null;
        String[] names = new String[students.size()];
        for (int i = 0; i < names.length; i++) names[i] = students.get(i).name;
        LPRandomSelectValueModel model = new LPRandomSelectValueModel(names, students.get(new java.util.Random().nextInt(names.length)));
        send(RANDOM_SELECT, null, model);
        return model;
    }

    public static final String QUIZ_START = "quiz_start";           // LPJsonModel {"message_type":"quiz_start","quiz_id","class_id"}, to students
    public static final String QUIZ_END = "quiz_end";               // LPJsonModel {"message_type":"quiz_end","quiz_id","class_id"}, to students
    public static final String QUIZ_SUBMIT = "quiz_submit";         // String, a student's answer as the page sent it, to admins
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> quizAnswers = new java.util.LinkedHashMap<>();

    /** The token issued to a user of this room, the same on each call. */
    public String tokenOf(String userId) {
        String token = tokens.get(userId);
        if (token == null) tokens.put(userId, token = java.util.UUID.randomUUID().toString());
        return token;
    }

    /** An admin starts or ends a quiz: each student gets the signal. */
    public void startQuiz(String byUserId, String quizId) {
        sendQuiz(byUserId, QUIZ_START, quizId);
    }

    public void endQuiz(String byUserId, String quizId) {
        sendQuiz(byUserId, QUIZ_END, quizId);
    }

    private void sendQuiz(String byUserId, String kind, String quizId) {
        if (refused(byUserId)) return;
        if (kind.equals(QUIZ_START)) quizAnswers.clear();
        com.google.gson.JsonObject data = new com.google.gson.JsonObject();
        data.addProperty("message_type", kind);
        data.addProperty("quiz_id", quizId);
        data.addProperty("class_id", config.roomInfo.roomId);
        com.baijiayun.livebase.models.LPJsonModel model = new com.baijiayun.livebase.models.LPJsonModel();
        model.data = data;
        for (LPUserModel user : users) if (user.type == LPConstants.LPUserType.Student) send(kind, user.userId, model);
    }

    /** A student submits the quiz page's answer; admins are told. */
    public void submitQuiz(String userId, String answer) {
        quizAnswers.put(userId, answer);
        for (LPUserModel user : users) if (isAdmin(user.userId)) send(QUIZ_SUBMIT, user.userId, answer);
    }

    /** The answers of the running quiz by user id. */
    public Map<String, String> getQuizAnswers() {
        return quizAnswers;
    }

    // gc-video
    public static final String USER_UPDATE = "user_update";          // LPUserModel whose media state or camera cover changed
    public static final String DISABLE_OTHER_STUDENT_VIDEO = "disable_other_student_video"; // LPDisableOtherStuVideoModel
    public static final String PACKET_LOSS = "packet_loss";          // LPPacketLossModel.DownLink, a publisher's uplink loss
    public static final String DEBUG_CAMERA = "debug_camera";        // Boolean, to one user
    public static final String STUDENT_MEDIA_REQUEST = "student_media_request"; // LPMediaModel of the source asked for (on/off), to one user

    private boolean otherStudentVideoDisabled;
    private final Map<String, String> authPaintColor = new LinkedHashMap<>();
    private final Set<String> horizontalMirror = new HashSet<>(), verticalMirror = new HashSet<>();
    private String replacedUserId;

    /** A user's camera or microphone state (the app went to the background, ...) or camera cover changed. */
    public void updateUserState(String userId, LPConstants.MediaState audioState, LPConstants.MediaState videoState, String cameraCover) {
        LPUserModel user = getUser(userId);
        if (user == null) return;
        user.audioState = audioState;
        user.videoState = videoState;
        user.cameraCover = cameraCover;
        send(USER_UPDATE, null, user);
    }

    public boolean isOtherStudentVideoDisabled() {
        return otherStudentVideoDisabled;
    }

    /** An admin stops students from seeing each other's video, or lets them again. */
    public void disableOtherStudentVideo(String byUserId, boolean disable) {
        if (refused(byUserId)) return;
        otherStudentVideoDisabled = disable;
        send(DISABLE_OTHER_STUDENT_VIDEO, null, new LPDisableOtherStuVideoModel(disable));
    }

    /** The share of packets (per cent) a publisher's audio and video lose on their way up. */
    public void reportPacketLoss(String userId, double audioLoss, double videoLoss) {
        send(PACKET_LOSS, null, new LPPacketLossModel.DownLink(userId, audioLoss, videoLoss));
    }

    /** The support desk opens or closes a user's camera. */
    public void debugCamera(String userId, boolean open) {
        send(DEBUG_CAMERA, userId, open);
    }

    /** The paint colours handed out: colour to user number. */
    public Map<String, String> getAuthPaintColor() {
        return new LinkedHashMap<>(authPaintColor);
    }

    public void setAuthPaintColor(String byUserId, Map<String, String> colors) {
        if (refused(byUserId)) return;
        authPaintColor.clear();
        authPaintColor.putAll(colors);
    }

    /** The numbers of the users whose video is mirrored left-right (horizontal) or up-down. */
    public Set<String> getMirrorMode(boolean horizontal) {
        return new HashSet<>(horizontal ? horizontalMirror : verticalMirror);
    }

    public void setMirrorMode(String byUserId, String number, boolean horizontal, boolean vertical) {
        if (refused(byUserId)) return;
        if (horizontal) horizontalMirror.add(number);
        else horizontalMirror.remove(number);
        if (vertical) verticalMirror.add(number);
        else verticalMirror.remove(number);
    }

    /** An admin asks a student to start or stop a second camera or a screen share. */
    public void requestStudentMedia(String byUserId, String userId, LPConstants.MediaSourceType source, boolean on) {
        if (refused(byUserId) || getUser(userId) == null) return;
        LPMediaModel model = new LPMediaModel(getUser(userId), false, on);
        model.mediaSourceType = source;
        send(STUDENT_MEDIA_REQUEST, userId, model);
    }

    /** A phone joins as a user's camera (replacing it), or none (null). */
    public void setReplacedUser(String userId) {
        replacedUserId = userId;
    }

    public LPUserModel getReplacedUser() {
        return replacedUserId == null ? null : getUser(replacedUserId);
    }

    // gc-toolbox: small blackboard
    public static final String SNIPPET_PUBLISH = "snippet_publish";         // LPSnippetPublishModel, to admins and the task's students
    public static final String SNIPPET_PARTICIPATE = "snippet_participate"; // LPSnippetParticipateModel, to admins
    public static final String SNIPPET_SUBMIT = "snippet_submit";           // LPSnippetSubmitModel, to admins and the submitter
    public static final String SNIPPET_PULL_RES = "snippet_pull_res";       // LPSnippetPullResModel, to the asking user

    private static class Snippet {
        com.baijiayun.livecore.models.LPSnippetPublishModel publish;
        boolean active;
        final List<LPUserModel> participated = new ArrayList<>();
        final List<LPUserModel> submitted = new ArrayList<>();
    }

    private final Map<String, Snippet> snippets = new HashMap<>();

    private static boolean snippetTargets(com.baijiayun.livecore.models.LPSnippetPublishModel model, LPUserModel user) {
        if (user.type != LPConstants.LPUserType.Student) return false;
        if (model.toAll) return true;
        if (model.toUserList != null) {
            for (com.baijiayun.livecore.models.LPSnippetPublishModel.User to : model.toUserList) if (user.number.equals(to.number)) return true;
        }
        return false;
    }

    /**
     * An admin publishes (1: the task's students join it), takes back (0: the task ends), revokes
     * (2: the task ends and its entries are dropped) or closes (3) a small-blackboard task; admins
     * and the task's students get the signal.
     */
    public void publishSnippet(String byUserId, com.baijiayun.livecore.models.LPSnippetPublishModel model) {
        if (refused(byUserId)) return;
        Snippet snippet = snippets.get(model.id);
        if (snippet == null) snippets.put(model.id, snippet = new Snippet());
        if (model.operate == 1) {
            model.timeStart = System.currentTimeMillis() / 1000;
            snippet.publish = model;
            snippet.participated.clear();
            snippet.submitted.clear();
        } else if (model.operate == 2) {
            snippet.participated.clear();
            snippet.submitted.clear();
        } else if (model.operate == 3) {
            snippets.remove(model.id);
        }
        snippet.active = model.operate == 1;
        com.baijiayun.livecore.models.LPSnippetPublishModel task = snippet.publish == null ? model : snippet.publish;
        for (LPUserModel user : new ArrayList<>(users)) {
            if (isAdmin(user.userId) || snippetTargets(task, user)) send(SNIPPET_PUBLISH, user.userId, model);
        }
        if (model.operate != 1) return;
        for (LPUserModel user : new ArrayList<>(users)) {
            if (!snippetTargets(model, user)) continue;
            snippet.participated.add(user);
            for (LPUserModel admin : users) {
                if (isAdmin(admin.userId)) send(SNIPPET_PARTICIPATE, admin.userId, new com.baijiayun.livecore.models.LPSnippetParticipateModel(model.id, user));
            }
        }
    }

    /** A student of a running task submits the board; admins and the student are told. */
    public void submitSnippet(String userId, com.baijiayun.livecore.models.LPSnippetSubmitModel model) {
        Snippet snippet = snippets.get(model.id);
        LPUserModel user = getUser(userId);
        if (snippet == null || user == null || !snippet.participated.contains(user)) return;
        if (!snippet.submitted.contains(user)) snippet.submitted.add(user);
        model.from = user;
        for (LPUserModel to : users) {
            if (isAdmin(to.userId) || to == user) send(SNIPPET_SUBMIT, to.userId, model);
        }
    }

    /**
     * An admin asks for a task's roster: count users after the cursor's number, users on stage
     * (activedUser) first, split into those still writing and those who submitted.
     */
    public void pullSnippet(String byUserId, com.baijiayun.livecore.models.LPSnippetPullReqModel req) {
        if (refused(byUserId)) return;
        Snippet snippet = snippets.get(req.id);
        com.baijiayun.livecore.models.LPSnippetPullResModel res = new com.baijiayun.livecore.models.LPSnippetPullResModel();
        res.id = req.id;
        res.userParticipatedList = new ArrayList<>();
        res.userSubmittedList = new ArrayList<>();
        if (snippet != null) {
            List<String> active = req.activedUser == null ? new ArrayList<>() : java.util.Arrays.asList(req.activedUser);
            List<LPUserModel> order = new ArrayList<>();
            for (LPUserModel user : snippet.participated) if (active.contains(user.number)) order.add(user);
            for (LPUserModel user : snippet.participated) if (!active.contains(user.number)) order.add(user);
            int from = 0;
            for (int i = 0; i < order.size(); i++) if (order.get(i).number.equals(req.cursor)) from = i + 1;
            int to = req.count > 0 ? Math.min(order.size(), from + req.count) : order.size();
            for (LPUserModel user : order.subList(from, to)) {
                (snippet.submitted.contains(user) ? res.userSubmittedList : res.userParticipatedList).add(user);
            }
            res.hasMore = to < order.size();
            res.isActive = snippet.active;
            res.isTeacherInPublishStatus = snippet.active;
            if (snippet.publish != null) {
                res.duration = snippet.publish.duration;
                res.timeStart = snippet.publish.timeStart;
            }
        }
        send(SNIPPET_PULL_RES, byUserId, res);
    }

    public static final String SHAPES = "shapes";                           // LPResRoomShapeMultipleModel: all shapes of one layer of a document
    public static final String SHAPE_LASER = "shape_laser";                 // LPResRoomShapeSingleModel, a laser pointer's place, to the others

    private final Map<String, List<com.baijiayun.livecore.models.LPShapeModel>> shapes = new LinkedHashMap<>();

    private List<com.baijiayun.livecore.models.LPShapeModel> shapesOf(String docId, String layer) {
        String key = docId + "/" + layer;
        List<com.baijiayun.livecore.models.LPShapeModel> list = shapes.get(key);
        if (list == null) shapes.put(key, list = new ArrayList<>());
        return list;
    }

    private void sendShapes(String to, String docId, String layer) {
        com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel model = new com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel();
        model.docId = docId;
        model.layer = layer;
        model.shapeList = new ArrayList<>(shapesOf(docId, layer));
        send(SHAPES, to, model);
    }

    /** A user adds a shape, or replaces the shapes with the same ids; everyone gets the layer's shapes. */
    public void addShapes(String userId, String docId, String layer, List<com.baijiayun.livecore.models.LPShapeModel> added) {
        LPUserModel user = getUser(userId);
        if (user == null) return;
        List<com.baijiayun.livecore.models.LPShapeModel> list = shapesOf(docId, layer);
        for (com.baijiayun.livecore.models.LPShapeModel shape : added) {
            shape.userType = user.type;
            list.removeIf(old -> old.id != null && old.id.equals(shape.id));
            list.add(shape);
        }
        sendShapes(null, docId, layer);
    }

    /** A piece of a stroke: its points go onto the shape with its id (made when new). */
    public void appendShape(String userId, String docId, String layer, com.baijiayun.livecore.models.LPShapeModel piece) {
        for (com.baijiayun.livecore.models.LPShapeModel shape : shapesOf(docId, layer)) {
            if (shape.id != null && shape.id.equals(piece.id)) {
                shape.points.addAll(piece.points);
                shape.isEnd = piece.isEnd;
                sendShapes(null, docId, layer);
                return;
            }
        }
        addShapes(userId, docId, layer, java.util.Collections.singletonList(piece));
    }

    public void moveLaser(String userId, com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel model) {
        for (LPUserModel user : users) if (!user.userId.equals(userId)) send(SHAPE_LASER, user.userId, model);
    }

    /**
     * Erases shapes by id (comma separated; empty: all) on a layer of a document, or on each of
     * its layers for "all"; everyone gets the layers' shapes.
     */
    public void eraseShapes(String userId, com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel del) {
        if (getUser(userId) == null) return;
        List<String> ids = TextUtils.isEmpty(del.shapeId) ? null : java.util.Arrays.asList(del.shapeId.split(","));
        for (String key : new ArrayList<>(shapes.keySet())) {
            String layer = key.substring(key.indexOf('/') + 1);
            if (!key.startsWith(del.docId + "/") || !("all".equals(del.layer) || layer.equals(del.layer))) continue;
            shapes.get(key).removeIf(shape -> ids == null || ids.contains(shape.id));
            sendShapes(null, del.docId, layer);
        }
    }

    /** A user asks for all shapes of a layer of a document. */
    public void requestShapes(String userId, String docId, String layer) {
        sendShapes(userId, docId, layer);
    }

    // gc-dialogs
    private final Map<String, Integer> redPacketLeft = new HashMap<>();

    /**
     * A user grabs from a red packet: a tenth of the points left (at least one) while any are left;
     * the grabbed points are added to the user's. Returns the points grabbed (0 once it is empty).
     */
    public int robRedPacket(String userId, String redPacketId) {
        Integer left = redPacketLeft.get(redPacketId);
        if (getUser(userId) == null || left == null || left <= 0) return 0;
        int got = Math.min(left, Math.max(1, Math.round(left / 10f)));
        redPacketLeft.put(redPacketId, left - got);
        userPoints.merge(userId, (long) got, Long::sum);
        return got;
    }

    // gc-toolbox: turntable
    public static final String TURNTABLE = "turntable";             // String, the number (1-6) a teacher's wheel spins to, to students

    /** A teacher spins the turntable to result: every student's wheel spins to it too. */
    public void spinTurntable(String byUserId, String result) {
        if (refused(byUserId)) return;
        for (LPUserModel user : users) if (user.type == LPConstants.LPUserType.Student) send(TURNTABLE, user.userId, result);
    }

    // chat pad
    public static final String STICKY = "sticky";                   // List<IMessageModel>, the pinned messages
    public static final int MAX_STICKY = 3;
    public final List<LPMessageModel> stickyMessages = new ArrayList<>();

    /**
     * An admin pins a message above everyone's chat (the newest first, at most MAX_STICKY) or
     * unpins it; everyone gets the pinned list. False when refused, unknown or already full.
     */
    public boolean stickMessage(String byUserId, String messageId, boolean stick) {
        if (refused(byUserId)) return false;
        LPMessageModel found = null;
        for (LPMessageModel message : messages) if (message.id.equals(messageId)) found = message;
        if (found == null || (stick && (stickyMessages.contains(found) || stickyMessages.size() >= MAX_STICKY))) return false;
        if (stick) stickyMessages.add(0, found);
        else if (!stickyMessages.remove(found)) return false;
        send(STICKY, null, new ArrayList<com.baijiayun.livecore.models.imodels.IMessageModel>(stickyMessages));
        return true;
    }
}

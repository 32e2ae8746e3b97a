/*
 * Holds the users window's data and actions over the live room's online-user, speak-queue,
 * document-list, study-room and award sources. subscribe listens on those streams, moves each
 * event to the main thread and turns it into one or more IUserInteractionListener callbacks. The
 * view then pulls what it shows through the getters, which read the room afresh on each call.
 * setRouter has to come before subscribe and before any room read, because room() goes through the
 * router. destroy ends every subscription, and subscribe can be called again afterwards.
 */
package com.baijiayun.groupclassui.user;

import com.baijiayun.groupclassui.global.EventCode;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.GroupItem;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPAwardUserInfo;
import com.baijiayun.livecore.models.LPGroupItem;
import com.baijiayun.livecore.models.LPInteractionAwardModel;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.launch.LPAwardConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The users window's data and actions, over the room's online-user, speak-queue and document view
 * models: the online users by group on and off stage, the blocked users and the raised hands, and
 * the teacher's actions on them. Every change the room reports reaches the view through
 * IUserInteractionListener. Bringing a user on stage while every seat is taken publishes the user
 * (as a ReplaceUserWithStatus) on the router and reports the full stage instead.
 */
public class OnlineUserPresenter {
    /**
     * Fixed label texts, returned as they are by getTeacherCustomLabelText and
     * getAssistantCustomLabelText.
     */
    static final String TEACHER_LABEL = "Teacher";
    static final String ASSISTANT_LABEL = "Assistant";

    private final IUserInteractionListener view;
    /**
     * Only subscribe and isAdmin check this for null; every other room-backed method assumes
     * setRouter has already been called.
     */
    private IRouter router;
    /**
     * Null until subscribe and again after destroy; it holds every stream subscription so that one
     * dispose ends them all together.
     */
    private CompositeDisposable disposables;

    public OnlineUserPresenter(IUserInteractionListener view) {
        this.view = view;
    }

    public void setRouter(IRouter router) {
        this.router = router;
    }

    public IRouter getRouter() {
        return router;
    }

    /**
     * Each call asks the router for the room, so nothing here keeps the room between calls.
     */
    private LiveRoom room() {
        return router.getLiveRoom();
    }

    public void subscribe() {
        if (router == null) return;
        // Disposing any earlier subscriptions first keeps a repeated subscribe from delivering
        // each callback twice.
        destroy();
        disposables = new CompositeDisposable();
        LiveRoom room = room();
        // A count change also redraws the lists, because users entering or leaving change the
        // group lists as well as the total.
        disposables.add(room.getOnlineUserVM().getObservableOfOnlineUserCount()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> {
                    view.notifyOnlineUserCountChange();
                    view.notifyOnlineUserDataSetChange();
                }));
        // Added and removed stage users share one handler: either way both the on-stage and
        // off-stage lists change, since groupsOf splits users by isOnVideoSeat.
        disposables.add(room.getOnlineUserVM().getPublishSubjectOfActiveUserAdd()
                .mergeWith(room.getOnlineUserVM().getPublishSubjectOfActiveUserRemove())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> {
                    view.notifyActiveUserDataChange();
                    view.notifyOnlineUserDataSetChange();
                }));
        disposables.add(room.getOnlineUserVM().getObservableOfBlockedUserList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    view.notifyOnlineUserDataSetChange();
                    // An empty blocked list means no one is blocked any more, so the free-all
                    // state is shown after the list redraw.
                    if (list.isEmpty()) view.showBlockedUserFreeAllUI();
                }));
        disposables.add(room.getOnlineUserVM().getObservableOfUserRightsChange()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> {
                    // Rights changes can include chat forbidding, so both the user rows and the
                    // forbid status are refreshed.
                    view.notifyUserDataChange();
                    view.notifyForbidStatus();
                }));
        disposables.add(room.getSpeakQueueVM().getObservableOfSpeakResponse()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(media -> view.notifyUserDataChange()));
        // skip(1) ignores the first value this stream delivers after subscribing; only later
        // PPT-right changes redraw the rows.
        disposables.add(room.getDocListVM().getPublishSubjectOfStudentPPTAuth()
                .skip(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(numbers -> view.notifyUserDataChange()));
        disposables.add(room.getObservableOfAward()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(award -> view.notifyUserDataChange()));
        disposables.add(room.getSpeakQueueVM().getObservableOfSpeakApply()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> view.notifyHandsUpUserDataSetChange()));
        disposables.add(room.getSpeakQueueVM().getObservableOfSpeakApplyResResult()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    view.notifyHandsUpUserDataSetChange();
                    view.notifySpeakApplyResult();
                }));
        // The forbid flag is passed straight through; getForbidRaiseHandUp delivers the same
        // callback on demand.
        disposables.add(room.getSpeakQueueVM().getObservableOfForbidRaiseHand()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::notifyForbidHandUp));
        disposables.add(room.getStudyRoomVM().getObservableOfStudyRoomSwitch()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mode -> {
                    view.notifyStudyRoomSwitch();
                    view.notifyUserDataChange();
                }));
    }

    public void destroy() {
        // Calling this twice, or before subscribe, does nothing more, since disposables is null
        // then.
        if (disposables != null) disposables.dispose();
        disposables = null;
    }

    public void closeWindow() {
        // Publishes UserStatus.Close under DisplayUserList on the router; whatever listens on that
        // key closes the users window.
        router.getSubjectByKey(EventKey.DisplayUserList).onNext(UserStatus.Close);
    }

    // ---- who -----------------------------------------------------------------------------

    public IUserModel getCurrentUser() {
        return room().getCurrentUser();
    }

    public boolean isAdmin() {
        // Returns false instead of failing when no router has been set yet.
        return router != null && room().isTeacherOrAssistant();
    }

    public int getAllUserCount() {
        return room().getOnlineUserVM().getUserCount();
    }

    public int getUpUserCount() {
        // Counts members across the filtered groups, so users in no group are included: 2 on stage
        // in no group plus 3 on stage in group 1 gives 5.
        return count(getActiveGroupList());
    }

    public int getDownUserCount() {
        return count(getUnActiveGroupList());
    }

    private int count(List<LPGroupItem> groups) {
        int count = 0;
        for (LPGroupItem group : groups) count += group.userModelList.size();
        return count;
    }

    /** The users on stage by group: those in no group first (group 0), then the room's groups. */
    public List<LPGroupItem> getActiveGroupList() {
        return groupsOf(true);
    }

    public List<LPGroupItem> getUnActiveGroupList() {
        return groupsOf(false);
    }

    private List<LPGroupItem> groupsOf(boolean active) {
        List<LPGroupItem> result = new ArrayList<>();
        // The no-group item is built anew on each call with id 0; it gathers the online users
        // whose group is 0, each cast to LPUserModel.
        LPGroupItem noGroup = new LPGroupItem(new GroupItem(0, null, null));
        for (IUserModel user : room().getOnlineUserVM().getOnlineUserList()) {
            if (user.getGroup() == 0 && isOnVideoSeat(user) == active) noGroup.userModelList.add((LPUserModel) user);
        }
        // Groups without a matching user are left out, so the no-group entry appears only when it
        // has someone, and the result can be empty.
        if (!noGroup.userModelList.isEmpty()) result.add(noGroup);
        // Example: group 1 holds A on stage and B off stage; with active true the copy holds only
        // A, with false only B, and a group with no match is dropped.
        for (LPGroupItem group : room().getOnlineUserVM().getGroupList()) {
            List<LPUserModel> members = new ArrayList<>();
            for (LPUserModel user : group.userModelList) {
                if (isOnVideoSeat(user) == active) members.add(user);
            }
            // A copy carries the filtered members, so the room's own group keeps all of them.
            LPGroupItem filtered = new LPGroupItem(group.id);
            filtered.groupItemModel = group.groupItemModel;
            filtered.userModelList = members;
            if (!members.isEmpty()) result.add(filtered);
        }
        return result;
    }

    public LPGroupItem getGroupItem(int groupId) {
        // Returns null for an unknown group id, which updateGroupInfo and getAwardGroupCount check
        // for.
        return room().getOnlineUserVM().getGroupMap().get(groupId);
    }

    /** The room keeps its whole list here, so there is nothing more to load; the lists are redrawn. */
    public void loadMore() {
        view.notifyOnlineUserDataSetChange();
    }

    /** A group was opened: its members are read again. */
    public void updateGroupInfo(int groupId) {
        // An unknown group id triggers no redraw.
        if (getGroupItem(groupId) != null) view.notifyOnlineUserDataSetChange();
    }

    // ---- stage and media -----------------------------------------------------------------

    public boolean isOnVideoSeat(IUserModel user) {
        // Stage membership comes from the room's active-user check; groupsOf, both counts and the
        // seat checks all depend on it.
        return room().getOnlineUserVM().isActiveUser(user);
    }

    public LPMediaModel getMediaModel(IUserModel user) {
        // Looks the media model up in the player's map by the user's id, not by number.
        return room().getPlayer().getChmUserMediaModel().get(user.getUserId());
    }

    public boolean isSelfAudioOn() {
        return room().getRecorder().isAudioAttached();
    }

    public boolean isSelfVideoOn() {
        return room().getRecorder().isVideoAttached();
    }

    public boolean enable1v1TeacherOffStage() {
        return room().getOnlineUserVM().enable1v1TeacherOffStage();
    }

    /** The student of a 1v1 class: always on stage, with media of the student's own choosing. */
    public boolean isSingleTutorUser(IUserModel user) {
        return room().getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.ONEONONE
                && user.getType() == LPConstants.LPUserType.Student;
    }

    public boolean isSelfStudyMode() {
        return room().getStudyRoomVM().getStudyRoomMode() == LPConstants.StudyRoomMode.SelfStudy;
    }

    public boolean isStudyGalleryMode() {
        LPConstants.StudyRoomMode mode = room().getStudyRoomVM().getStudyRoomMode();
        // A null mode counts as not a gallery layout.
        return mode != null && mode.isGalleryLayout();
    }

    /** The seats other than the teacher's are all taken. */
    private boolean isSeatFull() {
        // Teachers do not count against the limit. With a maximum of 4, an active teacher plus 4
        // students gives 4 seated and a full stage; with 3 students it is not full.
        int seated = 0;
        for (IUserModel user : room().getOnlineUserVM().getActiveUserList()) {
            if (user.getType() != LPConstants.LPUserType.Teacher) seated++;
        }
        return seated >= room().getMaxActiveUsers();
    }

    /** Publishes the user who waits for a seat and tells the view that the stage is full. */
    private void seatFull(IUserModel user, boolean isHandsUp) {
        // The flag lets the handler of UserWhenFullActiveAdd tell an agreed raised hand (true)
        // from a direct stage request (false).
        ReplaceUserWithStatus status = new ReplaceUserWithStatus(user);
        status.isHandsUp = isHandsUp;
        router.getPublishSubjectByKey(EventCode.UserWhenFullActiveAdd).onNext(status);
        view.notifyCurrentSeatFull();
    }

    public void upOrDownFromSeatContainer(IUserModel user, boolean isUp) {
        // Taking a user off stage never checks the seats.
        if (!isUp) {
            room().getOnlineUserVM().requestRemoveActiveUser(user);
        } else if (user.getType() != LPConstants.LPUserType.Teacher && isSeatFull()) {
            seatFull(user, false);
        } else {
            room().getOnlineUserVM().requestAddActiveUser(user);
        }
    }

    public void controlRemoteSpeak(String userId, boolean videoOn, boolean audioOn) {
        room().getSpeakQueueVM().controlRemoteUser(userId, videoOn, audioOn);
    }

    // ---- rights --------------------------------------------------------------------------

    public boolean hasPPTAuth(IUserModel user) {
        // Reads the subject's current list of user numbers that hold the PPT right; a null list
        // counts as no right.
        List<String> numbers = room().getDocListVM().getPublishSubjectOfStudentPPTAuth().getValue();
        return numbers != null && numbers.contains(user.getNumber());
    }

    public void changePPTAuth(boolean auth, String number) {
        room().getDocListVM().requestStudentPPTAuthChange(auth, number);
    }

    public void changePPTPaint(boolean auth, String number) {
        room().getSpeakQueueVM().requestStudentDrawingAuthChange(auth, number);
    }

    public boolean hasScreenShare(IUserModel user) {
        // Screen-share rights are keyed by user number, both when read here and when changed
        // below.
        return room().getSpeakQueueVM().hasScreenShareAuth(user.getNumber());
    }

    public void changeScreenShare(boolean auth, IUserModel user) {
        room().getSpeakQueueVM().requestScreenShareAuthChange(auth, user.getNumber());
    }

    public void forbidChat(IUserModel user) {
        room().getOnlineUserVM().requestForbidChat(user, true);
    }

    public void unForbidChat(IUserModel user) {
        room().getOnlineUserVM().requestForbidChat(user, false);
    }

    public String getTeacherCustomLabelText() {
        return TEACHER_LABEL;
    }

    public String getAssistantCustomLabelText() {
        return ASSISTANT_LABEL;
    }

    // ---- blocking ------------------------------------------------------------------------

    /** Removes the user from the room and blocks re-entry. */
    public void kickOutUser(IUserModel user) {
        // Kicking uses the user id, whereas freeing a blocked user uses the number.
        room().getOnlineUserVM().requestKickOutUser(user.getUserId(), true);
    }

    public int getBlockedUserListCount() {
        return room().getOnlineUserVM().getBlockedUserList().size();
    }

    public IUserModel getBlockList(int position) {
        List<IUserModel> list = room().getOnlineUserVM().getBlockedUserList();
        // A position past the end returns null instead of throwing; a negative one is still passed
        // to get.
        return position < list.size() ? list.get(position) : null;
    }

    public void removeBlockList(String number) {
        room().getOnlineUserVM().requestFreeBlockedUser(number);
    }

    public void setBlockedUserFreeAll() {
        room().getOnlineUserVM().requestFreeAllBlockedUser();
    }

    // ---- raised hands --------------------------------------------------------------------

    public int getHandsUpUserCount() {
        return room().getSpeakQueueVM().getApplyList().size();
    }

    public IUserModel getHandsUpUser(int position) {
        List<IUserModel> list = room().getSpeakQueueVM().getApplyList();
        return position < list.size() ? list.get(position) : null;
    }

    /** Agrees to a raised hand; with every seat taken the user waits for a replacement instead. */
    public void agreeSpeakApply(IUserModel user) {
        // The full check applies only to users not yet on stage; a user who is already seated is
        // agreed at once.
        if (!isOnVideoSeat(user) && isSeatFull()) {
            seatFull(user, true);
        } else {
            room().getSpeakQueueVM().agreeSpeakApply(user.getUserId());
        }
    }

    public void disagreeSpeakApply(String userId) {
        room().getSpeakQueueVM().disagreeSpeakApply(userId);
    }

    public void requestForbidRaiseHand(boolean forbid) {
        room().getSpeakQueueVM().requestForbidRaiseHand(forbid);
    }

    /** Tells the view whether raising hands is forbidden now. */
    public void getForbidRaiseHandUp() {
        // Reads the queue's current forbid flag and sends it through the same callback as the
        // forbid stream, so the view has one path for both.
        view.notifyForbidHandUp(room().getSpeakQueueVM().isForbidRaiseHand());
    }

    // ---- awards --------------------------------------------------------------------------

    public LPAwardConfig[] getAwardConfigs() {
        return room().getAwardConfigs();
    }

    public void requestAward(IUserModel user, String awardKey) {
        // Awards a single user, named by number; the first and last arguments are passed as fixed
        // values.
        room().requestAward("-1", Collections.singletonList(user.getNumber()), awardKey, null);
    }

    public int getAwardCount(String number) {
        LPInteractionAwardModel award = room().getAwardValue();
        // Missing award data, or a number with no record, yields 0.
        LPAwardUserInfo info = award == null ? null : award.value.recordAward.get(number);
        return info == null ? 0 : info.count;
    }

    /** The awards of the group's members. */
    public int getAwardGroupCount(int groupId) {
        int count = 0;
        LPGroupItem group = getGroupItem(groupId);
        if (group == null) return 0;
        // Sums over the room's full group, with members on and off stage alike: members holding 2,
        // 0 and 3 awards give 5.
        for (LPUserModel user : group.userModelList) count += getAwardCount(user.number);
        return count;
    }
}

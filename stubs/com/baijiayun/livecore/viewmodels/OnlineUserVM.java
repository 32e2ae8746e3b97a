/*
 * Stand-in for the live SDK's online-user view model: who is in the room and who is on stage,
 * with the streams of users entering, leaving, going on and off stage, and removals.
 */
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.context.LPError;
import com.baijiayun.livebase.models.GroupItem;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPBlockedUserModel;
import com.baijiayun.livecore.models.LPGroupItem;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.imodels.IUserInModel;
import com.baijiayun.livecore.server.RoomServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

public class OnlineUserVM {
    private final LiveRoom room;

    public OnlineUserVM(LiveRoom room) {
        this.room = room;
    }

    private RoomServer server() {
        return room.getServer();
    }

    private String self() {
        return room.getCurrentUser().getUserId();
    }

    public List<IUserModel> getOnlineUserList() {
        return new ArrayList<>(server().getUsers());
    }

    public List<LPUserModel> getStudentList() {
        List<LPUserModel> list = new ArrayList<>();
        for (LPUserModel user : server().getUsers()) {
            if (user.type == LPConstants.LPUserType.Student) list.add(user);
        }
        return list;
    }

    public boolean enableGroupUserPublic() {
        return server().config.groupUserPublic;
    }

    public boolean enableMyGroupUsersPublish() {
        return server().config.myGroupUsersOnly;
    }

    public boolean isMediaGroup() {
        return server().config.mediaGroup;
    }

    public boolean enable1v1TeacherOffStage() {
        return server().config.template == LPConstants.SmallClassTemplateType.ONEONONE && server().config.teacherOffStage1v1;
    }

    public int getUserCount() {
        return server().getUsers().size();
    }

    public IUserModel getUserById(String userId) {
        IUserModel user = server().getUser(userId);
        return user != null ? user : server().getKickedOutUser(userId);
    }

    public IUserModel getUserByNumber(String number) {
        return server().getUserByNumber(number);
    }

    /** The room's groups, each with its online users. */
    public List<LPGroupItem> getGroupList() {
        List<LPGroupItem> list = new ArrayList<>();
        for (GroupItem group : server().config.groups) {
            LPGroupItem item = new LPGroupItem(group);
            for (LPUserModel user : server().getUsers()) {
                if (user.groupId == group.id) item.userModelList.add(user);
            }
            item.count = item.userModelList.size();
            list.add(item);
        }
        return list;
    }

    /** The groups by id. */
    public Map<Integer, LPGroupItem> getGroupMap() {
        Map<Integer, LPGroupItem> map = new HashMap<>();
        for (LPGroupItem item : getGroupList()) map.put(item.id, item);
        return map;
    }

    /** The groups again whenever their members change. */
    public Observable<List<LPGroupItem>> getObservableOfOnGroupItem() {
        return Observable.merge(server().on(RoomServer.USER_IN, self()), server().on(RoomServer.USER_OUT, self()),
                server().on(RoomServer.GROUP_CHANGE, self())).map(o -> getGroupList());
    }

    public List<IUserModel> getActiveUserList() {
        return server().getActiveUsers();
    }

    public boolean isActiveUser(IUserModel user) {
        return user != null && server().isActive(user.getUserId());
    }

    /**
     * Puts a user on stage: an admin may seat anyone, others only themselves, and only while a
     * seat other than the teacher's is free.
     */
    public void requestAddActiveUser(IUserModel user) {
        if (!server().isAdmin(self()) && !user.getUserId().equals(self())) return;
        int seated = 0;
        for (IUserModel active : server().getActiveUsers()) {
            if (active.getType() != LPConstants.LPUserType.Teacher) seated++;
        }
        if (user.getType() != LPConstants.LPUserType.Teacher && seated >= room.getMaxActiveUsers()) {
            server().sendError(self(), new LPError(-15, "all seats are taken"));
            return;
        }
        server().setActive(user.getUserId(), true);
    }

    /** Takes a user off stage: an admin anyone, others only themselves. */
    public void requestRemoveActiveUser(IUserModel user) {
        if (server().isAdmin(self()) || user.getUserId().equals(self())) server().setActive(user.getUserId(), false);
    }

    public void requestKickOutUser(String userId, boolean block) {
        server().kickOut(self(), userId, block);
    }

    /** Reports the current user's camera and microphone again, as after returning to the app. */
    public void updateMediaState() {
        LPMediaModel media = server().getMedia(self());
        server().publish(self(), media != null && media.audioOn, media != null && media.videoOn);
    }

    public Observable<IUserInModel> getObservableOfUserIn() {
        return server().on(RoomServer.USER_IN, self());
    }

    public Observable<IUserModel> getObservableOfUserOut() {
        return server().on(RoomServer.USER_OUT, self());
    }

    /** The number of users online after each entry and exit. */
    public Observable<Integer> getObservableOfOnlineUserCount() {
        return server().on(RoomServer.USER_IN, self()).mergeWith(server().on(RoomServer.USER_OUT, self()))
                .map(o -> server().getUsers().size());
    }

    public Observable<IUserModel> getPublishSubjectOfActiveUserAdd() {
        return server().on(RoomServer.ACTIVE_USER_ADD, self());
    }

    public Observable<IUserModel> getPublishSubjectOfActiveUserRemove() {
        return server().on(RoomServer.ACTIVE_USER_REMOVE, self());
    }

    /** The current user being removed, with code -21 (blocked) or -62. */
    public Observable<LPError> getObservableOfKickOut() {
        return server().on(RoomServer.KICK_OUT, self());
    }

    public Observable<LPBlockedUserModel> getObservableOfBlockedUser() {
        return server().on(RoomServer.BLOCKED_USER, self());
    }

    // gc-users

    /** The users blocked from the room. */
    public List<IUserModel> getBlockedUserList() {
        return server().getBlockedUsers();
    }

    /** Lets a blocked user (by number) enter again. */
    public void requestFreeBlockedUser(String number) {
        server().freeBlocked(self(), number);
    }

    public void requestFreeAllBlockedUser() {
        server().freeBlocked(self(), null);
    }

    /** The blocked users after each block or release. */
    public Observable<List<IUserModel>> getObservableOfBlockedUserList() {
        return server().on(RoomServer.BLOCK_LIST, self());
    }

    /** An admin forbids or allows a user's chat. */
    public void requestForbidChat(IUserModel user, boolean forbid) {
        server().changeChatForbid(self(), user.getUserId(), forbid);
    }

    /** A user whose chat, drawing or screen-share right changed. */
    public Observable<IUserModel> getObservableOfUserRightsChange() {
        return server().on(RoomServer.USER_RIGHTS, self());
    }

    // gc-video
    /** A user whose camera or microphone state or camera cover changed. */
    public Observable<LPUserModel> getObservableOfUserUpdate() {
        return server().on(RoomServer.USER_UPDATE, self());
    }

    // chat pad
    /**
     * One page of the online users whose name holds the keyword (all of them for an empty one),
     * from offset on, as the server answers a paged query.
     */
    public Observable<List<IUserModel>> requestUserPage(String keyword, int offset, int count) {
        return Observable.fromCallable(() -> {
            List<IUserModel> found = new ArrayList<>();
            for (LPUserModel user : server().getUsers()) {
                if (keyword == null || keyword.isEmpty() || (user.name != null && user.name.contains(keyword))) found.add(user);
            }
            return new ArrayList<>(found.subList(Math.min(offset, found.size()), Math.min(offset + count, found.size())));
        });
    }
}

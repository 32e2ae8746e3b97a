/*
 * Stand-in for the live SDK's chat view model: sending goes to the room server, which relays each
 * message to everyone, the sender too, unless the sender's chat is forbidden.
 */
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.server.RoomServer;

import io.reactivex.Observable;

public class ChatVM {
    private final LiveRoom room;

    public ChatVM(LiveRoom room) {
        this.room = room;
    }

    private String self() {
        return room.getCurrentUser().getUserId();
    }

    public void sendMessage(String message) {
        room.getServer().sendMessage(self(), message, false);
    }

    /** A message the room keeps pinned. */
    public void sendImportantMessage(String message) {
        room.getServer().sendMessage(self(), message, true);
    }

    public Observable<IMessageModel> getObservableOfReceiveMessage() {
        return room.getServer().on(RoomServer.MESSAGE, self());
    }

    /** Whether the current user's chat is forbidden: the state now, then each change. */
    public Observable<Boolean> getObservableOfIsSelfChatForbid() {
        RoomServer server = room.getServer();
        return server.<Boolean>on(RoomServer.CHAT_FORBID, self()).startWith(server.isChatForbidden(self()));
    }
}

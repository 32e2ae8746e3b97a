/*
 * Stand-in for the live SDK's chat view model: sending goes to the room server, which relays each
 * message to everyone, the sender too, unless the sender's chat is forbidden.
 */
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.server.RoomServer;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.LPExpressionModel;
import com.baijiayun.livecore.models.LPMessageModel;
import com.baijiayun.livecore.models.LPMessageRevoke;
import com.baijiayun.livecore.models.LPMessageTranslateModel;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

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
        return room.getServer().<LPMessageModel>on(RoomServer.MESSAGE, self()).map(LPMessageModel::copy);
    }

    /** Whether the current user's chat is forbidden: the state now, then each change. */
    public Observable<Boolean> getObservableOfIsSelfChatForbid() {
        RoomServer server = room.getServer();
        return server.<Boolean>on(RoomServer.CHAT_FORBID, self()).startWith(server.isChatForbidden(self()));
    }

    // gc-chat
    /** The messages the room has relayed so far, oldest first. */
    public List<IMessageModel> getMessageList() {
        List<IMessageModel> list = new ArrayList<>();
        for (LPMessageModel message : room.getServer().messages) list.add(message.copy());
        return list;
    }

    /** An emoji message: content is an expression key in brackets, "[key]". */
    public void sendEmojiMessage(String emoji) {
        room.getServer().sendMessage(self(), emoji, false, LPConstants.MessageType.Emoji);
    }

    /** Uploads a picture file on an io thread; emits the URL the room serves it at. */
    public Observable<String> uploadImage(String path) {
        return Observable.fromCallable(() -> room.getServer().uploadImage(path)).subscribeOn(Schedulers.io());
    }

    /** An image message of an uploaded picture's URL. */
    public void sendImageMessage(String url) {
        room.getServer().sendMessage(self(), url, false, LPConstants.MessageType.Image);
    }

    /** Recalls a message (one's own, or any as an admin). */
    public void requestMsgRevoke(String messageId) {
        room.getServer().revokeMessage(self(), messageId);
    }

    public Observable<LPMessageRevoke> getObservableOfMsgRevoke() {
        return room.getServer().on(RoomServer.MESSAGE_REVOKE, self());
    }

    /** An admin forbids or allows chat for all students. */
    public void requestForbidAllChat(boolean forbid) {
        room.getServer().forbidAllChat(self(), forbid);
    }

    public boolean getForbidAllChatStatus() {
        return room.getServer().isChatForbiddenAll();
    }

    public Observable<Boolean> getObservableOfForbidAllChatStatus() {
        return room.getServer().on(RoomServer.ALL_CHAT_FORBID, self());
    }

    /** Asks for a text's translation; the answer comes on getObservableOfReceiveTranslateMessage. */
    public void sendTranslateMessage(String message, String messageId, String roomId, String fromUserId, String fromLanguage, String toLanguage) {
        room.getServer().translate(fromUserId, messageId, message, fromLanguage, toLanguage);
    }

    public Observable<LPMessageTranslateModel> getObservableOfReceiveTranslateMessage() {
        return room.getServer().on(RoomServer.TRANSLATE, self());
    }

    /** The room's quick-reply phrases, as the server answers. */
    public Observable<List<String>> requestQuickReplyList() {
        return Observable.just(new ArrayList<>(room.getServer().config.quickReplies));
    }

    public List<LPExpressionModel> getExpressions() {
        return room.getServer().config.expressions;
    }

    // chat pad
    /** A message quoting another one. */
    public void sendMessage(String message, com.baijiayun.livecore.models.LPMessageReferenceModel reference) {
        room.getServer().sendMessage(self(), message, false, LPConstants.MessageType.Text, reference);
    }

    /** An admin pins a message above the chat or unpins it; false when the room refuses. */
    public boolean requestStickyMessage(IMessageModel message, boolean stick) {
        return room.getServer().stickMessage(self(), message.getId(), stick);
    }

    /** The pinned messages, newest first: the list now, then each change. */
    public Observable<List<IMessageModel>> getObservableOfStickyList() {
        return room.getServer().<List<IMessageModel>>on(RoomServer.STICKY, self())
                .startWith(new ArrayList<IMessageModel>(room.getServer().stickyMessages));
    }
}

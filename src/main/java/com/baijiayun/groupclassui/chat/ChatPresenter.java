/*
 * The chat window's presenter. It keeps the list of messages the window shows (the room's history
 * and each message relayed since, less those the filter listener leaves out, plus pictures still
 * uploading) and tells the window of every change through IChatContract.View. Requests (send
 * text, emoji or picture, recall, forbid all, translate, quick replies) go to the room's ChatVM;
 * the room's answers come back on its streams, all handled on the main thread. While the chat is
 * closed, messages from others are counted on NewMsgCount.
 */
package com.baijiayun.groupclassui.chat;

import android.content.Context;
import android.widget.Toast;

import com.baijiayun.bjyutils.toast.ToastCompat;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.LPExpressionModel;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPMessageModel;
import com.baijiayun.livecore.models.LPMessageTranslateModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.viewmodels.ChatVM;
import com.baijiayun.liveuibase.widgets.courseware.models.UploadingImageModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class ChatPresenter {
    /** Separates a message's text from its translation in the content the window shows. */
    private static final String TRANSLATE_MARK = "-@translate@-";
    private IChatContract.View view;
    private final Context context;
    private IRouter router;
    private OnChatFilterListener filterListener;
    private final List<IMessageModel> messages = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private boolean chatShown;
    private int newMessageCount;

    public ChatPresenter(IChatContract.View view, Context context) {
        this.view = view;
        this.context = context;
    }

    public void setRouter(IRouter router) {
        this.router = router;
    }

    public void setOnChatFilterListener(OnChatFilterListener listener) {
        filterListener = listener;
    }

    private ChatVM chatVM() {
        return router.getLiveRoom().getChatVM();
    }

    public void subscribe() {
        LiveRoom room = router.getLiveRoom();
        messages.clear();
        for (IMessageModel message : chatVM().getMessageList()) {
            if (!isFiltered(message)) messages.add(message);
        }
        view.notifyMessageDataSetChange();
        disposables.add(chatVM().getObservableOfReceiveMessage().observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onMessageReceived));
        disposables.add(chatVM().getObservableOfMsgRevoke().observeOn(AndroidSchedulers.mainThread()).subscribe(revoke -> {
            int index = indexOfMessage(revoke.messageId);
            if (index < 0) return;
            messages.remove(index);
            view.notifyMessageItemRemove(index);
        }));
        // Admins follow the room-wide switch; a student follows whether the student may chat.
        disposables.add((room.isTeacherOrAssistant() ? chatVM().getObservableOfForbidAllChatStatus() : chatVM().getObservableOfIsSelfChatForbid())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(forbid -> view.notifyForbidStatus(forbid)));
        disposables.add(room.getOnlineUserVM().getObservableOfOnlineUserCount().observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> view.notifyOnlineUserCountChange()));
        disposables.add(chatVM().getObservableOfReceiveTranslateMessage().observeOn(AndroidSchedulers.mainThread())
                .subscribe(translate -> view.notifyTranslateMessage(translate)));
        disposables.add(router.getSubjectByKey(EventKey.UpdateMessageInput).ofType(String.class)
                .subscribe(text -> view.setMessageText(text)));
        disposables.add(router.getSubjectByKey(EventKey.DisplayChat).ofType(Boolean.class).subscribe(shown -> {
            chatShown = shown;
            if (shown) newMessageCount = 0;
        }));
    }

    public void unSubscribe() {
        disposables.clear();
    }

    public void destroy() {
        unSubscribe();
        view = null;
    }

    private boolean isFiltered(IMessageModel message) {
        return filterListener != null && filterListener.filterMessage(message);
    }

    private boolean isMine(IMessageModel message) {
        return message.getFrom() != null && message.getFrom().getNumber().equals(getCurrentUser().getNumber());
    }

    private void onMessageReceived(IMessageModel message) {
        if (isFiltered(message)) return;
        boolean mine = isMine(message);
        messages.add(message);
        view.notifyMessageItemInsert(messages.size() - 1, mine);
        if (!chatShown && !mine) {
            router.getSubjectByKey(EventKey.NewMsgCount).onNext(++newMessageCount);
        }
    }

    private int indexOfMessage(String id) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getId().equals(id)) return i;
        }
        return -1;
    }

    public IMessageModel getMessage(int position) {
        return position >= 0 && position < messages.size() ? messages.get(position) : null;
    }

    public int getMessageCount() {
        return messages.size();
    }

    public IUserModel getCurrentUser() {
        return router.getLiveRoom().getCurrentUser();
    }

    public int getOnlineUserCount() {
        return router.getLiveRoom().getOnlineUserVM().getUserCount();
    }

    public boolean getForbidAllChatStatus() {
        return chatVM().getForbidAllChatStatus();
    }

    public boolean enableFixChatPanel1v1() {
        return router.getLiveRoom().enableFixChatPanel1v1();
    }

    /** The expressions' pictures by the tokens a text may carry: "[key]" and the box name. */
    public Map<String, String> getExpressions() {
        Map<String, String> expressions = new HashMap<>();
        for (LPExpressionModel model : chatVM().getExpressions()) {
            expressions.put("[" + model.getKey() + "]", model.getUrl());
            expressions.put(model.getBoxName(), model.getUrl());
        }
        return expressions;
    }

    public void closeChatWindow() {
        router.getSubjectByKey(EventKey.DisplayChat).onNext(false);
    }

    public void showMessageSendFragment(String message) {
        router.getSubjectByKey(EventKey.ShowMessageSendFragment).onNext(message);
    }

    public void getQuickReplyList() {
        disposables.add(chatVM().requestQuickReplyList().observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> view.notifyQuickReplyList(list)));
    }

    public void sendTextMessage(String message) {
        chatVM().sendMessage(message);
    }

    public void sendEmojiMessage(String emoji) {
        chatVM().sendEmojiMessage(emoji);
    }

    /** The picture shows at once as an uploading row; once uploaded it is sent and the row goes. */
    public void sendImageMessage(String path) {
        UploadingImageModel model = new UploadingImageModel(path, getCurrentUser());
        messages.add(model);
        view.notifyMessageItemInsert(messages.size() - 1, true);
        upload(model);
    }

    private void upload(UploadingImageModel model) {
        model.setStatus(UploadingImageModel.STATUS_UPLOADING);
        disposables.add(chatVM().uploadImage(model.getUrl()).observeOn(AndroidSchedulers.mainThread()).subscribe(url -> {
            int index = messages.indexOf(model);
            if (index >= 0) {
                messages.remove(index);
                view.notifyMessageItemRemove(index);
            }
            chatVM().sendImageMessage(url);
        }, error -> {
            model.setStatus(UploadingImageModel.STATUS_UPLOAD_FAILED);
            view.notifyMessageDataSetChange();
            ToastCompat.showToast(context, error.getMessage(), Toast.LENGTH_SHORT);
        }));
    }

    /** Uploads again every picture whose upload failed. */
    public void reUploadImage() {
        for (IMessageModel message : new ArrayList<>(messages)) {
            if (message instanceof UploadingImageModel && ((UploadingImageModel) message).getStatus() == UploadingImageModel.STATUS_UPLOAD_FAILED) {
                upload((UploadingImageModel) message);
            }
        }
        view.notifyMessageDataSetChange();
    }

    /** 1 when the message may be recalled (one's own, or any as an admin), else 0. */
    public int getRecallStatus(IMessageModel message) {
        if (message instanceof UploadingImageModel) return 0;
        return isMine(message) || router.getLiveRoom().isTeacherOrAssistant() ? 1 : 0;
    }

    public void reCallMessage(IMessageModel message) {
        chatVM().requestMsgRevoke(message.getId());
    }

    public void forbidChat(boolean forbid) {
        chatVM().requestForbidAllChat(forbid);
    }

    public void sendTranslateMessage(String message, String messageId, String roomId, String fromUserId, String fromLanguage, String toLanguage) {
        chatVM().sendTranslateMessage(message, messageId, roomId, fromUserId, fromLanguage, toLanguage);
    }

    /**
     * Puts a translation into its message, found by the request's id (sender's user id and the
     * time in milliseconds), after the translate mark; returns the message's position or -1.
     */
    public int translateMessage(LPMessageTranslateModel translateModel) {
        for (int i = 0; i < messages.size(); i++) {
            IMessageModel message = messages.get(i);
            if (!(message instanceof LPMessageModel) || message.getFrom() == null) continue;
            if (!(message.getFrom().getUserId() + message.getTimestamp().getTime()).equals(translateModel.messageId)) continue;
            LPMessageModel model = (LPMessageModel) message;
            model.content = model.content.split(TRANSLATE_MARK)[0] + TRANSLATE_MARK + translateModel.result;
            return i;
        }
        return -1;
    }

    /** The URLs of the chat's pictures in list order. */
    public List<String> getChatImageUrls() {
        List<String> urls = new ArrayList<>();
        for (IMessageModel message : messages) {
            if (message.getMessageType() == LPConstants.MessageType.Image && !(message instanceof UploadingImageModel)) {
                urls.add(message.getUrl());
            }
        }
        return urls;
    }

    public int getIndexOfChatImage(String url) {
        return getChatImageUrls().indexOf(url);
    }
}

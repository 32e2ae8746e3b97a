/*
 * The chat window's side of the chat: what ChatPresenter tells it when the messages, the online
 * count, the forbid state, a translation, the quick replies or the draft change.
 */
package com.baijiayun.groupclassui.chat;

import com.baijiayun.livecore.models.LPMessageTranslateModel;

import java.util.List;

public interface IChatContract {
    interface View {
        void notifyOnlineUserCountChange();

        void notifyMessageDataSetChange();

        void notifyMessageItemInsert(int position, boolean sendBySelf);

        void notifyMessageItemRemove(int position);

        void notifyForbidStatus(boolean status);

        void notifyTranslateMessage(LPMessageTranslateModel translateModel);

        void notifyQuickReplyList(List<String> quickReplyList);

        /** The draft the send fragment hands back. */
        void setMessageText(String text);
    }
}

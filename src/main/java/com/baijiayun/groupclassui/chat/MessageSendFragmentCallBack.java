/*
 * The group class's callback for GroupMessageSendFragment: a typed message is sent as a plain
 * (not important) message, and the draft left in the field when the fragment closes is handed
 * back through onMessageEmpty so the chat window keeps it. The emoji and picture buttons of the
 * fragment do nothing unless the host overrides them.
 */
package com.baijiayun.groupclassui.chat;

public abstract class MessageSendFragmentCallBack implements GroupMessageSendFragment.MessageSendCallBack {

    public abstract void onSendMessage(String message, boolean isImportant);

    public abstract void onMessageEmpty(String preMessage);

    @Override
    public void onSendMessage(String message) {
        onSendMessage(message, false);
    }

    @Override
    public void onMessageEdited(String message) {
        onMessageEmpty(message);
    }

    @Override
    public void onSendEmoji() {
    }

    @Override
    public void onSendPicture() {
    }
}

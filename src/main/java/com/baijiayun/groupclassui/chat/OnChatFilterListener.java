/*
 * Lets the chat's host leave messages out of the chat list.
 */
package com.baijiayun.groupclassui.chat;

import com.baijiayun.livecore.models.imodels.IMessageModel;

public interface OnChatFilterListener {
    /** True when the message is not to be shown. */
    boolean filterMessage(IMessageModel message);
}

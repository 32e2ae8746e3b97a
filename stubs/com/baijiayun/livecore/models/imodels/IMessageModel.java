/*
 * Stand-in for the live SDK's chat message: id, sender, kind, text and time.
 */
package com.baijiayun.livecore.models.imodels;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.imodels.IUserModel;

public interface IMessageModel {
    String getId();

    IUserModel getFrom();

    LPConstants.MessageType getMessageType();

    String getContent();

    long getTimestamp();
}

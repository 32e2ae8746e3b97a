/*
 * Stand-in for the live SDK's chat message: id, sender, kind, text and time; an image's URL and
 * the message it quotes.
 */
package com.baijiayun.livecore.models.imodels;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livecore.models.LPMessageReferenceModel;

import java.util.Date;

public interface IMessageModel {
    String getId();

    IUserModel getFrom();

    LPConstants.MessageType getMessageType();

    String getContent();

    Date getTimestamp();

    // gc-chat
    /** The picture of an image message; null for other kinds. */
    String getUrl();

    /** The message this one quotes; null when it quotes none. */
    LPMessageReferenceModel getReference();
}

/*
 * Stand-in for the live SDK's chat message model; the room server makes one for each message it
 * relays. An important message is one the sender marked to stay pinned.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;

import java.util.Date;

public class LPMessageModel implements IMessageModel {
    public String id;
    public IUserModel from;
    public LPConstants.MessageType messageType = LPConstants.MessageType.Text;
    public String content;
    public long timestamp;
    public boolean isImportant;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public IUserModel getFrom() {
        return from;
    }

    @Override
    public LPConstants.MessageType getMessageType() {
        return messageType;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public Date getTimestamp() {
        return new Date(timestamp);
    }

    // gc-chat
    public String url;
    public LPMessageReferenceModel reference;
    /** The language this message was last asked to be translated into (set by the chat screen). */
    public String translateLanguage;

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public LPMessageReferenceModel getReference() {
        return reference;
    }

    /** This client's own copy, as each client reads its own message from the server. */
    public LPMessageModel copy() {
        LPMessageModel copy = new LPMessageModel();
        copy.id = id;
        copy.from = from;
        copy.messageType = messageType;
        copy.content = content;
        copy.timestamp = timestamp;
        copy.isImportant = isImportant;
        copy.url = url;
        copy.reference = reference;
        return copy;
    }
}

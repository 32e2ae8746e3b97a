/*
 * Stand-in for the live SDK's chat message model; the room server makes one for each message it
 * relays. An important message is one the sender marked to stay pinned.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;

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
    public long getTimestamp() {
        return timestamp;
    }
}

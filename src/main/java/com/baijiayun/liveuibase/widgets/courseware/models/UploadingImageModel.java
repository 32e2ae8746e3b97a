/*
 * A picture of the current user's that is still being uploaded for chat, shown as an image row
 * until the room relays the sent message. Status 0 is uploading, 1 failed.
 */
package com.baijiayun.liveuibase.widgets.courseware.models;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livecore.models.LPMessageReferenceModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;

import java.util.Date;

public class UploadingImageModel implements IMessageModel {
    public static final int STATUS_UPLOADING = 0;
    public static final int STATUS_UPLOAD_FAILED = 1;
    private final String path;
    private final IUserModel from;
    private final Date timestamp = new Date();
    private int status = STATUS_UPLOADING;

    public UploadingImageModel(String path, IUserModel from) {
        this.path = path;
        this.from = from;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String getId() {
        return "uploading:" + path;
    }

    @Override
    public IUserModel getFrom() {
        return from;
    }

    @Override
    public LPConstants.MessageType getMessageType() {
        return LPConstants.MessageType.Image;
    }

    @Override
    public String getContent() {
        return "[img:" + path + "]";
    }

    @Override
    public Date getTimestamp() {
        return timestamp;
    }

    /** The local file being uploaded. */
    @Override
    public String getUrl() {
        return path;
    }

    @Override
    public LPMessageReferenceModel getReference() {
        return null;
    }
}

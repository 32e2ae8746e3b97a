/*
 * A file of the current user's on its way into the room's courseware or homework: its path, the
 * kind of upload, and whether it is still going or failed.
 */
package com.baijiayun.liveuibase.widgets.courseware.models;

import com.baijiayun.liveuibase.base.BaseUIConstant;

import java.io.File;

public class UploadDocModel {
    public static final int STATUS_UPLOADING = 0;
    public static final int STATUS_UPLOAD_FAILED = 1;
    public final String path;
    public final BaseUIConstant.UploadType type;
    public int status = STATUS_UPLOADING;

    public UploadDocModel(String path, BaseUIConstant.UploadType type) {
        this.path = path;
        this.type = type;
    }

    public String getName() {
        return new File(path).getName();
    }
}

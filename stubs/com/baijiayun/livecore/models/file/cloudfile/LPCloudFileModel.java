/*
 * Stand-in for the live SDK's file of the teacher's cloud drive.
 */
package com.baijiayun.livecore.models.file.cloudfile;

public class LPCloudFileModel {
    private final String fileId;
    public String name;

    public LPCloudFileModel(String fileId, String name) {
        this.fileId = fileId;
        this.name = name;
    }

    public String getFileId() {
        return fileId;
    }
}

/*
 * Stand-in for the live SDK's result of a file upload: the stored file's id, name, extension and
 * where it is kept.
 */
package com.baijiayun.livecore.models;

public class LPUploadDocModel {
    public String fileId;
    public String name;
    public String ext;
    public String url;
}

/*
 * Stand-in for the live SDK's document of the room: what the server lists for a document shown
 * in the room (id, name, file extension, page count, page size in pixels).
 */
package com.baijiayun.livecore.models;

public class LPDocumentModel {
    public String id;
    public String name;
    public String ext;
    public int pageCount = 1;
    public int width = 1600;
    public int height = 900;
    /** An H5 (web) courseware, whose page count is known only once it loads. */
    public boolean isH5;

    public LPDocumentModel() {
    }

    public LPDocumentModel(String id, String name, String ext, int pageCount) {
        this.id = id;
        this.name = name;
        this.ext = ext;
        this.pageCount = pageCount;
    }

    // gc-courseware
    /** Where the file is kept (an image document is put on the board from here). */
    public String url;
}

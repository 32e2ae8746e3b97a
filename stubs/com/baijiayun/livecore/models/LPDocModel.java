/*
 * Stand-in for the live SDK's document entry of the courseware list: id, name, extension, pages
 * and page size.
 */
package com.baijiayun.livecore.models;

public class LPDocModel {
    public String docId;
    public String name;
    public String ext;
    public int pageCount;
    public float width;
    public float height;
    public boolean isH5;

    public static LPDocModel of(LPDocumentModel doc) {
        LPDocModel model = new LPDocModel();
        model.docId = doc.id;
        model.name = doc.name;
        model.ext = doc.ext;
        model.pageCount = doc.pageCount;
        model.width = doc.width;
        model.height = doc.height;
        model.isH5 = doc.isH5;
        model.url = doc.url;
        return model;
    }

    // gc-courseware
    public String url;
}

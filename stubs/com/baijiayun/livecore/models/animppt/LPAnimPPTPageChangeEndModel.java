/*
 * Stand-in for the live SDK's page-change notice of a document: the document and its new page
 * (zero-based).
 */
package com.baijiayun.livecore.models.animppt;

public class LPAnimPPTPageChangeEndModel {
    public String docId;
    public int page;

    public LPAnimPPTPageChangeEndModel(String docId, int page) {
        this.docId = docId;
        this.page = page;
    }
}

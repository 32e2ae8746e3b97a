/*
 * Stand-in for the live SDK's "all documents" notice: the room's whole document list.
 */
package com.baijiayun.livecore.models;

import java.util.List;

public class LPResRoomDocAllModel {
    public List<LPDocumentModel> docList;

    public LPResRoomDocAllModel(List<LPDocumentModel> docList) {
        this.docList = docList;
    }
}

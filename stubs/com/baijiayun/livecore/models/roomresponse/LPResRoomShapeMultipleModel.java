/* Stand-in for the live SDK's several-shapes message: shapes changed on a document's layer. */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPShapeModel;

import java.util.List;

public class LPResRoomShapeMultipleModel {
    public String docId;
    public int page;
    public String layer;
    public List<LPShapeModel> shapeList;
}

/* Stand-in for the live SDK's one-shape message: the shape on a document's page and layer. */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPShapeModel;

public class LPResRoomShapeSingleModel {
    public String docId;
    public int page;
    public String layer;
    public LPShapeModel shape;
}

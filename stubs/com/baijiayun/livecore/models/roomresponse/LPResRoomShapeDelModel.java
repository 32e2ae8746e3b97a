/*
 * Stand-in for the live SDK's shape-erase message: the shape ids (comma separated; empty erases
 * every shape) on a document's page and layer ("all": every layer).
 */
package com.baijiayun.livecore.models.roomresponse;

public class LPResRoomShapeDelModel {
    public String docId;
    public int page;
    public String layer;
    public String shapeId;
}

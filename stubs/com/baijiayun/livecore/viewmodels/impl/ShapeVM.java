/*
 * Stand-in for the live SDK's shape view model of one board: drawing requests go to the room
 * server, and the shapes the server sends back for a layer reach the board's dispatcher.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiayun.livecore.ppt.whiteboard.ShapeDispatcher;
import com.baijiayun.livecore.server.RoomServer;

import java.util.Collections;

import io.reactivex.disposables.Disposable;

public class ShapeVM {
    private final LiveRoom room;
    private Disposable disposable;

    public ShapeVM(LiveRoom room, ShapeDispatcher dispatcher) {
        this.room = room;
        disposable = room.getServer().<LPResRoomShapeMultipleModel>on(RoomServer.SHAPES, userId()).subscribe(model -> {
            if (dispatcher.isDestroyed()) {
                disposable.dispose();
            } else {
                dispatcher.onShapes(model.docId, model.layer, model.shapeList);
            }
        });
    }

    private String userId() {
        return room.getCurrentUser().getUserId();
    }

    /** Asks for all shapes of a page's layer; the last argument (a small-blackboard board) is true for every call here. */
    public void requestPageAllShape(String docId, int page, String layer, boolean isSbb) {
        room.getServer().requestShapes(userId(), docId, layer);
    }

    public void requestShapeAdd(LPResRoomShapeSingleModel model, boolean hasAppend, boolean isSbb) {
        room.getServer().addShapes(userId(), model.docId, model.layer, Collections.singletonList(model.shape));
    }

    public void requestShapeAppend(LPResRoomShapeSingleModel model, boolean isSbb) {
        room.getServer().appendShape(userId(), model.docId, model.layer, model.shape);
    }

    public void requestShapeUpdate(LPResRoomShapeMultipleModel model, boolean isSbb) {
        room.getServer().addShapes(userId(), model.docId, model.layer, model.shapeList);
    }

    public void requestShapeLaserUpdate(LPResRoomShapeSingleModel model, boolean isSbb) {
        room.getServer().moveLaser(userId(), model);
    }

    public void eraseShape(LPResRoomShapeDelModel model, boolean isSbb) {
        room.getServer().eraseShapes(userId(), model);
    }

    /** Erases every shape of the model's layer ("all": of each layer). */
    public void eraseAllShape(LPResRoomShapeDelModel model, boolean isSbb) {
        model.shapeId = "";
        room.getServer().eraseShapes(userId(), model);
    }
}

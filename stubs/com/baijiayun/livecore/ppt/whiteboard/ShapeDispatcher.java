/*
 * Stand-in for the live SDK's shape dispatcher: it holds the whiteboard views of one board, hands
 * paint settings and touch to all of them, erases the selected shapes of a view, and puts the
 * room's shapes onto the view whose identity ("<layer>_<docId>") they belong to.
 */
package com.baijiayun.livecore.ppt.whiteboard;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.ppt.whiteboard.shape.TextShape;

import java.util.ArrayList;
import java.util.List;

public class ShapeDispatcher {
    private final List<WhiteboardView> whiteboards = new ArrayList<>();
    private boolean inSbbMode, showPaintOwnerEnable, destroyed;
    private int width, height;

    public void setIsInSbbMode(boolean inSbbMode) {
        this.inSbbMode = inSbbMode;
    }

    public void setShowPaintOwnerEnable(boolean enable) {
        showPaintOwnerEnable = enable;
    }

    public void addWhiteboard(WhiteboardView view) {
        if (!whiteboards.contains(view)) whiteboards.add(view);
    }

    public void removeWhiteboard(WhiteboardView view) {
        whiteboards.remove(view);
    }

    public void setWhiteboardWidthAndHeight(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setTouchAble(boolean touchAble) {
        for (WhiteboardView view : whiteboards) view.setTouchAble(touchAble);
    }

    public void setPaintColor(int color) {
        for (WhiteboardView view : whiteboards) view.setShapeColor(color);
    }

    public void setShapeStrokeWidth(float width) {
        for (WhiteboardView view : whiteboards) view.setShapeStrokeWidth(width);
    }

    public void setCustomShapeStrokeWidth(float width) {
        for (WhiteboardView view : whiteboards) view.setCustomShapeStrokeWidth(width);
    }

    public void setPaintTextSize(int textSize) {
        for (WhiteboardView view : whiteboards) view.setPaintTextSize(textSize);
    }

    public void setCustomShapeType(LPConstants.ShapeType type) {
        for (WhiteboardView view : whiteboards) view.setCustomShapeType(type);
    }

    public void setPPTEditMode(LPConstants.PPTEditMode mode) {
        for (WhiteboardView view : whiteboards) view.setPPTEditMode(mode);
    }

    /** The text being edited is confirmed: the shown view draws it as a text shape. */
    public void sendDrawTextConfirmed(String oldText, String newText) {
        for (WhiteboardView view : whiteboards) {
            if (view.getParent() != null) view.drawShape(new TextShape(newText));
        }
    }

    public void invalidateCurrentPage() {
        for (WhiteboardView view : whiteboards) view.invalidate();
    }

    /** Erases the selected shapes of the view with this identity; their ids, comma separated ("" for none). */
    public String eraseShapes(String identity, int page) {
        return eraseFilterShapes(identity, page);
    }

    /** As eraseShapes, keeping the shapes drawn by the given roles. */
    public String eraseFilterShapes(String identity, int page, LPConstants.LPUserType... keep) {
        WhiteboardView view = find(identity);
        return view == null ? "" : view.eraseSelected(keep);
    }

    /** The room's shapes of one layer of a document reach the view showing it. */
    public void onShapes(String docId, String layer, List<LPShapeModel> shapes) {
        WhiteboardView view = find(layer + "_" + docId);
        if (view != null) view.setShapes(shapes);
    }

    private WhiteboardView find(String identity) {
        for (WhiteboardView view : whiteboards) {
            if (identity.equals(view.getIdentity())) return view;
        }
        return null;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void onDestroy() {
        destroyed = true;
        whiteboards.clear();
    }
}

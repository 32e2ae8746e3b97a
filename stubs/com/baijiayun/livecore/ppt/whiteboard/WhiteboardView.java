/*
 * Stand-in for the live SDK's whiteboard view (a renderer: a plain view that draws nothing). It
 * keeps its identity (layer key), the shapes of its page as the room has them, the paint settings
 * and whether touch is on. The user's drawing is made with drawShape, which sends the shape as the
 * real view does when a stroke ends, and selectShapes.
 */
package com.baijiayun.livecore.ppt.whiteboard;

import android.content.Context;
import android.view.View;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.models.LPWhiteboardViewInfo;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;

import java.util.ArrayList;
import java.util.List;

public class WhiteboardView extends View {
    /** Where the view sends the user's drawing. */
    public interface LPShapeSendListener {
        void sendShape(Shape shape, LPWhiteboardViewInfo info);

        boolean eraseShape(Shape shape, String layerKey, int page);

        void shapeUpdate(List<Shape> shapeList, LPWhiteboardViewInfo info);

        void laserShapeUpdate(Shape shape, LPWhiteboardViewInfo info);

        void sendShapeAppend(Shape shape, LPWhiteboardViewInfo info, int index);
    }

    private String identity;
    private LPShapeSendListener shapeSendListener;
    private OnDoubleTapListener2 onDoubleTapListener;
    private final List<LPShapeModel> shapes = new ArrayList<>();
    private final List<String> selected = new ArrayList<>();
    private OnShapeSelectedListener onShapeSelectedListener;
    private boolean touchAble = true;
    private boolean enableEraseTeacherPaint;
    private int shapeColor;
    private float shapeStrokeWidth, customShapeStrokeWidth;
    private int paintTextSize;
    private LPConstants.ShapeType customShapeType;
    private LPConstants.PPTEditMode pptEditMode;
    private LPConstants.LPUserType userRole;

    public WhiteboardView(Context context) {
        super(context);
    }

    public void setIdentity(String identity, int offsetX, int offsetY) {
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }

    public void setShapeSendListener(LPShapeSendListener listener) {
        shapeSendListener = listener;
    }

    public void setOnDoubleTapListener(OnDoubleTapListener2 listener) {
        onDoubleTapListener = listener;
    }

    public void setTouchAble(boolean touchAble) {
        this.touchAble = touchAble;
    }

    public boolean isTouchAble() {
        return touchAble;
    }

    public void setShapeColor(int color) {
        shapeColor = color;
    }

    public void setShapeStrokeWidth(float width) {
        shapeStrokeWidth = width;
    }

    public void setCustomShapeStrokeWidth(float width) {
        customShapeStrokeWidth = width;
    }

    public void setPaintTextSize(int textSize) {
        paintTextSize = textSize;
    }

    public void setCustomShapeType(LPConstants.ShapeType type) {
        customShapeType = type;
    }

    public void setPPTEditMode(LPConstants.PPTEditMode mode) {
        pptEditMode = mode;
    }

    public void setUserRole(LPConstants.LPUserType role) {
        userRole = role;
    }

    public void setEnableEraseTeacherPaint(boolean enable) {
        enableEraseTeacherPaint = enable;
    }

    /** The shapes of this page as the room has them, replaced on each update. */
    public void setShapes(List<LPShapeModel> list) {
        shapes.clear();
        shapes.addAll(list);
        invalidate();
    }

    public List<LPShapeModel> getShapes() {
        return new ArrayList<>(shapes);
    }

    /** The user finishes a shape: with touch on, it takes the paint colour and is sent; false when touch is off. */
    public boolean drawShape(Shape shape) {
        if (!touchAble || shapeSendListener == null) return false;
        shape.getPaint().setColor(shapeColor);
        shape.getPaint().setStrokeWidth(shapeStrokeWidth);
        if (shape.id == null) shape.id = Long.toString(System.nanoTime(), 36);
        LPWhiteboardViewInfo info = new LPWhiteboardViewInfo();
        info.viewWidth = getWidth();
        info.viewHeight = getHeight();
        shapeSendListener.sendShape(shape, info);
        return true;
    }

    /** The user selects shapes of this page by id (none: clears the selection); the listener hears whether any is selected. */
    public void selectShapes(List<String> ids) {
        selected.clear();
        for (LPShapeModel shape : shapes) if (ids.contains(shape.id)) selected.add(shape.id);
        if (onShapeSelectedListener != null) onShapeSelectedListener.onShapeSelected(!selected.isEmpty());
    }

    public void setOnShapeSelectedListener(OnShapeSelectedListener listener) {
        onShapeSelectedListener = listener;
    }

    public interface OnShapeSelectedListener {
        void onShapeSelected(boolean selected);
    }

    /** The ids (comma separated) of the selected shapes the user may erase, leaving out the shapes of the given roles; the selection is cleared. */
    public String eraseSelected(LPConstants.LPUserType... keep) {
        StringBuilder ids = new StringBuilder();
        for (LPShapeModel shape : shapes) {
            if (!selected.contains(shape.id)) continue;
            boolean kept = false;
            for (LPConstants.LPUserType type : keep) kept |= type == shape.userType;
            if (!kept) ids.append(ids.length() == 0 ? "" : ",").append(shape.id);
        }
        selectShapes(new ArrayList<>());
        return ids.toString();
    }
}

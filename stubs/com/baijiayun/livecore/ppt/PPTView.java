/*
 * Stand-in for the live SDK's PPTView, a renderer of the room's documents and whiteboard: a plain
 * view that names the document and its page and keeps what the real view keeps (document, page,
 * remarks, paint settings, edit mode, touch and page rights, the shapes of the page). Page turns
 * go to the room's document server and come back as page changes, as the server echoes them;
 * a preview document turns its pages locally. An image shape of the page shows as a plain box;
 * a tap on it selects it, a tap on the board clears the selection and marks where typed text goes.
 */
package com.baijiayun.livecore.ppt;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPMotionEvent;
import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;
import com.baijiayun.livecore.ppt.listener.SimplePPTStatusListener;
import com.baijiayun.livecore.ppt.whiteboard.LaserShapeLayer;
import com.baijiayun.livecore.ppt.whiteboard.OnDoubleTapListener2;
import com.baijiayun.livecore.ppt.whiteboard.shape.BitmapShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.ppt.whiteboard.shape.TextShape;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class PPTView extends FrameLayout {
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    public interface OnShapeSelectedListener {
        void onShapeSelected(boolean selected);
    }

    private final TextView label;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private LiveRoom room;
    private String docId = "0";
    private boolean previewDoc;
    private int page;
    private boolean remarksEnable, animPPTEnable = true, animPPTAuth, flingEnable = true, touchAble = true, showPaintOwner, pageViewHidden;
    private float customShapeStrokeWidth, shapeStrokeWidth;
    private int paintColor, paintTextSize;
    private LPConstants.ShapeType shapeType = LPConstants.ShapeType.Doodle;
    private LPConstants.PPTEditMode editMode = LPConstants.PPTEditMode.Normal;
    private LPConstants.H5PlayMode h5PlayMode;
    private LPMotionEvent lastMotionEvent;
    private SimplePPTStatusListener statusListener = new SimplePPTStatusListener();
    private OnViewTapListener onViewTapListener;
    private OnDoubleTapListener2 onDoubleTapListener;
    private OnShapeSelectedListener onShapeSelectedListener;

    public PPTView(Context context) {
        super(context);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(0xFF333333);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            textSpot = true;
            select(null);
            if (onViewTapListener != null) onViewTapListener.onViewTap(this, 0, 0);
        });
    }

    public void addLifecycle(Lifecycle lifecycle) {
        lifecycle.addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) disposables.clear();
        });
    }

    public void attachLiveRoom(LiveRoom liveRoom) {
        this.room = liveRoom;
        page = previewDoc ? 0 : liveRoom.getServer().docs().getPage(docId);
        if (isAttachedToWindow()) onRoomReady();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (room != null) onRoomReady();
    }

    @Override
    protected void onDetachedFromWindow() {
        disposables.clear();
        super.onDetachedFromWindow();
    }

    private void onRoomReady() {
        disposables.clear();
        disposables.add(room.getServer().docs().pageChanges
                .filter(model -> !previewDoc && model.docId.equals(docId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> showPage(model.page)));
        statusListener.onPPTViewAttached();
        LPDocumentModel doc = getDocument();
        if (doc != null && doc.isH5) statusListener.onH5PageCountChange(docId, doc.pageCount);
        showPage(page);
    }

    private void showPage(int page) {
        this.page = page;
        LPDocumentModel doc = getDocument();
        label.setText(doc == null ? "" : doc.name + (pageViewHidden ? "" : " " + (page + 1) + "/" + doc.pageCount));
        statusListener.onPageChange(new LPAnimPPTPageChangeEndModel(docId, page), docId);
        showShapes();
    }

    private LPDocumentModel getDocument() {
        return room == null ? null : room.getServer().docs().getDocument(docId);
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setPreviewDoc(boolean previewDoc) {
        this.previewDoc = previewDoc;
    }

    public int getTotalPageNumber() {
        LPDocumentModel doc = getDocument();
        return doc == null ? 0 : doc.pageCount;
    }

    public boolean getPPTAuth() {
        return previewDoc || (room != null && room.getServer().docs().mayTurnPages(room.getCurrentUser().getUserId()));
    }

    public void gotoNextPage() {
        gotoPage(page + 1);
    }

    public void gotoPrevPage() {
        gotoPage(page - 1);
    }

    private void gotoPage(int target) {
        if (room == null || target < 0 || target >= getTotalPageNumber()) return;
        if (previewDoc) showPage(target);
        else room.getServer().docs().changePage(room.getCurrentUser().getUserId(), docId, target);
    }

    public boolean isH5PPT(String docId) {
        LPDocumentModel doc = room == null ? null : room.getServer().docs().getDocument(docId);
        return doc != null && doc.isH5;
    }

    /** Puts the typed text on the page as a text shape, where the board was tapped for it. */
    public void sendDrawTextConfirmed(String text, String from) {
        if (room != null && textSpot && text != null && !text.isEmpty()) {
            textSpot = false;
            room.getServer().docs().addShape(room.getCurrentUser().getUserId(), docId, page, new TextShape(text));
        }
    }

    public void getPPTPagePositionInfo(LaserShapeLayer.PositionInfo positionInfo) {
        positionInfo.offsetWidth = 0;
        positionInfo.offsetHeight = 0;
        positionInfo.width = getWidth();
        positionInfo.height = getHeight();
    }

    public void onZXYBMotionEvent(LPMotionEvent event) {
        lastMotionEvent = event;
    }

    public void setPPTStatusListener(SimplePPTStatusListener listener) {
        this.statusListener = listener == null ? new SimplePPTStatusListener() : listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.onViewTapListener = listener;
    }

    public void setOnDoubleTapListener(OnDoubleTapListener2 listener) {
        this.onDoubleTapListener = listener;
    }

    public void setOnShapeSelectedListener(OnShapeSelectedListener listener) {
        this.onShapeSelectedListener = listener;
    }

    public void setPPTBackground(Drawable drawable) {
        setBackground(drawable);
    }

    public void hidePageView() {
        pageViewHidden = true;
    }

    public void setShowPaintOwnerEnable(boolean enable) {
        showPaintOwner = enable;
    }

    public void setRemarksEnable(boolean enable) {
        remarksEnable = enable;
    }

    public boolean isRemarksEnable() {
        return remarksEnable;
    }

    public void setAnimPPTEnable(boolean enable) {
        animPPTEnable = enable;
    }

    public void reloadAnimPPT() {
        statusListener.onAnimPPTLoadFinish();
    }

    public void setAnimPPTAuth(boolean auth) {
        animPPTAuth = auth;
    }

    public void setFlingEnable(boolean enable) {
        flingEnable = enable;
    }

    public void changeTouchAble(boolean touchAble) {
        this.touchAble = touchAble;
    }

    public void setH5PlayMode(LPConstants.H5PlayMode mode) {
        h5PlayMode = mode;
    }

    public void setCustomShapeStrokeWidth(float width) {
        customShapeStrokeWidth = width;
    }

    public void setShapeStrokeWidth(float width) {
        shapeStrokeWidth = width;
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    public void setPaintTextSize(int size) {
        paintTextSize = size;
    }

    public void setShapeType(LPConstants.ShapeType type) {
        shapeType = type;
    }

    public void setPPTEditMode(LPConstants.PPTEditMode mode) {
        editMode = mode;
    }

    // gc-toolbar
    public LPConstants.ShapeType getShapeType() {
        return shapeType;
    }

    public LPConstants.PPTEditMode getPPTEditMode() {
        return editMode;
    }

    public int getPaintColor() {
        return paintColor;
    }

    public float getShapeStrokeWidth() {
        return shapeStrokeWidth;
    }

    public float getCustomShapeStrokeWidth() {
        return customShapeStrokeWidth;
    }

    // gc-courseware
    private Shape selectedShape;
    private boolean textSpot;

    /** Puts an image on this page as a bitmap shape. */
    public void addBitmapShape(String url) {
        if (room == null) return;
        BitmapShape shape = new BitmapShape();
        shape.id = Long.toString(System.nanoTime(), 36);
        shape.url = url;
        room.getServer().docs().addShape(room.getCurrentUser().getUserId(), docId, page, shape);
        showShapes();
    }

    public Shape getSelectedShape() {
        return selectedShape;
    }

    /** The selected image's scale, as the bitmap settings' slider gives it. */
    public void setBitmapShapeScale(int scale) {
        if (selectedShape instanceof BitmapShape) ((BitmapShape) selectedShape).scale = scale;
    }

    /** Moves the selected image in the page's order: 0 up one, 1 down one, 2 to the top, 3 to the bottom. */
    public void switchBitmapShapeLayer(int code) {
        if (!(selectedShape instanceof BitmapShape)) return;
        List<Shape> shapes = room.getServer().docs().getShapes(docId, page);
        int index = shapes.indexOf(selectedShape);
        int[] targets = {index + 1, index - 1, shapes.size() - 1, 0};
        if (code < 0 || code >= targets.length) return;
        room.getServer().docs().moveShape(room.getCurrentUser().getUserId(), docId, page, selectedShape, targets[code]);
        showShapes();
    }

    /** Erases the selected image from the page. */
    public void eraseSelectedShape() {
        if (!(selectedShape instanceof BitmapShape)) return;
        room.getServer().docs().removeShape(room.getCurrentUser().getUserId(), docId, page, selectedShape);
        select(null);
        showShapes();
    }

    private void select(Shape shape) {
        if (shape == selectedShape) return;
        selectedShape = shape;
        if (onShapeSelectedListener != null) onShapeSelectedListener.onShapeSelected(shape != null);
    }

    /** The page's images as plain boxes, in the page's order, each tagged with its shape. */
    private void showShapes() {
        for (int i = getChildCount() - 1; i >= 0; i--) if (getChildAt(i).getTag() instanceof Shape) removeViewAt(i);
        if (room == null) return;
        for (Shape shape : room.getServer().docs().getShapes(docId, page)) {
            if (!(shape instanceof BitmapShape)) continue;
            View box = new View(getContext());
            box.setTag(shape);
            box.setBackgroundColor(0x80607D8B);
            box.setOnClickListener(v -> select(shape));
            addView(box, new LayoutParams(getWidth() / 4, getHeight() / 4, Gravity.CENTER));
        }
    }
}

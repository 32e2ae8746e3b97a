package com.baijiayun.groupclassui.window.blackboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.baijiayun.groupclassui.container.ShapePaint;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.window.InteractiveBaseWindow;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.ppt.PPTView;
import com.baijiayun.livecore.ppt.whiteboard.shape.BitmapShape;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * The blackboard: the room's whiteboard (document "0") drawn as one tall board of several screen
 * pages that scrolls under the class screen. The shared paint settings reach it through the
 * ShapePaint given to it; taps on it and shape selections go out as router events. An image the
 * teacher plays from the courseware panel goes onto it as a bitmap shape, which the bitmap
 * settings then scale, move in the page's order or erase.
 */
public class BlackImageWindow extends InteractiveBaseWindow implements ShapePaint.IShapePaintListener {
    private static final String WHITEBOARD_DOC_ID = "0";
    private ScrollView scrollView;
    private PPTView whiteboardView;
    private ShapePaint shapePaint;

    public BlackImageWindow(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(Context context) {
        scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        // The window leaves its touches to the ScrollView, so a drag scrolls the board.
        setAllowTouch(false);
        whiteboardView = new PPTView(context);
        whiteboardView.setDocId(WHITEBOARD_DOC_ID);
        scrollView.addView(whiteboardView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return scrollView;
    }

    /** Binds the board to the room and sends its taps and shape selections to the router. */
    public void initListener() {
        if (iRouter == null) return;
        whiteboardView.attachLiveRoom(iRouter.getLiveRoom());
        whiteboardView.setOnViewTapListener((v, x, y) -> iRouter.getSubjectByKey(EventKey.BgSingleTapConfirmed).onNext(true));
        whiteboardView.setOnShapeSelectedListener(selected -> {
            iRouter.getSubjectByKey(EventKey.Action2ShapeSelected).onNext(selected);
            if (whiteboardView.getSelectedShape() instanceof BitmapShape) iRouter.getSubjectByKey(EventKey.BitmapShapeSelected).onNext(whiteboardView.getSelectedShape());
        });
        compositeDisposable.add(events(EventKey.GraphBitmapEnable).ofType(LPUploadDocModel.class).subscribe(doc -> whiteboardView.addBitmapShape(doc.url)));
        compositeDisposable.add(events(EventKey.BitmapShapeScale).ofType(Integer.class).subscribe(whiteboardView::setBitmapShapeScale));
        compositeDisposable.add(events(EventKey.BitmapShapeLayerSwitch).ofType(Integer.class).subscribe(whiteboardView::switchBitmapShapeLayer));
        compositeDisposable.add(events(EventKey.BitmapShapeErase).subscribe(erase -> whiteboardView.eraseSelectedShape()));
        // the reminder layer's page counter shows where the board is scrolled to (0 first page, 1 last)
        scrollView.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
            int range = whiteboardView.getHeight() - scrollView.getHeight();
            if (range > 0) iRouter.getSubjectByKey(EventKey.ReminderBlackboardPage).onNext((float) y / range);
        });
    }

    /** The router's events from now on (its subjects hold the last one, which is not acted on again). */
    private Observable<Object> events(EventKey key) {
        BehaviorSubject<Object> subject = iRouter.getSubjectByKey(key);
        return subject.skip(subject.hasValue() ? 1 : 0);
    }

    /** The board's full height in pixels (the layer's height times the blackboard pages). */
    public void initWhiteBoardHeight(int height) {
        if (height <= 0) return;
        ViewGroup.LayoutParams lp = whiteboardView.getLayoutParams();
        lp.height = height;
        whiteboardView.setLayoutParams(lp);
        // A ScrollView measures its child's height unbounded, past the layout params: the minimum holds it.
        whiteboardView.setMinimumHeight(height);
    }

    public void scrollTo(float ratio) {
        int range = Math.max(0, whiteboardView.getLayoutParams().height - scrollView.getHeight());
        scrollView.scrollTo(0, (int) (range * Math.max(0f, Math.min(1f, ratio))));
    }

    public void setShapePaint(ShapePaint shapePaint) {
        if (this.shapePaint != null) this.shapePaint.unregisterShapePaintListener(this);
        this.shapePaint = shapePaint;
        shapePaint.registerShapePaintListener(this);
        whiteboardView.setCustomShapeStrokeWidth(shapePaint.getCustomStrokeWidth());
        whiteboardView.setShapeStrokeWidth(shapePaint.getDoodleStrokeWidth());
        whiteboardView.setPaintColor(shapePaint.getShapeColor());
        whiteboardView.setPaintTextSize(shapePaint.getTextSize());
        whiteboardView.setShapeType(shapePaint.getShapeType());
        whiteboardView.setPPTEditMode(shapePaint.getPPtEditMode());
    }

    @Override
    public void onShapeCustomStrokeWidthChange(float strokeWidth) {
        whiteboardView.setCustomShapeStrokeWidth(strokeWidth);
    }

    @Override
    public void onShapeDoodleStrokeWidthChange(float strokeWidth) {
        whiteboardView.setShapeStrokeWidth(strokeWidth);
    }

    @Override
    public void onShapeColorChange(int shapeColor) {
        whiteboardView.setPaintColor(shapeColor);
    }

    @Override
    public void onShapeTypeChange(LPConstants.ShapeType shapeType) {
        whiteboardView.setShapeType(shapeType);
    }

    @Override
    public void onShapeEditModeChange(LPConstants.PPTEditMode editMode) {
        whiteboardView.setPPTEditMode(editMode);
    }

    @Override
    public void onShapeTextSizeChange(int textSize) {
        whiteboardView.setPaintTextSize(textSize);
    }

    @Override
    public void onSendDrawTextConfirmed(String text, String from) {
        whiteboardView.sendDrawTextConfirmed(text, from);
    }

    @Override
    public void onDestroy() {
        if (shapePaint != null) shapePaint.unregisterShapePaintListener(this);
        super.onDestroy();
    }
}

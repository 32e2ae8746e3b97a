/*
 * Holds the toolbar's drawing settings and passes each change on. The settings are two stroke
 * widths, a colour, a shape type, an edit mode and a text size. Each setter stores its value and
 * then calls the matching callback on every registered listener, in registration order, on the
 * caller's thread. Getters return the last stored value, and registering a listener does not
 * replay the current settings to it. The static `of` keeps a single instance per router under
 * EventKey.ShapePaint, creating it on first use. When it creates one, it also subscribes that
 * instance to DrawTextSend, so finished text-box input reaches the listeners through
 * sendDrawTextConfirmed.
 */
package com.baijiayun.groupclassui.container;

import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.livebase.context.LPConstants;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.subjects.BehaviorSubject;

/**
 * The drawing settings of the toolbar, shared by every whiteboard window: each change is told to
 * the registered windows, and a window reads the current settings when it is made.
 */
public class ShapePaint {

    public interface IShapePaintListener {
        void onShapeCustomStrokeWidthChange(float strokeWidth);

        void onShapeDoodleStrokeWidthChange(float strokeWidth);

        void onShapeColorChange(int shapeColor);

        void onShapeTypeChange(LPConstants.ShapeType shapeType);

        void onShapeEditModeChange(LPConstants.PPTEditMode pptEditMode);

        void onShapeTextSizeChange(int textSize);

        void onSendDrawTextConfirmed(String text, String from);
    }

    /**
     * The copy-on-write list lets a listener unregister itself or another listener inside a
     * callback without breaking the loop that is notifying it.
     */
    private final List<IShapePaintListener> listeners = new CopyOnWriteArrayList<>();
    private float customStrokeWidth = 4;
    private float doodleStrokeWidth = 2;
    private int shapeColor = 0xFFFF5B5B;
    private LPConstants.ShapeType shapeType = LPConstants.ShapeType.Doodle;
    private LPConstants.PPTEditMode pptEditMode = LPConstants.PPTEditMode.Normal;
    private int textSize = 14;

    public void registerShapePaintListener(IShapePaintListener listener) {
        // Duplicates, judged by equals, are skipped, so a window registered twice still gets each
        // change only once.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unregisterShapePaintListener(IShapePaintListener listener) {
        listeners.remove(listener);
    }

    public float getCustomStrokeWidth() {
        return customStrokeWidth;
    }

    public void setCustomStrokeWidth(float customStrokeWidth) {
        this.customStrokeWidth = customStrokeWidth;
        // Listeners are notified even when the new value equals the old one; no comparison is
        // made.
        for (IShapePaintListener l : listeners) l.onShapeCustomStrokeWidthChange(customStrokeWidth);
    }

    public float getDoodleStrokeWidth() {
        return doodleStrokeWidth;
    }

    public void setDoodleStrokeWidth(float doodleStrokeWidth) {
        this.doodleStrokeWidth = doodleStrokeWidth;
        for (IShapePaintListener l : listeners) l.onShapeDoodleStrokeWidthChange(doodleStrokeWidth);
    }

    public int getShapeColor() {
        return shapeColor;
    }

    public void setShapeColor(int shapeColor) {
        this.shapeColor = shapeColor;
        for (IShapePaintListener l : listeners) l.onShapeColorChange(shapeColor);
    }

    public LPConstants.ShapeType getShapeType() {
        return shapeType;
    }

    public void setShapeType(LPConstants.ShapeType shapeType) {
        this.shapeType = shapeType;
        for (IShapePaintListener l : listeners) l.onShapeTypeChange(shapeType);
    }

    public LPConstants.PPTEditMode getPPtEditMode() {
        return pptEditMode;
    }

    public void setPPtEditMode(LPConstants.PPTEditMode pptEditMode) {
        this.pptEditMode = pptEditMode;
        for (IShapePaintListener l : listeners) l.onShapeEditModeChange(pptEditMode);
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        for (IShapePaintListener l : listeners) l.onShapeTextSizeChange(textSize);
    }

    /** Hands a confirmed text from the text tool to the windows. */
    public void sendDrawTextConfirmed(String text, String from) {
        // Nothing is stored here; only the listeners registered at the moment of the call receive
        // the text.
        for (IShapePaintListener l : listeners) l.onSendDrawTextConfirmed(text, from);
    }

    // gc-toolbar
    /**
     * The room's shared paint, kept in the router: made by whichever part asks first. The text
     * box's final text (DrawTextSend with end "true") is handed to the windows from it.
     */
    public static ShapePaint of(IRouter router) {
        ShapePaint paint = router.getValueByKey(EventKey.ShapePaint, ShapePaint.class);
        if (paint == null) {
            // `made` is a second reference because `paint` is assigned twice and so cannot be
            // captured by the lambda below.
            ShapePaint made = paint = new ShapePaint();
            // The instance is stored before subscribing, so any later `of` call on this router
            // returns it instead of building another.
            router.setObjectByKey(EventKey.ShapePaint, paint);
            BehaviorSubject<Object> text = router.getSubjectByKey(EventKey.DrawTextSend);
            // If the BehaviorSubject already holds an event, skip(1) drops that replayed event so
            // old text is not sent again. Only Map events whose "end" is the string "true" and
            // whose "afterText" is non-null get through. For example, {end:"true", afterText:"hi",
            // beforeText:"ab"} becomes sendDrawTextConfirmed("hi", "ab"). The subscription lasts
            // until the subject completes.
            text.skip(text.hasValue() ? 1 : 0).ofType(Map.class)
                    .filter(map -> "true".equals(map.get("end")) && map.get("afterText") != null)
                    .subscribe(map -> made.sendDrawTextConfirmed((String) map.get("afterText"), (String) map.get("beforeText")));
        }
        return paint;
    }
}

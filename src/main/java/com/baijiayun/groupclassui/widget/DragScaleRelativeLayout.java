/*
 * Handles one gesture at a time, tracked in mode. start records the down point and whether it
 * landed on the visible scale handle. Once the finger passes the touch slop, beginIfDragged picks
 * MOVE or SCALE and saves the starting margins and size. handleTouch then writes each offset into
 * the layout params and reports the end through the Callback. handleTouch is public because the
 * owning window feeds it the touches that reach the frame itself.
 */
package com.baijiayun.groupclassui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * The frame of a titled window: a drag that starts anywhere on it moves the window inside its
 * parent (through the window's margins), a drag that starts on the scale handle resizes it. Taps
 * still reach the children. setCanScaleOrDrag(false) turns both off; with setForceNotConsume the
 * frame lets touches on its background through to what lies underneath.
 */
public class DragScaleRelativeLayout extends RelativeLayout {

    /**
     * canDrag gates both moving and resizing; canScale only decides whether a drag from the handle
     * resizes.
     */
    public interface Callback {
        /** Whether the window may be moved or resized now. */
        boolean canDrag();

        boolean canScale();

        /** The size to take for a resize to (width, height). */
        int[] adjustSize(int width, int height);

        void onMoved(int x, int y);

        void onScaled(int width, int height);
    }

    /**
     * mode stays NONE until the slop is passed, then holds MOVE or SCALE until up or cancel.
     */
    private static final int NONE = 0, MOVE = 1, SCALE = 2;
    private final int touchSlop;
    private boolean canScaleOrDrag = true;
    private boolean forceNotConsume;
    private View scaleHandle;
    private Callback callback;
    private int mode = NONE;
    private boolean downOnHandle;
    private float downX, downY;
    /**
     * Every move is computed from these values plus the total offset from the down point, so
     * rounding errors do not add up across events.
     */
    private int startLeft, startTop, startWidth, startHeight;

    public DragScaleRelativeLayout(Context context) {
        this(context, null);
    }

    public DragScaleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setScaleHandle(View scaleHandle) {
        this.scaleHandle = scaleHandle;
    }

    public void setCanScaleOrDrag(boolean canScaleOrDrag) {
        this.canScaleOrDrag = canScaleOrDrag;
    }

    public void setForceNotConsume(boolean forceNotConsume) {
        this.forceNotConsume = forceNotConsume;
    }

    public boolean isForceNotConsume() {
        return forceNotConsume;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A down is recorded but never intercepted, so children still get taps. Returning true on
        // a later move takes the rest of the gesture away from them.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            start(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mode == NONE) {
            return beginIfDragged(ev);
        }
        return false;
    }

    /** Handles a touch that reached the frame itself; true while it belongs to a move or resize. */
    public boolean handleTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                start(ev);
                return canDrag();
            case MotionEvent.ACTION_MOVE:
                // A touch that reached the frame directly starts dragging here once it passes the
                // slop; below the slop, the frame claims the event only while dragging is allowed.
                if (mode == NONE && !beginIfDragged(ev)) return canDrag();
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
                ViewGroup parent = (ViewGroup) getParent();
                int dx = (int) (ev.getRawX() - downX), dy = (int) (ev.getRawY() - downY);
                if (mode == MOVE) {
                    // clamp keeps the window inside the parent: with parent width 1000 and window
                    // width 300, a margin of 800 becomes 700 and -20 becomes 0.
                    lp.leftMargin = clamp(startLeft + dx, parent.getWidth() - getWidth());
                    lp.topMargin = clamp(startTop + dy, parent.getHeight() - getHeight());
                } else {
                    // The requested size is cut at the parent's right and bottom edges before the
                    // callback adjusts it.
                    int[] size = callback.adjustSize(Math.min(startWidth + dx, parent.getWidth() - lp.leftMargin),
                            Math.min(startHeight + dy, parent.getHeight() - lp.topMargin));
                    lp.width = size[0];
                    lp.height = size[1];
                }
                setLayoutParams(lp);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ended keeps the kind of gesture that finished while mode is reset for the next
                // one. A tap (NONE) reports nothing and returns false.
                int ended = mode;
                mode = NONE;
                if (ended == MOVE) {
                    callback.onMoved(((MarginLayoutParams) getLayoutParams()).leftMargin, ((MarginLayoutParams) getLayoutParams()).topMargin);
                } else if (ended == SCALE) {
                    callback.onScaled(getLayoutParams().width, getLayoutParams().height);
                }
                return ended != NONE;
            default:
                return false;
        }
    }

    private void start(MotionEvent ev) {
        mode = NONE;
        downX = ev.getRawX();
        downY = ev.getRawY();
        Rect handle = new Rect();
        // Both the handle's bounds and the raw down point are in screen coordinates. Without a
        // visible handle, every drag moves the window.
        downOnHandle = scaleHandle != null && scaleHandle.getVisibility() == VISIBLE
                && scaleHandle.getGlobalVisibleRect(handle) && handle.contains((int) downX, (int) downY);
    }

    private boolean beginIfDragged(MotionEvent ev) {
        // hypot measures distance in any direction, so a diagonal drag counts by its full length.
        if (!canDrag() || Math.hypot(ev.getRawX() - downX, ev.getRawY() - downY) < touchSlop) return false;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        startLeft = lp.leftMargin;
        startTop = lp.topMargin;
        startWidth = getWidth();
        startHeight = getHeight();
        // A drag from the handle moves the window when the callback forbids resizing.
        mode = downOnHandle && callback.canScale() ? SCALE : MOVE;
        return true;
    }

    private boolean canDrag() {
        // Both the margins and the parent are cast later, so they must have these types.
        return canScaleOrDrag && callback != null && callback.canDrag()
                && getLayoutParams() instanceof MarginLayoutParams && getParent() instanceof ViewGroup;
    }

    private static int clamp(int value, int max) {
        // A negative max, from a window larger than its parent, pins the margin at 0.
        return Math.max(0, Math.min(value, Math.max(0, max)));
    }
}

package com.baijiayun.groupclassui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * A frame that tells its listener when a press starts on it (onActionDown) and, unless dragging is
 * turned off, moves itself with the finger inside its parent and reports the new bounds when the drag
 * ends (onUpdateLayoutParams). Taps still reach the children.
 */
public class DragRelativeLayout extends RelativeLayout {

    public interface OnUpdateLayoutParamsListener {
        void onUpdateLayoutParams(int left, int top, int right, int bottom);

        void onActionDown();
    }

    private OnUpdateLayoutParamsListener listener;
    private boolean canDrag = true;
    private float lastX, lastY;
    private boolean dragged;

    public DragRelativeLayout(Context context) {
        this(context, null);
    }

    public DragRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnUpdateLayoutParamsListener(OnUpdateLayoutParamsListener listener) {
        this.listener = listener;
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (listener != null) listener.onActionDown();
            lastX = ev.getRawX();
            lastY = ev.getRawY();
            dragged = false;
        }
        // A move is taken from the children only when dragging is on and the finger has passed the touch slop.
        if (!canDrag || ev.getActionMasked() != MotionEvent.ACTION_MOVE) return false;
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        return Math.abs(ev.getRawX() - lastX) > slop || Math.abs(ev.getRawY() - lastY) > slop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The intercept hook already handled this down and recorded its position.
                return canDrag;
            case MotionEvent.ACTION_MOVE:
                if (!canDrag) return false;
                View parent = (View) getParent();
                float x = getX() + ev.getRawX() - lastX, y = getY() + ev.getRawY() - lastY;
                if (parent != null) {
                    x = Math.max(0, Math.min(x, parent.getWidth() - getWidth()));
                    y = Math.max(0, Math.min(y, parent.getHeight() - getHeight()));
                }
                setX(x);
                setY(y);
                lastX = ev.getRawX();
                lastY = ev.getRawY();
                dragged = true;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged && listener != null) {
                    int left = (int) getX(), top = (int) getY();
                    listener.onUpdateLayoutParams(left, top, left + getWidth(), top + getHeight());
                }
                dragged = false;
                return canDrag;
            default:
                return super.onTouchEvent(ev);
        }
    }
}

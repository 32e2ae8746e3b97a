package com.baijiayun.groupclassui.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The study room's empty seats, laid out as a grid of equal cells (as square a grid as the count
 * allows); the seat video layer lays its tiles out on the same cells.
 */
public class StudyRoomPlaceholderLayer extends FrameLayout {

    public StudyRoomPlaceholderLayer(Context context) {
        this(context, null);
    }

    public StudyRoomPlaceholderLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static int columns(int seats) {
        return Math.max(1, (int) Math.ceil(Math.sqrt(seats)));
    }

    /** Measures the children as cells of a grid of the given number of seats filling the parent. */
    static void measureGrid(ViewGroup parent, int seats, int widthMeasureSpec, int heightMeasureSpec) {
        int cols = columns(seats), rows = Math.max(1, (seats + cols - 1) / cols);
        int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < parent.getChildCount(); i++) {
            parent.getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w / cols, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h / rows, MeasureSpec.EXACTLY));
        }
    }

    /** Places child i in cell i, row by row. */
    static void layoutGrid(ViewGroup parent, int seats) {
        int cols = columns(seats);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int left = i % cols * child.getMeasuredWidth(), top = i / cols * child.getMeasuredHeight();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        measureGrid(this, getChildCount(), widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutGrid(this, getChildCount());
    }
}

/*
 * A busy indicator of three dots, one of them highlighted in turn while the view is shown.
 */
package com.baijiayun.liveuibase.widgets.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DotProgressView extends View {
    private static final int DOTS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int current;

    public DotProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Splits the width into three equal cells and centres a dot in each. The radius is a
        // quarter of the smaller of the cell width and the view height.
        float step = getWidth() / (float) DOTS;
        float radius = Math.min(step, getHeight()) / 4;
        for (int i = 0; i < DOTS; i++) {
            paint.setColor(i == current ? 0xFF1795FF : 0xFFC4C7CC);
            canvas.drawCircle(step * i + step / 2, getHeight() / 2f, radius, paint);
        }
        // Advances the highlight and schedules the next frame only while visible. From 2 it wraps
        // to (2 + 1) % 3 = 0. Once hidden, the cycle stops rescheduling until another draw
        // happens.
        if (getVisibility() == VISIBLE) {
            current = (current + 1) % DOTS;
            postInvalidateDelayed(300);
        }
    }
}

/*
 * Draws a 16 dp check box whose look comes only from an integer status set by the caller. The
 * status also drives the view's selected state, and each change redraws. One paint is reused for
 * both the box and the marks, so its colour and style are reset in a fixed order on every draw.
 */
package com.baijiayun.liveuibase.toolbox.answerer.ranking;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.liveuibase.R;

/**
 * The ranking's select-all box, with three states: 0 none selected (empty box), 1 some selected
 * (a bar in the box), 2 all selected (filled box with a tick).
 */
public class SelectAllView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    /**
     * Expected to be 0, 1 or 2; any other value draws an outline in the product colour with no
     * mark.
     */
    private int selectedStatus;

    public SelectAllView(Context context) {
        this(context, null);
    }

    public SelectAllView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(UtilsKt.getDp(1.5f));
    }

    public int getSelectedStatus() {
        return selectedStatus;
    }

    public void setSelectStatus(int selectedStatus) {
        this.selectedStatus = selectedStatus;
        // The view counts as selected only at status 2, so resources keyed on the selected state
        // treat a partial selection as unselected.
        setSelected(selectedStatus == 2);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = UtilsKt.getDp(16);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The box is inset by the stroke width so the outline is not clipped at the edges. At 32
        // px with a 3 px stroke, the square spans 3 to 29 with a 6 px corner radius.
        float inset = paint.getStrokeWidth();
        float side = Math.min(getWidth(), getHeight()) - 2 * inset;
        box.set(inset, inset, inset + side, inset + side);
        int color = ContextCompat.getColor(getContext(), R.color.base_theme_live_product);
        paint.setColor(selectedStatus == 0 ? ContextCompat.getColor(getContext(), R.color.base_answerer_chart_bar) : color);
        // Status 2 fills the box. The style is set back to STROKE afterwards, so the bar and tick
        // are drawn as lines rather than filled shapes.
        paint.setStyle(selectedStatus == 2 ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawRoundRect(box, inset * 2, inset * 2, paint);
        paint.setStyle(Paint.Style.STROKE);
        if (selectedStatus == 1) {
            canvas.drawLine(box.left + side / 4, box.centerY(), box.right - side / 4, box.centerY(), paint);
        } else if (selectedStatus == 2) {
            // The tick is white on the filled box: a short stroke down to the lower middle, then a
            // longer one up to the right.
            paint.setColor(ContextCompat.getColor(getContext(), R.color.base_white));
            canvas.drawLine(box.left + side / 4, box.centerY(), box.centerX(), box.bottom - side / 4, paint);
            canvas.drawLine(box.centerX(), box.bottom - side / 4, box.right - side / 5, box.top + side / 4, paint);
        }
    }
}

/*
 * Draws a one-line header and one bar per option from values a caller pushes through the setters;
 * nothing is computed here beyond layout. The setters only store, so new values appear on the next
 * draw. onDraw pairs axis labels and percents by index, colours each bar by whether its label is
 * in the selected list, and scales heights to the space below the header.
 */
package com.baijiayun.liveuibase.toolbox.answerer.barchart;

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

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a question as bars: one per option (labels on the horizontal axis) as high as the
 * share of students who chose it, the right options in the product colour, the others grey; the
 * submit count and the right rate above.
 */
public class AnswererBarChart extends View {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    /**
     * These arrays are parallel by index: horizontalAxis[i] labels dataList[i]. Null inputs become
     * empty, so onDraw never sees null.
     */
    private String[] horizontalAxis = new String[0];
    private float[] dataList = new float[0];
    private List<String> selectedAxis = new ArrayList<>();
    private String countString = "";
    private String rateString = "";

    public AnswererBarChart(Context context) {
        this(context, null);
    }

    public AnswererBarChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Text size is set in pixels from 12 dp. It also sets the line height, since onDraw
        // derives all vertical spacing from it.
        textPaint.setTextSize(UtilsKt.getDp(12));
        textPaint.setColor(ContextCompat.getColor(context, R.color.base_answerer_chart_text));
    }

    public void setHorizontalAxis(String[] horizontalAxis) {
        this.horizontalAxis = horizontalAxis == null ? new String[0] : horizontalAxis;
    }

    /** Percent (0 to 100) of the submitted students per option. */
    public void setDataList(float[] dataList) {
        this.dataList = dataList == null ? new float[0] : dataList;
    }

    public void setSelectedAxis(List<String> selectedAxis) {
        this.selectedAxis = selectedAxis == null ? new ArrayList<>() : selectedAxis;
    }

    public void setCountString(String countString) {
        this.countString = countString;
    }

    public void setRateString(String rateString) {
        this.rateString = rateString;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec. Height asks for 160 dp, which is used unless the
        // parent's spec forces or caps it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(UtilsKt.getDp(160), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One line is 1.5 text sizes. The header's baseline sits one line down, bars start two
        // lines down, and bars end one line above the bottom padding, which leaves room for the
        // axis labels.
        float line = textPaint.getTextSize() * 1.5f;
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(countString + "  " + rateString, getPaddingLeft(), line, textPaint);
        // Arrays of different lengths draw only their shared prefix; with none, only the header is
        // drawn.
        int n = Math.min(horizontalAxis.length, dataList.length);
        if (n == 0) return;
        float top = line * 2, bottom = getHeight() - getPaddingBottom() - line;
        // Each option gets an equal slot and a bar half the slot wide, centred in it. For example,
        // 300 px of content and 3 options give 100 px slots with 50 px bars centred at 50, 150 and
        // 250.
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) n;
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < n; i++) {
            float center = getPaddingLeft() + slot * (i + 0.5f);
            // The percent is clamped to 0..100 before scaling, so 150 fills the full height and -5
            // draws no bar. With top 72 and bottom 272, a value of 25 gives a bar 50 px high.
            float height = (bottom - top) * Math.max(0f, Math.min(dataList[i], 100f)) / 100f;
            bar.set(center - slot / 4, bottom - height, center + slot / 4, bottom);
            // Matching is by label text, so the selected list must hold the same strings as the
            // axis.
            barPaint.setColor(ContextCompat.getColor(getContext(), selectedAxis.contains(horizontalAxis[i])
                    ? R.color.base_theme_live_product : R.color.base_answerer_chart_bar));
            canvas.drawRect(bar, barPaint);
            // The rounded percent sits half a text size above the bar top. It uses the unclamped
            // value, so 150 shows as 150%.
            canvas.drawText(Math.round(dataList[i]) + "%", center, bottom - height - textPaint.getTextSize() / 2, textPaint);
            canvas.drawText(horizontalAxis[i], center, bottom + line * 0.8f, textPaint);
        }
    }
}

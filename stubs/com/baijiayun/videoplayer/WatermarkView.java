/*
 * Stand-in for the player SDK's watermark overlay. The SDK draws the mark's image over the video
 * picture; this one loads nothing and draws a plain translucent box where the mark goes: in the
 * corner given by pos, inside the area the video takes for the surface size, video size, sample
 * aspect ratio and display ratio it was last given.
 */
package com.baijiayun.videoplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.render.AspectRatio;
import com.baijiayun.videoplayer.render.MeasureHelper;

public class WatermarkView extends View {
    private final MeasureHelper measureHelper = new MeasureHelper();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF markRect = new RectF();
    private VideoItem.WaterMark waterMark;
    private int surfaceWidth, surfaceHeight;

    public WatermarkView(Context context) {
        super(context);
        paint.setColor(Color.argb(0x66, 0xff, 0xff, 0xff));
    }

    public void setWaterMark(VideoItem.WaterMark waterMark) {
        this.waterMark = waterMark;
    }

    public void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    public void setVideoSize(int width, int height) {
        measureHelper.setVideoSize(width, height);
    }

    public void setVideoSampleAspectRatio(int num, int den) {
        measureHelper.setSampleAspectRatio(num, den);
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        measureHelper.setAspectRatio(aspectRatio);
    }

    /**
     * Recomputes the mark's box from the values set so far and redraws.
     */
    public void update() {
        markRect.setEmpty();
        int[] video = measureHelper.measure(surfaceWidth, surfaceHeight);
        if (waterMark != null && video[0] > 0 && video[1] > 0) {
            float left = (surfaceWidth - video[0]) / 2f, top = (surfaceHeight - video[1]) / 2f;
            float w = video[0] / 6f, h = w / 3, margin = video[0] / 40f;
            boolean right = "2".equals(waterMark.pos) || "3".equals(waterMark.pos);
            boolean bottom = "3".equals(waterMark.pos) || "4".equals(waterMark.pos);
            float x = right ? left + video[0] - margin - w : left + margin;
            float y = bottom ? top + video[1] - margin - h : top + margin;
            markRect.set(x, y, x + w, y + h);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!markRect.isEmpty()) {
            canvas.drawRect(markRect, paint);
        }
    }
}

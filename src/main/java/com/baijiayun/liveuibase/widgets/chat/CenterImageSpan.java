/*
 * An ImageSpan drawn centred on the text line, so an expression picture sits level with the
 * letters around it.
 */
package com.baijiayun.liveuibase.widgets.chat;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

public class CenterImageSpan extends ImageSpan {

    public CenterImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    /**
     * Widens the line so the picture fits centred on the text's middle, and returns rect.right as
     * its width. With text ascent -28, descent 8 and a picture 40 high, the centre is -10. Ascent
     * becomes min(-28, -30) = -30 and descent max(8, 10) = 10.
     */
    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect rect = getDrawable().getBounds();
        if (fm != null) {
            Paint.FontMetricsInt textFm = paint.getFontMetricsInt();
            int centre = (textFm.descent + textFm.ascent) / 2;
            fm.ascent = fm.top = Math.min(textFm.ascent, centre - rect.height() / 2);
            fm.descent = fm.bottom = Math.max(textFm.descent, centre + rect.height() / 2);
        }
        return rect.right;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Starts from baseline y, moves up to the text's centre, then up half the picture height.
        // With y = 100, centre offset -10 and height 40, transY = 70, so the picture spans 70 to
        // 110 around 90.
        int transY = y + (fm.descent + fm.ascent) / 2 - drawable.getBounds().height() / 2;
        // save and restore keep the translate from shifting anything drawn later on this canvas.
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}

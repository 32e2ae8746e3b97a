/*
 * An ImageView whose picture is clipped to rounded corners (radius, 6dp by default).
 */
package com.baijiayun.liveuibase.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.baijiayun.bjyutils.kt.getDp

class RadiusImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    private val path = Path()
    private val rect = RectF()
    /**
     * Setting it redraws at once; 0 gives square corners.
     */
    var radius = 6f.getDp()
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        // The clip is rebuilt on every draw from the current size, so it follows resizes. Only
        // what super.onDraw paints is clipped; the background is drawn outside onDraw and stays
        // square.
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        path.reset()
        path.addRoundRect(rect, radius, radius, Path.Direction.CW)
        // save and restore keep the clip from reaching later drawing on the same canvas.
        canvas.save()
        canvas.clipPath(path)
        super.onDraw(canvas)
        canvas.restore()
    }
}

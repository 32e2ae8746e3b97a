package com.baijiayun.liveuibase.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator

/**
 * A spinning wheel of six numbered sectors ("1" to "6") under a fixed pointer at the top.
 * startTurn(result, rounds) turns the wheel that many full rounds plus the way to the sector named
 * result, slowing down, and stops with that sector under the pointer; isTurning holds while it turns.
 */
class TurntableView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val sectors = arrayOf("1", "2", "3", "4", "5", "6")
    private val sweep = 360f / sectors.size
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val oval = RectF()
    private var sectorColor = Color.LTGRAY
    private var centerBottomColor = Color.GRAY
    private var animator: ValueAnimator? = null

    /** The wheel's turn in degrees, 0 to 360: sector i spans [i * sweep, (i + 1) * sweep) from the pointer when 0. */
    var rotationDegree = 0f
        private set
    var isTurning = false
        private set

    /** The sector now under the pointer. */
    val currentResult: String
        get() = sectors[(((360f - rotationDegree) % 360f) / sweep).toInt() % sectors.size]

    fun setSectorColor(color: Int) {
        sectorColor = color
        invalidate()
    }

    fun setCenterBottomColor(color: Int) {
        centerBottomColor = color
        invalidate()
    }

    fun startTurn(result: String, rounds: Int) {
        val index = sectors.indexOf(result)
        if (index < 0 || isTurning) return
        // The middle of the sector goes under the pointer: rotation = -(index + 0.5) * sweep.
        val target = (360f - (index + 0.5f) * sweep) % 360f
        val from = rotationDegree
        val to = 360f * rounds + target + (if (target >= from) 0f else 360f)
        isTurning = true
        animator = ValueAnimator.ofFloat(from, to).apply {
            duration = 600L * rounds
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                rotationDegree = (it.animatedValue as Float) % 360f
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    rotationDegree = target
                    isTurning = false
                    invalidate()
                }
            })
            start()
        }
    }

    fun release() {
        animator?.removeAllUpdateListeners()
        animator?.cancel()
        animator = null
        isTurning = false
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = minOf(width, height).toFloat()
        if (size <= 0) return
        val cx = width / 2f
        val cy = height / 2f
        val r = size / 2f * 0.9f
        oval.set(cx - r, cy - r, cx + r, cy + r)
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = r / 4
        canvas.save()
        canvas.rotate(rotationDegree, cx, cy)
        for (i in sectors.indices) {
            // Angles in Canvas start at 3 o'clock; the pointer is at 12 o'clock (-90).
            val start = -90f + i * sweep
            paint.style = Paint.Style.FILL
            paint.color = if (i % 2 == 0) sectorColor else centerBottomColor
            canvas.drawArc(oval, start, sweep, true, paint)
            val mid = Math.toRadians((start + sweep / 2).toDouble())
            paint.color = Color.WHITE
            canvas.drawText(sectors[i], cx + (r * 0.65f * Math.cos(mid)).toFloat(), cy + (r * 0.65f * Math.sin(mid)).toFloat() + paint.textSize / 3, paint)
        }
        canvas.restore()
        paint.color = centerBottomColor
        canvas.drawCircle(cx, cy, r / 5, paint)
        paint.color = Color.RED
        val pointer = Path().apply {
            moveTo(cx - r / 12, cy - r - r / 10)
            lineTo(cx + r / 12, cy - r - r / 10)
            lineTo(cx, cy - r + r / 6)
            close()
        }
        canvas.drawPath(pointer, paint)
    }
}

/*
 * A countdown shown over the room (the timer): it shows the seconds left as mm:ss, ticking once a
 * second, and runs the end action (HideLiveCountdownAction hides it) when it reaches zero.
 */
package com.baijiayun.liveuibase.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

class LiveCountdownView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private var remaining = 0L
    private var onEnd: (() -> Unit)? = null
    private val tick = object : Runnable {
        override fun run() {
            remaining--
            show()
            if (remaining > 0) postDelayed(this, 1000) else onEnd?.invoke()
        }
    }

    fun start(seconds: Long, onEnd: () -> Unit) {
        removeCallbacks(tick)
        remaining = seconds
        this.onEnd = onEnd
        visibility = View.VISIBLE
        show()
        if (remaining > 0) postDelayed(tick, 1000) else onEnd()
    }

    private fun show() {
        text = String.format("%02d:%02d", remaining / 60, remaining % 60)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(tick)
        super.onDetachedFromWindow()
    }
}

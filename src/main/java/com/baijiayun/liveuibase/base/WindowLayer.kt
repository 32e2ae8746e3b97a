/*
 * The layer the live room's windows (settings, bonus points, announcement...) are placed in: each
 * window's view is added with the layout params the activity computes, and removed again when the
 * window is destroyed.
 */
package com.baijiayun.liveuibase.base

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.baijiayun.bjyutils.kt.removeViewFromParent

class WindowLayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    fun addWindow(window: BaseWindow?, params: LayoutParams) {
        window?.view?.let {
            it.removeViewFromParent()
            addView(it, params)
        }
    }

    fun removeWindow(window: BaseWindow?) {
        window?.view?.let { removeView(it) }
        if (childCount == 0) background = null
    }
}

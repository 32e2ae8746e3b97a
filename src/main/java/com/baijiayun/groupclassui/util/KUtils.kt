/*
 * View helpers of the group class.
 */
package com.baijiayun.groupclassui.util

import android.view.View

/** Measures a view that is not laid out yet with no size limit; returns {width, height}. */
fun atMostViewSize(view: View): IntArray {
    val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    view.measure(spec, spec)
    return intArrayOf(view.measuredWidth, view.measuredHeight)
}

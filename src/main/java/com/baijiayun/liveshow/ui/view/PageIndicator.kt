/*
 * Dots under a paged RecyclerView (HorizontalPageLayoutManager), one per page, the current page's
 * dot lit. The page count follows the adapter through adapterDataObserver, the current page the
 * PageScrollHelper; with one page or none no dot is drawn.
 */
package com.baijiayun.liveshow.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.baijiayun.bjyutils.kt.getDp

class PageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var recyclerView: RecyclerView? = null
    var pageCount = 0
        private set
    var currentPage = 0
        private set

    val adapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            pageCount = (recyclerView?.layoutManager as? HorizontalPageLayoutManager)?.pageCount ?: 0
            currentPage = currentPage.coerceIn(0, maxOf(0, pageCount - 1))
            invalidate()
        }
    }

    fun attachToRecyclerView(recyclerView: RecyclerView, pageScrollHelper: PageScrollHelper) {
        this.recyclerView = recyclerView
        pageScrollHelper.onPageChange = {
            currentPage = it
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (pageCount <= 1) return
        val radius = 3f.getDp()
        val gap = 10f.getDp()
        var x = (width - (pageCount - 1) * gap) / 2f
        for (page in 0 until pageCount) {
            paint.color = if (page == currentPage) 0xFFFF4D6A.toInt() else Color.GRAY
            canvas.drawCircle(x, height / 2f, radius, paint)
            x += gap
        }
    }
}

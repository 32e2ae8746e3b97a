/*
 * Makes a horizontally paged RecyclerView (HorizontalPageLayoutManager) move a whole page at a
 * time: a fling goes one page on, a drag settles on the nearest page. onPageChange hears the page
 * the list settles on.
 */
package com.baijiayun.liveshow.ui.view

import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

class PageScrollHelper {
    private var recyclerView: RecyclerView? = null
    private var startPage = 0
    var onPageChange: ((Int) -> Unit)? = null

    private val pageWidth get() = recyclerView?.let { it.width - it.paddingLeft - it.paddingRight } ?: 0

    /** The page nearest to the list's scroll position. */
    val pageIndex: Int
        get() = recyclerView?.let { if (pageWidth <= 0) 0 else (it.computeHorizontalScrollOffset().toFloat() / pageWidth).roundToInt() } ?: 0

    fun setUpRecycleView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        recyclerView.onFlingListener = object : RecyclerView.OnFlingListener() {
            override fun onFling(velocityX: Int, velocityY: Int): Boolean {
                scrollToPage(startPage + Integer.signum(velocityX))
                return true
            }
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    startPage = pageIndex
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (recyclerView.computeHorizontalScrollOffset() != pageIndex * pageWidth) scrollToPage(pageIndex)
                    else onPageChange?.invoke(pageIndex)
                }
            }
        })
    }

    fun scrollToPage(page: Int) {
        val list = recyclerView ?: return
        val pages = (list.layoutManager as? HorizontalPageLayoutManager)?.pageCount ?: 1
        val target = page.coerceIn(0, maxOf(0, pages - 1))
        list.smoothScrollBy(target * pageWidth - list.computeHorizontalScrollOffset(), 0)
    }
}

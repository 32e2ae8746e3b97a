/*
 * Lays a RecyclerView's items out in pages side by side: each page is a grid of rows x columns
 * cells filling the list's size, filled row by row; the list scrolls horizontally across pages.
 */
package com.baijiayun.liveshow.ui.view

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Both rows and columns must be above zero, since pageCount and fill divide by the page size, the
 * column count and the row count.
 */
class HorizontalPageLayoutManager(private val rows: Int, private val columns: Int) : RecyclerView.LayoutManager() {
    /**
     * Horizontal scroll in pixels from the first page's left edge; every write keeps it within
     * 0..maxOffset.
     */
    private var offsetX = 0
    private val onePage get() = rows * columns
    private val pageWidth get() = width - paddingLeft - paddingRight
    /**
     * This is the left edge of the last page: 3 pages 1000 px wide give 2000, and with no items
     * maxOf keeps it at 0.
     */
    private val maxOffset get() = maxOf(0, (pageCount - 1) * pageWidth)

    /**
     * Pages rounded up: 10 items in a 2 x 4 grid give (10 + 7) / 8 = 2.
     */
    val pageCount get() = (itemCount + onePage - 1) / onePage

    override fun generateDefaultLayoutParams() =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun canScrollHorizontally() = true

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // A data or size change can shrink maxOffset below the old offset, so the offset is
        // clamped again before laying out.
        offsetX = offsetX.coerceIn(0, maxOffset)
        fill(recycler)
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val newOffset = (offsetX + dx).coerceIn(0, maxOffset)
        val consumed = newOffset - offsetX
        offsetX = newOffset
        fill(recycler)
        // Returning only the clamped part tells RecyclerView that the edge was reached, so a drag
        // or fling stops there.
        return consumed
    }

    override fun computeHorizontalScrollOffset(state: RecyclerView.State) = offsetX

    override fun computeHorizontalScrollRange(state: RecyclerView.State) = pageCount * pageWidth

    override fun computeHorizontalScrollExtent(state: RecyclerView.State) = pageWidth

    /** Lays out the cells that show at the current offset and recycles the rest. */
    private fun fill(recycler: RecyclerView.Recycler) {
        detachAndScrapAttachedViews(recycler)
        val itemWidth = pageWidth / columns
        val itemHeight = (height - paddingTop - paddingBottom) / rows
        for (position in 0 until itemCount) {
            val index = position % onePage
            // The position is placed by page, then by column, minus the scroll. With pageWidth
            // 1000 and 4 columns (itemWidth 250), position 13 is page 1, index 5, column 1, so
            // left is paddingLeft + 1250 - offsetX.
            val left = paddingLeft + position / onePage * pageWidth + index % columns * itemWidth - offsetX
            if (left + itemWidth <= 0 || left >= width) continue
            val top = paddingTop + index / columns * itemHeight
            val view = recycler.getViewForPosition(position)
            addView(view)
            view.measure(View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY))
            layoutDecorated(view, left, top, left + itemWidth, top + itemHeight)
        }
        // The views are copied out first because recycling a scrapped view takes it off scrapList.
        recycler.scrapList.map { it.itemView }.forEach { recycler.recycleView(it) }
    }
}

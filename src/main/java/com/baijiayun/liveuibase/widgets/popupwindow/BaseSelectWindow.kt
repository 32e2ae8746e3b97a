/*
 * Builds a popup that lists the given strings as tappable rows. The constructor makes a vertical
 * LinearLayout with a rounded, stroked, themed background and fills it with one TextView per
 * source entry. It then passes the finished layout to createView of the base popup. The isRead
 * flag picks between a read-only look (assistant text color, start-aligned, no pressed state) and
 * a selectable look (selected row highlighted, pressed background, centered). Taps go to
 * itemClickListener with the row's position, and showing is handed to showWithViewOfDirection.
 */
package com.baijiayun.liveuibase.widgets.popupwindow

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.baijiayun.bjyutils.drawable.DrawableBuilder
import com.baijiayun.bjyutils.drawable.StateListDrawableBuilder
import com.baijiayun.bjyutils.kt.dp
import com.baijiayun.bjyutils.screen.DisplayUtils
import com.baijiayun.livebase.utils.ThemeDataUtil
import com.baijiayun.liveuibase.R

class BaseSelectWindow(
    context: Context,
    private val source: List<String>,
    private val selectedIndex: Int? = -1,
    private val isShowDiv: Boolean? = false,
    private val isRead: Boolean? = false
) : BaseAutoArrangePopupWindow(context) {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    /**
     * Read only when a row is tapped, so it can be set after construction; while null, taps do
     * nothing.
     */
    var itemClickListener: OnItemClickListener? = null

    init {
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL
        directionMode = 1

        linearLayout.background =
            DrawableBuilder().cornerRadius(context.resources.getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius))
                .strokeColor(ContextCompat.getColor(context, R.color.base_bg_stroke_10)).strokeWidth(1)
                .solidColor(
                    ThemeDataUtil.getColorFromThemeConfigByAttrId(
                        context,
                        if (isRead == true)
                            R.attr.base_theme_window_bg_color else R.attr.base_theme_brand_container_color
                    )
                ).build()


        DisplayUtils.setRoundCorner(
            linearLayout,
            context.resources.getDimension(R.dimen.bjy_base_common_bg_radius)
        )
        // Rows are added before createView, so the base popup receives a fully populated layout.
        generateViews(linearLayout)

        createView(linearLayout, false)
    }

    private fun generateViews(linearLayout: LinearLayout) {

        for ((index, item) in source.withIndex()) {
            val textView = TextView(context)
            textView.id = View.generateViewId()
            if (isRead == true) {
                textView.setTextColor(
                    ThemeDataUtil.getColorFromThemeConfigByAttrId(
                        context,
                        R.attr.base_theme_window_assistant_text_color
                    )
                )

                textView.gravity = Gravity.CENTER_VERTICAL or Gravity.START

            } else {

                // A null or default -1 selectedIndex matches no row, so every row gets the main
                // text color; with selectedIndex 2, only the third row takes the product color.
                if (selectedIndex == null || index != selectedIndex) {
                    textView.setTextColor(
                        ThemeDataUtil.getColorFromThemeConfigByAttrId(
                            context,
                            R.attr.base_theme_window_main_text_color
                        )
                    )
                } else {
                    textView.setTextColor(
                        ThemeDataUtil.getColorFromThemeConfigByAttrId(
                            context,
                            R.attr.base_theme_live_product_color
                        )
                    )
                }

                val press = DrawableBuilder().solidColor(
                    ContextCompat.getColor(
                        context,
                        R.color.base_main_color_layer_20
                    )
                ).build()
                val normal = DrawableBuilder().build()
                textView.background =
                    StateListDrawableBuilder().normal(normal).pressed(press).build()
                textView.gravity = Gravity.CENTER
            }


            // 4.dp is converted to pixels, giving 8dp horizontal and 4dp vertical padding.
            val dp = 4.dp

            textView.setPadding(2 * dp, dp, 2 * dp, dp)
            textView.text = item

            // The captured loop index is the position in source, not the child index in the
            // layout. With dividers on, the third item is child 4, but the listener still receives
            // 2.
            textView.setOnClickListener {
                itemClickListener?.onItemClick(it, index)
            }

            linearLayout.addView(
                textView,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )

            // Dividers go only between rows: for three items, one follows index 0 and one follows
            // index 1, and none follows the last.
            if (isShowDiv == true && index < source.size - 1) {
                val view = View(context)
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.base_divider_line_other))

                linearLayout.addView(
                    view,
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        1.dp
                    )
                )
            }

        }
    }

    override fun initViewDataHashMap() {
    }

    /**
     * Focusable plus outside-touchable lets a tap outside the popup dismiss it, and both are set
     * on every show.
     */
    override fun show(anchor: View) {
        this.isFocusable = true
        this.isOutsideTouchable = true

        showWithViewOfDirection(anchor, 1)
    }

    /**
     * A call with only an anchor resolves to the override above rather than this default-argument
     * overload; both end up using direction 1.
     */
    fun show(anchor: View, direction: Int = 1) {
        this.isFocusable = true
        this.isOutsideTouchable = true

        showWithViewOfDirection(anchor, direction)
    }
}

/*
 * Builds a small rounded popup that shows "+count" and passes taps on it to a listener that can be
 * replaced. The content view is built and handed to the base class once in the constructor. show()
 * then sets focus and touch behaviour and places the popup relative to the anchor.
 */
package com.baijiayun.liveuibase.toolbox.bonuspoints

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.baijiayun.bjyutils.drawable.DrawableBuilder
import com.baijiayun.bjyutils.kt.getDp
import com.baijiayun.bjyutils.screen.DisplayUtils
import com.baijiayun.livebase.utils.ThemeDataUtil
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.widgets.popupwindow.BaseAutoArrangePopupWindow

class BonusPointsPopupWindow(context: Context, val count: Int) : BaseAutoArrangePopupWindow(context) {

    /**
     * This is read at click time, not captured, so it can be assigned or changed after
     * construction.
     */
    var clickListener: View.OnClickListener? = null

    var selfWidth: Int = 0

    var selfHeight: Int = 0

    init {
        setDirectionMode(1)

        val mView = View.inflate(context, R.layout.uibase_layout_bonus_points_popup, null)
        mView.background = DrawableBuilder()
                .cornerRadius(8.getDp())
                .strokeColor(ContextCompat.getColor(context, R.color.base_bg_stroke_10))
                .strokeWidth(1)
                .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_brand_container_color))
                .build()
        mView.findViewById<TextView>(R.id.bonus_points_add_tv).text = "+${count}"
        // A tap anywhere on the popup content goes to the listener. When no listener is set, the
        // tap is ignored.
        mView.setOnClickListener {
            clickListener?.onClick(it)
        }
        DisplayUtils.setRoundCorner(mView, 8f.getDp())
        createView(mView, false)
        // These values are read right after createView, so they reflect whatever measurement the
        // view has at that moment.
        selfWidth = mView.measuredWidth
        selfHeight = mView.measuredHeight
    }

    override fun initViewDataHashMap() {}

    override fun show(anchor: View) {
        isFocusable = true
        isOutsideTouchable = true
        // The horizontal offset shifts by half the anchor's width, in dp as the offset is, minus 60.
        // The vertical offset is fixed at -10.
        initCustomOffset((-60 + anchor.width * 0.5f / anchor.resources.displayMetrics.density).toInt(), -10)
        showWithViewOfDirection(anchor, 1)
    }
}

/*
 * Keeps the bonus-points window header in step with the visible page. For non-admins, page 0 shows
 * personal rank and points labels, and any other page shows group rank and group total labels. For
 * admins, the top-N selector is visible only on page 0 and hidden on the group page. Only page
 * selection is handled.
 */
package com.baijiayun.liveuibase.toolbox.bonuspoints

import android.view.View
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.baijiayun.liveuibase.R

/**
 * The text views and selector are the window's own views, passed in by initView, and window is
 * used only to resolve strings.
 */
internal class BonusPointsPageChangeListener(
    private val isAdmin: Boolean,
    private val bonusPointsMyTv: TextView,
    private val window: BonusPointsWindow,
    private val bonusPointsTv: TextView,
    private val selectContainer: View
) : ViewPager.OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        if (!isAdmin) {
            if (position == 0) {
                bonusPointsMyTv.text = window.getString(R.string.base_my_rank)
                bonusPointsTv.text = window.getString(R.string.base_bonus_points)
            } else {
                bonusPointsMyTv.text = window.getString(R.string.base_my_group_rank)
                bonusPointsTv.text = window.getString(R.string.base_bonus_points_group_total)
            }
        } else {
            val vis = if (position == 0) View.VISIBLE else View.GONE
            selectContainer.visibility = vis
        }

    }

    override fun onPageScrollStateChanged(state: Int) {

    }
}

package com.baijiayun.liveuibase.toolbox.bonuspoints

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The bonus-points pages: the all-user (or own) ranking, and with a group tab the group ranking.
 * The tab views are set by the window, so the titles stay empty.
 */
internal class BonusPointsPagerAdapter(private val size: Int, private val window: BonusPointsWindow, fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = size

    override fun getItem(position: Int): Fragment =
        (if (position == 0) window.allUserFragment else window.groupRankFragment) ?: BonusPointsFragment()

    override fun getPageTitle(position: Int): CharSequence = ""
}

/*
 * Shows bonus-point rankings in one of two modes, chosen once by isAdmin. Admins get a ListView of
 * every rank. Everyone else gets a single panel showing the first entry's rank and points. Data
 * goes in through bonusPointsRankList, whose setter pushes it to whichever view is active.
 * onViewCreated applies the same value again, so data set before the view exists still shows once
 * it is inflated.
 */
package com.baijiayun.liveuibase.toolbox.bonuspoints

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment

import com.baijiahulian.common.cropperv2.uikit.CircleColorView
import com.baijiayun.bjyutils.kt.getDp
import com.baijiayun.livebase.context.LPConstants
import com.baijiayun.livecore.models.LPBonusPointsRankList
import com.baijiayun.livecore.models.LPBonusPointsRankList.LPBonusPointsRank
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.base.BaseAdapter
import com.baijiayun.liveuibase.base.ViewHolder

/**
 * A null isAdmin is handled as non-admin everywhere, since both "?: false" and "== true" treat it
 * that way.
 */
class BonusPointsFragment() : Fragment() {

    /** Kept in the arguments, so a fragment the system makes again (after a rotation) keeps it. */
    val isAdmin: Boolean? get() = arguments?.getBoolean("isAdmin")

    constructor(isAdmin: Boolean?) : this() {
        arguments = Bundle().apply { putBoolean("isAdmin", isAdmin ?: false) }
    }

    private var bonusPointsRankTv: TextView? = null
    private var bonusPointsTv: TextView? = null
    private var listView: ListView? = null
    private var emptyLayout: View? = null
    private var singleLayout: View? = null

    /**
     * This stays null until initListView runs, and that happens only in admin mode; the setter's
     * adapter call does nothing before then.
     */
    private var adapter: BaseAdapter<LPBonusPointsRankList.LPBonusPointsRank>? = null

    /**
     * Replacing the value redraws at once: admins get the whole list swapped into the adapter,
     * while others see only rankList[0]. An empty or null list gives the unknown-rank text and
     * leaves the points text as it was.
     */
    var bonusPointsRankList: LPBonusPointsRankList? = null
        set(value) {
            field = value
            if (isAdmin ?: false) {
                adapter?.setNewData(value?.rankList)
            } else {
                if (context == null) return
                if (value?.rankList?.isNotEmpty() == true) {
                    val bonusPointsRank = value.rankList[0]
                    bonusPointsRankTv?.text = getString(R.string.base_rank_infix, bonusPointsRank?.rank)
                    bonusPointsTv?.text = "${bonusPointsRank?.points ?: 0L}"
                } else {
                    bonusPointsRankTv?.text = getString(R.string.base_rank_unknown)
                }
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.uibase_layout_bonus_points_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listView = view.findViewById(R.id.list_view)
        emptyLayout = view.findViewById(R.id.layout_empty)
        singleLayout = view.findViewById(R.id.layout_single)
        bonusPointsRankTv = view.findViewById(R.id.bonus_points_rank_tv)
        bonusPointsTv = view.findViewById(R.id.bonus_points_tv)
        // The visibility of both containers is set on every creation, so the layout XML's defaults
        // never decide which mode appears.
        if (isAdmin == true) {
            listView?.visibility = View.VISIBLE
            singleLayout?.visibility = View.GONE
            initListView()
        } else {
            listView?.visibility = View.GONE
            singleLayout?.visibility = View.VISIBLE
            // This repeats the setter's single-entry logic for a value assigned before the text
            // views were found, because the setter's "?." calls do nothing while those views are
            // null.
            if (bonusPointsRankList?.rankList?.isNotEmpty() == true) {
                val bonusPointsRank = bonusPointsRankList?.rankList?.get(0)
                bonusPointsRankTv?.text = getString(R.string.base_rank_infix, bonusPointsRank?.rank)
                bonusPointsTv?.text = "${bonusPointsRank?.points ?: 0L}"
            } else {
                bonusPointsRankTv?.text = getString(R.string.base_rank_unknown)
            }
        }
    }

    private fun initListView() {
        listView?.also {
            it.setDivider(ColorDrawable(ContextCompat.getColor(it.context, R.color.base_divider_line_other)))
            it.dividerHeight = 0.5f.getDp().toInt()
            it.emptyView = emptyLayout
            // The adapter starts with the current rankList, so a list assigned before the view was
            // created appears without another setter call.
            adapter = object : BaseAdapter<LPBonusPointsRank>(it.context, R.layout.uibase_item_bonus_points_rank, bonusPointsRankList?.rankList) {
                override fun convert(helper: ViewHolder, item: LPBonusPointsRank, position: Int) {
                    var points = item.points.toString()
                    // Group rankings keep zero-point rows and show "-" for them. Other rankings
                    // hide any row whose points are zero or negative.
                    if (bonusPointsRankList?.type == LPConstants.BonusPointType.TYPE_GROUP) {
                        helper.convertView.isVisible = true
                        if (item.points == 0L) {
                            points = "-"
                        }
                    } else {
                        helper.convertView.isVisible = item.points > 0
                    }
                    helper.setText(R.id.user_name_tv, item.name)
                    helper.setText(R.id.points_tv, points)
                    val rankTv = helper.getView<TextView>(R.id.rank_tv)
                    // Both the background and the text are written in every branch, because
                    // recycled row views may still carry a medal or number from an earlier item.
                    when (item.rank) {
                        1 -> {
                            rankTv.setBackgroundResource(R.drawable.uibase_ic_study_rank_1)
                            rankTv.text = ""
                        }
                        2 -> {
                            rankTv.setBackgroundResource(R.drawable.uibase_ic_study_rank_2)
                            rankTv.text = ""
                        }
                        3 -> {
                            rankTv.setBackgroundResource(R.drawable.uibase_ic_study_rank_3)
                            rankTv.text = ""
                        }
                        else -> {
                            // Ranks other than 1 to 3 show the number as text. For example, rank 4
                            // clears any medal and displays "4".
                            rankTv.background = null
                            rankTv.text = item.rank.toString()
                        }
                    }
                    val view: CircleColorView = helper.getView(R.id.circle_color_view)
                    // The colour dot appears only for admins viewing a group ranking whose item
                    // has a colour. Every other case hides it.
                    if (isAdmin == true && (bonusPointsRankList?.type ?: null) == LPConstants.BonusPointType.TYPE_GROUP) {
                        if (TextUtils.isEmpty(item.color)) {
                            view.visibility = View.GONE
                        } else {
                            view.visibility = View.VISIBLE
                            // item.color must be a string that Color.parseColor accepts, such as
                            // "#RRGGBB".
                            view.setColor(Color.parseColor(item.color))
                        }
                    } else {
                        view.visibility = View.GONE
                    }
                }
            }
            it.adapter = adapter
        }
    }
}

package com.baijiayun.liveuibase.toolbox.bonuspoints

import android.view.View
import android.widget.TextView
import com.baijiayun.livebase.context.LPConstants
import com.baijiayun.liveuibase.base.RouterListener
import com.baijiayun.liveuibase.widgets.popupwindow.BaseSelectWindow

/**
 * A choice in the top-N dropdown of the bonus-points ranking: the label shows it and the all-user
 * ranking is asked again, through the host's room, for the number in the label ("前20名" asks
 * for 20).
 */
internal class BonusPointsItemClickListener(
    private val window: BonusPointsWindow,
    private val selectTopTv: TextView,
    private val rankSelectTopList: List<String>,
    private val selectWindow: BaseSelectWindow
) : BaseSelectWindow.OnItemClickListener {

    override fun onItemClick(view: View, position: Int) {
        window.selectIndex = position
        val label = rankSelectTopList[position]
        selectTopTv.text = label
        val count = label.filter { it.isDigit() }.toIntOrNull() ?: 10
        (selectTopTv.context as? RouterListener)?.liveRoom?.toolBoxVM?.requestBonusPointsRankList(LPConstants.BonusPointType.TYPE_ALL, count)
        selectWindow.dismiss()
    }
}

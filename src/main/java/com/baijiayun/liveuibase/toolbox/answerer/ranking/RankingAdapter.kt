/*
 * Shows answer-ranking rows with a rank badge, name, group, correctness icon and award count, and
 * tracks which users are chosen for a batch "praise". setRankList fills the rows and works out who
 * can still be praised; row taps and selectAll fill waitPraiseList; praisedUser moves confirmed
 * users into hasPraisedList. Every change in selection is sent to SelectedListener as a status
 * code: 0 none, 1 some, 2 all selectable users, and -1 once nobody is left to praise. The group,
 * answer-detail and award data are swapped in through the update methods and read again on each
 * bind.
 */
package com.baijiayun.liveuibase.toolbox.answerer.ranking

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baijiayun.livebase.models.GroupItem
import com.baijiayun.livecore.models.LPAnswerRankModel
import com.baijiayun.livecore.models.LPGroupItem
import com.baijiayun.livecore.models.LPInteractionAwardModel
import com.baijiayun.livecore.models.LPUserAnswerDetail
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.databinding.BjyBaseAnswerWindowRankingItemBinding

/**
 * lpGroupItems and currentGroup are replaced by updateGroups, and awardValue by updateAward, so
 * they are declared var.
 */
class RankingAdapter(
    private val context: Context,
    private var lpGroupItems: List<LPGroupItem>,//分组信息
    private var currentGroup: GroupItem,//当前分组
    private var awardValue: LPInteractionAwardModel.AwardValue? = null,
    private val selectedListener: SelectedListener//选中状态接口
) : RecyclerView.Adapter<RankingAdapter.RankingViewHolder>() {


    /**
     * Maps a user number to that user's answer detail, and decides the correct or wrong icon.
     * While it is null, every row shows the wrong icon.
     */
    private var userNumber2DetailMap: Map<Any, LPUserAnswerDetail>? =
        null

    private val rankContentList = ArrayList<LPAnswerRankModel.AnswerRankContent>()//排行数据
    private val waitPraiseList = ArrayList<String>()//待点赞数据
    private val hasPraisedList = ArrayList<String>()//已经点赞过的数据
    /**
     * Filled only by setRankList and shrunk by praisedUser. Its size is the target that a full
     * selection is measured against.
     */
    private val curCanPraiseList = ArrayList<String>()//当前可点赞的数据，与已点赞的数据和待点赞的数据有关

    class RankingViewHolder(val binding: BjyBaseAnswerWindowRankingItemBinding) :
        RecyclerView.ViewHolder(binding.root)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RankingAdapter.RankingViewHolder {

        return RankingViewHolder(
            BjyBaseAnswerWindowRankingItemBinding.bind(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.bjy_base_answer_window_ranking_item, parent, false)
            )

        )

    }

    /**
     * Rows are recycled, so every visual property is set on both branches. Without that, a reused
     * row would keep the state of an earlier user.
     */
    override fun onBindViewHolder(holder: RankingViewHolder, position: Int) {
        val binding = holder.binding
        val item = rankContentList[position]
        // Users already praised get no checkbox and cannot be clicked, so they can never go back
        // into waitPraiseList.
        if (hasPraisedList.contains(item.userNumber)) {
            binding.viewSelect.visibility = View.INVISIBLE
            binding.root.isClickable = false
        } else {
            binding.viewSelect.visibility = View.VISIBLE
            binding.root.isClickable = true
            binding.viewSelect.isSelected = waitPraiseList.contains(item.userNumber)

        }
        //item点击事件
        binding.root.setOnClickListener {

            // The view's selected flag is the row's truth at click time. The list and the view are
            // flipped together to keep them in step.
            val isSelected = binding.viewSelect.isSelected
            //选中/取消选中(待点赞列表添加/移除)
            if (isSelected) {
                waitPraiseList.remove(item.userNumber)
            } else waitPraiseList.add(item.userNumber)
            binding.viewSelect.isSelected = !isSelected
            // With three selectable users, tapping two gives size 2 of 3 and reports status 1.
            // Tapping the third gives 3 == 3 and reports status 2.
            if (waitPraiseList.size == 0) {
                callBackSelected(0)
            } else if (waitPraiseList.size == curCanPraiseList.size) {
                callBackSelected(2)
            } else callBackSelected(1)

        }
        binding.root.isClickable = !hasPraisedList.contains(item.userNumber)

        // Clears any medal drawable left on a recycled row before this row's badge is chosen.
        binding.tvRankingNumber.setBackgroundResource(0)
        // Medal icons are used only when the current group has id 0. The single space blanks the
        // number so the icon shows alone.
        if (currentGroup.id == 0) {//前三名显示底色图标
            binding.tvRankingNumber.text=" "
            when (item.rank) {

                1 -> binding.tvRankingNumber.setBackgroundResource(R.drawable.base_answer_rank_first_icon)
                2 -> binding.tvRankingNumber.setBackgroundResource(R.drawable.base_answer_rank_second_icon)
                3 -> binding.tvRankingNumber.setBackgroundResource(R.drawable.base_answer_rank_third_icon)
                else -> binding.tvRankingNumber.text = item.rank.toString()
            }
        } else {//正常按排行显示
            binding.tvRankingNumber.text =item.rank.toString()
        }

        binding.tvRankingName.text = item.userName
        // 没有分组则分组名称不显示
        if (lpGroupItems.isEmpty()) {
            binding.tvGroupName.visibility = View.GONE
        } else {
            binding.tvGroupName.visibility = View.VISIBLE
            // If groupId matches no loaded group, the fallback from getGroupItemWithId supplies
            // the name.
            binding.tvGroupName.text = getGroupItemWithId(item.groupId).groupItemModel.name
        }
        binding.ivAnswerTrueOrFalse.setImageResource(
            if (userNumber2DetailMap?.get(item.userNumber)?.isCorrect == true) R.drawable.base_answer_true_icon
            else R.drawable.base_answer_false_icon

        )
        // The visibility is set inside the argument while the count is picked. Rows without praise
        // data are hidden but still formatted with 0.
        binding.tvPraiseScore.text =
            context.getString(
                R.string.base_ranking_score, if (hasPraiseValue(item.userNumber)) {
                    binding.tvPraiseScore.visibility = View.VISIBLE

                    awardValue!!.recordAward[item.userNumber]!!.typeCount[awardValue!!.awardType]
                } else {
                    binding.tvPraiseScore.visibility = View.INVISIBLE
                    0
                }
            )
    }

    override fun getItemCount(): Int {
        return rankContentList.size
    }


    /**
     * Rebuilds the selectable set from the new rows, leaving out users in hasPraisedList. Any
     * pending selection is dropped, because it may point to users no longer listed.
     */
    fun setRankList(list: List<LPAnswerRankModel.AnswerRankContent>) {
        rankContentList.clear()
        rankContentList.addAll(list)
        waitPraiseList.clear()
        curCanPraiseList.clear()
        rankContentList.forEach {
            if (!hasPraisedList.contains(it.userNumber)) {
                curCanPraiseList.add(it.userNumber)
            }
        }
        notifyDataSetChanged()
    }

    //判断是否含有点赞信息

    private fun hasPraiseValue(userNumber: String): Boolean {
        // Each link of the award chain is checked for null here, so that the !! chain in
        // onBindViewHolder only runs after this returns true.
        if (awardValue == null || awardValue!!.recordAward.isEmpty() || awardValue!!.recordAward[userNumber] == null || awardValue!!.recordAward[userNumber]!!.typeCount == null) {
            return false
        }
        val praiseValue = awardValue!!.recordAward[userNumber]!!
        // A typeCount with no "praise" entry still counts as having a value. Only an explicit
        // praise count of 0 returns false.
        if (null == praiseValue.typeCount["praise"]) {
            return true
        }
        return praiseValue.typeCount["praise"] != 0

    }

    /**
     * This is a linear search through the groups. When nothing matches, it returns a new id-0
     * group with a fixed name instead of null.
     */
    private fun getGroupItemWithId(groupId: Int): LPGroupItem {
        for (item in lpGroupItems) {
            if (item.id == groupId) {
                return item
            }
        }
        val groupItem = LPGroupItem(0)
        val gi = GroupItem(0)
        gi.name = "全部分组"
        groupItem.groupItemModel = gi
        return groupItem
    }

    //直接全选/全不选
    fun selectAll(status: Int) {
        // Status 2 adds every listed user not already praised, skipping duplicates. Any other
        // status clears the whole selection.
        if (status == 2) {
            rankContentList.forEach {
                if (!hasPraisedList.contains(it.userNumber) && !waitPraiseList.contains(it.userNumber)) {
                    waitPraiseList.add(it.userNumber)
                }
            }
        } else waitPraiseList.clear()
        notifyDataSetChanged()
    }

    interface SelectedListener {
        fun selected(selectedStatus: Int)
    }

    //回调自定义的选中状态
    fun callBackSelected(selectedStatus: Int) {
        selectedListener.selected(selectedStatus)
    }

    fun getWaitPraiseList(): List<String> {
        // Returns a copy, so callers cannot change the adapter's pending list.
        return ArrayList(waitPraiseList)
    }

    //点赞成功后
    fun praisedUser(userNumber: String) {
        // Only users that were pending move to hasPraisedList. The user is removed from
        // curCanPraiseList whether or not they were pending.
        if (waitPraiseList.contains(userNumber)) {
            waitPraiseList.remove(userNumber)
            hasPraisedList.add(userNumber)
        }
        curCanPraiseList.remove(userNumber)
        // Reports -1 when the last selectable user has been praised, and 0 otherwise, since a
        // successful praise leaves the selection reduced.
        if (isPraisedFull()) {
            selectedListener.selected(-1)
        } else {
            selectedListener.selected(0)
        }
    }

    //当前没有可点赞的用户
    fun isPraisedFull(): Boolean {
        return curCanPraiseList.size==0
    }

    /**
     * No notify happens here, so the new groups appear only when rows are next bound.
     */
    fun updateGroups(groups: List<LPGroupItem>, selectedGroupItem: GroupItem) {
        lpGroupItems = groups
        currentGroup = selectedGroupItem
    }

    fun updateDetail(detailMap: Map<Any, LPUserAnswerDetail>?) {
        userNumber2DetailMap = detailMap
        notifyDataSetChanged()
    }

    fun updateAward(value: LPInteractionAwardModel.AwardValue?) {
        awardValue = value
        notifyDataSetChanged()
    }

    //清空待点赞和已点赞数据
    fun reset() {
        // curCanPraiseList is left as it is and is rebuilt only by setRankList. Users cleared from
        // hasPraisedList become selectable again after the next setRankList call.
        waitPraiseList.clear()
        hasPraisedList.clear()
    }


}

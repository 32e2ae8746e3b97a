/*
 * Base of the reward pages (cash and gifts): the checks each page runs before sending (phone
 * bound, balance), and sending the chosen reward through the room's live-show VM.
 */
package com.baijiayun.liveshow.ui.toolbox.reward.fragment

import android.widget.Toast
import com.baijiayun.bjyutils.toast.ToastCompat
import com.baijiayun.livecore.models.livereward.LPLiveRewardConfigModel
import com.baijiayun.liveshow.ui.base.LiveShowBaseFragment
import com.baijiayun.liveshow.ui.toolbox.reward.RewardViewModel

abstract class RewardBaseFragment(protected val rewardViewModel: RewardViewModel) : LiveShowBaseFragment() {

    /** Checks the reward of this price and sends it; null when the chosen item has no price. */
    abstract fun clickToStartReward(price: Float?)

    abstract fun isNotEnoughBalance(price: Float): Boolean

    protected fun isNotBindPhone(): Boolean = rewardViewModel.coinBalance.value?.first != true

    protected fun startReward(configModel: LPLiveRewardConfigModel) {
        if (routerViewModel.liveRoom.liveShowVM.requestReward(configModel)) {
            showToastMessage("打赏成功")
        }
    }

    protected fun showToastMessage(message: String) {
        ToastCompat.showToast(contextReference, message, Toast.LENGTH_SHORT)
    }
}

/*
 * Shows the cash reward page: preset amounts from the router view model, plus a trailing custom
 * entry, in a paged grid, and sends a reward for the chosen amount. The selected row lives in
 * selectedPosition. Tapping a preset marks it and reveals its send button, while the custom entry
 * opens a dialog whose amount goes straight to clickToStartReward. That method checks the amount,
 * the minimum, phone binding, balance and the send interval in that order before calling
 * startReward. When binding or recharge is needed, the selection is saved on the router view model
 * for the next init to restore.
 */
package com.baijiayun.liveshow.ui.toolbox.reward.fragment

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.baijiayun.livecore.LiveSDK
import com.baijiayun.livecore.models.livereward.LPLiveRewardConfigModel
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.toolbox.reward.RewardViewModel
import com.baijiayun.liveshow.ui.toolbox.reward.dialog.CustomCashDialog
import com.baijiayun.liveshow.ui.view.HorizontalPageLayoutManager
import com.baijiayun.liveuibase.listeners.CallbackManager

class CashFragment(rewardViewModel: RewardViewModel) : RewardBaseFragment(rewardViewModel) {
    private var cashAdapter: CashAdapter? = null

    /** 选中的金额位置 */
    private var selectedPosition = -1

    override fun getLayoutId(): Int {
        return R.layout.bjy_show_fragment_cash
    }

    override fun init(view: View) {
        super.init(view)
        // Restore the selection saved before a phone-bind or recharge detour, then reset it to -1
        // so it is applied only once.
        selectedPosition = liveShowRouterViewModel.lastCashSelected
        liveShowRouterViewModel.lastCashSelected = -1

        cashAdapter = CashAdapter()
        view.findViewById<RecyclerView>(R.id.cash_recyclerView).apply {
            layoutManager = HorizontalPageLayoutManager(2, 3)
            adapter = cashAdapter

        }
        // setDatas copies the list and appends the custom entry, so the adapter always holds the
        // preset count plus one.
        cashAdapter?.setDatas(rewardViewModel.routerViewModel.cashModels)

    }

    override fun observeActions() {
        super.observeActions()
        // Only the data is reloaded; selectedPosition is kept, so it indexes whatever amount now
        // sits at that position.
        rewardViewModel.routerViewModel.notifyCashConfigChange.observe(this) {
            cashAdapter?.setDatas(rewardViewModel.routerViewModel.cashModels)
        }
    }

    override fun clickToStartReward(price: Float?) {
        // A null price comes from a preset whose text does not parse as a number.
        if (price == null || price <= 0) {
            showToastMessage("请选择打赏金额")
        } else {
            // For example, with a minimum of 1 and a price of 0.5, the toast is shown and nothing
            // is sent.
            if (price < liveShowRouterViewModel.minSetupMoney) {
                showToastMessage("自定义金额低于最低额度¥${liveShowRouterViewModel.minSetupMoney}")
            } else {
                if (isNotBindPhone()) {
                    rewardViewModel.notifyPhoneBind.value = Unit
                    // Saved here so the same row is selected again after the user returns from
                    // binding.
                    liveShowRouterViewModel.lastCashSelected = selectedPosition
                } else if (isNotEnoughBalance(price)) {
                    rewardViewModel.notifyRecharge.value = Unit
                    liveShowRouterViewModel.lastCashSelected = selectedPosition
                } else {
                    val currentTime = System.currentTimeMillis()
                    // The timestamp is written only after every check passes, so rejected taps do
                    // not restart the wait.
                    if (currentTime - liveShowRouterViewModel.lastClickTimeMillis < LiveSDK.LIVE_SHOW_GIFT_SEND_TIME_OUT) {
                        showToastMessage("请勿频繁打赏")
                        return
                    }
                    liveShowRouterViewModel.lastClickTimeMillis = currentTime
                    // Only the price is filled in on the config before sending.
                    val configModel = LPLiveRewardConfigModel(null, null, 0)
                    configModel.price = price
                    startReward(configModel)
                }
            }
        }
    }

    override fun isNotEnoughBalance(price: Float): Boolean {
        // coinBalance must already hold a value, or the !! throws. For example, a balance of 5 and
        // a price of 6 gives true, which routes to recharge.
        return rewardViewModel.coinBalance.value!!.second == 0f || rewardViewModel.coinBalance.value!!.second < price
    }

    inner class CashAdapter : RecyclerView.Adapter<CashViewHolder>() {

        private val CUSTOM_CASH = 1
        private var COMMON_CASH = 0
        private var items: List<String> = arrayListOf()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CashViewHolder {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.bjy_show_item_cash, parent, false)
            return CashViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemViewType(position: Int): Int {
            // The last position is always the custom entry that setDatas appended.
            return if (position == items.size - 1) CUSTOM_CASH
            else COMMON_CASH
        }

        override fun onBindViewHolder(viewHolder: CashViewHolder, position: Int) {
            val s = items[position]
            if (viewHolder.itemViewType == CUSTOM_CASH) {
                viewHolder.tvPrice.text = s
            } else {
                // Presets get the currency sign; the custom entry shows its label unchanged.
                viewHolder.tvPrice.text = "¥$s"
            }
            // Both branches run on every bind, so a recycled holder never keeps a stale selected
            // state or send listener.
            if (selectedPosition == position) {
                updateViewSelected(viewHolder, s.toFloatOrNull())
            } else {
                updateViewNormal(viewHolder)
            }

            viewHolder.itemView.setOnClickListener {
                if (viewHolder.itemViewType == CUSTOM_CASH) {
                    // The custom entry leaves selectedPosition unchanged; the amount from the
                    // dialog is validated and sent directly.
                    showCustomCashDialog { customPrice -> clickToStartReward(customPrice) }
                } else {
                    updateViewSelected(viewHolder, s.toFloatOrNull())
                    selectedPosition = position
                    CallbackManager.getInstance().cashClickListener?.onClick(s)
                    // A full refresh rebinds every row, which redraws the previously selected row
                    // as normal.
                    notifyDataSetChanged()
                }
            }
        }

        fun setDatas(items: List<String>) {
            // Copying keeps the caller's list from being modified by the added custom entry.
            val cloneItems = mutableListOf(*items.toTypedArray())
            cloneItems.add("自定义")
            this.items = cloneItems
            notifyDataSetChanged()
        }

        private fun updateViewSelected(viewHolder: CashViewHolder, cash: Float?) {
            viewHolder.itemView.isSelected = true
            viewHolder.tvCashSend.visibility = View.VISIBLE
            // The send button captures this row's amount, parsed when the row was bound.
            viewHolder.tvCashSend.setOnClickListener { clickToStartReward(cash) }
        }

        private fun updateViewNormal(viewHolder: CashViewHolder?) {
            viewHolder?.let {
                it.itemView.isSelected = false
                it.tvCashSend.visibility = View.GONE
                it.tvCashSend.setOnClickListener(null)
            }
        }

        private fun showCustomCashDialog(action: ((Float) -> Unit)? = null) {
            CustomCashDialog(requireContext()) { dialog, customPrice ->
                dialog.dismiss()
                action?.invoke(customPrice)
            }.apply {
                show()
                window?.let { window ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        window.decorView.windowInsetsController?.show(WindowInsets.Type.systemBars())
                    } else {
                        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    }
                }
            }
        }

    }

    class CashViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvPrice: TextView = itemView.findViewById(R.id.tvCashPrice)
        val tvCashSend: TextView = itemView.findViewById(R.id.tvCashSend)

        init {
            // Each item gets its own background drawable; the isSelected flag set by the adapter
            // switches its state.
            itemView.background = ContextCompat.getDrawable(itemView.context, R.drawable.bjy_show_bg_reward_item)
        }
    }

}

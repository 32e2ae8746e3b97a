/*
 * Shows the reward panel's gift list as a horizontally paged grid with one selectable cell, and
 * sends the selected gift after several checks. `init` builds the pager, page indicator and
 * adapter, then loads `giftModels` from the router view model. A config-change observer clears the
 * image cache and reloads the list. Pressing send on the selected cell calls `clickToStartReward`,
 * which checks in turn for a free gift, a missing phone binding, a low balance and the send
 * throttle. When a check sends the user to phone binding or recharge, the chosen index is kept in
 * `lastGiftSelected` so the next `init` can select it again.
 */
package com.baijiayun.liveshow.ui.toolbox.reward.fragment

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.baijiayun.bjyutils.screen.DisplayUtils
import com.baijiayun.glide.Glide
import com.baijiayun.glide.request.RequestOptions
import com.baijiayun.glide.request.target.SimpleTarget
import com.baijiayun.glide.request.transition.Transition
import com.baijiayun.livecore.LiveSDK
import com.baijiayun.livecore.models.livereward.LPLiveRewardConfigModel
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.toolbox.reward.RewardViewModel
import com.baijiayun.liveshow.ui.view.HorizontalPageLayoutManager
import com.baijiayun.liveshow.ui.view.PageIndicator
import com.baijiayun.liveshow.ui.view.PageScrollHelper
import com.baijiayun.liveuibase.listeners.CallbackManager

class GiftFragment(rewardViewModel: RewardViewModel) : RewardBaseFragment(rewardViewModel) {

    /**
     * Caches loaded gift images by adapter position, so a cell that is bound again is not fetched
     * again. It is sized to the gift list in `init` and made new on every config change, so old
     * images never sit under new indices.
     */
    lateinit var drawableList: Array<Drawable?>
    private var giftAdapter: GiftAdapter? = null
    /**
     * A value of -1 means nothing is selected. `clickToStartReward` indexes `giftModels` with this
     * value, so it can only run through a selected cell's send button.
     */
    private var selectedPosition = -1

    override fun getLayoutId(): Int = R.layout.bjy_show_fragment_gift

    /**
     * Compares the second value of the `coinBalance` pair with the price. The `!!` throws if no
     * balance has been posted yet.
     */
    override fun isNotEnoughBalance(price: Float): Boolean = rewardViewModel.coinBalance.value!!.second < price

    override fun init(view: View) {
        super.init(view)
        drawableList = arrayOfNulls(rewardViewModel.routerViewModel.giftModels.size)
        // The stored index is read and then reset to -1 at once, so a selection is restored only
        // one time.
        selectedPosition = liveShowRouterViewModel.lastGiftSelected
        liveShowRouterViewModel.lastGiftSelected = -1

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        val pageIndicator = view.findViewById<PageIndicator>(R.id.recyclerViewIndicator)
        giftAdapter = GiftAdapter()
        // Each page holds eight gifts: one row of eight on a pad, or two rows of four on a phone.
        if (DisplayUtils.isPad(requireContext())) {
            recyclerView.layoutManager = HorizontalPageLayoutManager(1, 8)
        } else {
            recyclerView.layoutManager = HorizontalPageLayoutManager(2, 4)
        }
        val pageScrollHelper = PageScrollHelper()
        recyclerView.adapter = giftAdapter
        pageScrollHelper.setUpRecycleView(recyclerView)
        pageIndicator.attachToRecyclerView(recyclerView, pageScrollHelper)
        // The indicator's observer is registered before `setDatas`, so the `notifyDataSetChanged`
        // inside it reaches the indicator and the pages get counted.
        giftAdapter?.registerAdapterDataObserver(pageIndicator.adapterDataObserver)
        giftAdapter?.setDatas(rewardViewModel.routerViewModel.giftModels)
    }

    override fun observeActions() {
        super.observeActions()
        rewardViewModel.routerViewModel.notifyGiftConfigChange.observe(this, Observer {
            // The cache is replaced before the reload, so positions from the old list cannot show
            // old images.
            drawableList = arrayOfNulls(rewardViewModel.routerViewModel.giftModels.size)
            giftAdapter?.setDatas(rewardViewModel.routerViewModel.giftModels)
        })
    }

    override fun clickToStartReward(price: Float?) {
        when {
            // Free gifts (null or 0 price) skip the phone and balance checks; only the throttle
            // applies to them.
            price == null || price == 0f -> {
                val currentTime = System.currentTimeMillis()
                // A click that comes sooner than `LIVE_SHOW_GIFT_SEND_TIME_OUT` after the last
                // accepted send is refused. A refused click does not update the timestamp, so the
                // wait always counts from the last send that went through.
                if ((currentTime - liveShowRouterViewModel.lastClickTimeMillis) < LiveSDK.LIVE_SHOW_GIFT_SEND_TIME_OUT) {
                    showToastMessage("请勿频繁打赏")
                    return
                }
                liveShowRouterViewModel.lastClickTimeMillis = currentTime
                startReward(rewardViewModel.routerViewModel.giftModels[selectedPosition])
            }

            // For paid gifts, the phone binding is checked before the balance. Storing the
            // selection lets the user come back to the same gift after binding.
            isNotBindPhone() -> {
                rewardViewModel.notifyPhoneBind.value = Unit
                liveShowRouterViewModel.lastGiftSelected = selectedPosition
            }

            // `price` is smart-cast to non-null here, because the first branch already handled
            // null.
            isNotEnoughBalance(price) -> {
                rewardViewModel.notifyRecharge.value = Unit
                liveShowRouterViewModel.lastGiftSelected = selectedPosition
            }


            else -> {
                val currentTime = System.currentTimeMillis()
                if ((currentTime - liveShowRouterViewModel.lastClickTimeMillis) < LiveSDK.LIVE_SHOW_GIFT_SEND_TIME_OUT) {
                    showToastMessage("请勿频繁打赏")
                    return
                }
                liveShowRouterViewModel.lastClickTimeMillis = currentTime
                startReward(rewardViewModel.routerViewModel.giftModels[selectedPosition])
            }
        }
    }


    inner class GiftAdapter : RecyclerView.Adapter<GiftViewHolder>() {
        /**
         * Holds the holder that currently shows the selected look, so a click on another cell can
         * turn it back without a full rebind.
         */
        private var lastSelectedViewHolder: GiftViewHolder? = null
        private var items: List<LPLiveRewardConfigModel> = ArrayList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.bjy_show_item_gift, parent, false)
            return GiftViewHolder(view)
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(viewHolder: GiftViewHolder, position: Int) {
            val model = items[position]
            // Binding the selected position moves the selected look onto this holder and clears it
            // from the holder that had it before.
            if (selectedPosition == position) {
                if (lastSelectedViewHolder != null) {
                    lastSelectedViewHolder?.itemView?.isSelected = false
                }
                viewHolder.itemView.isSelected = true
                lastSelectedViewHolder = viewHolder
                updateViewSelected(viewHolder, model)
            } else {
                viewHolder.itemView.isSelected = false
                updateViewNormal(viewHolder, model)
            }
            // A click first selects this cell and then turns the old selection back to normal. The
            // bounds check skips that step when nothing was selected or when the list has shrunk
            // below the old index.
            viewHolder.itemView.setOnClickListener {
                it.isSelected = true
                updateViewSelected(viewHolder, model)
                if (selectedPosition != position && selectedPosition != -1 && selectedPosition < items.size
                        && lastSelectedViewHolder?.adapterPosition == selectedPosition) {
                    if (lastSelectedViewHolder != null) {
                        lastSelectedViewHolder?.itemView?.isSelected = false
                    }
                    updateViewNormal(lastSelectedViewHolder, items[selectedPosition])
                }
                selectedPosition = position
                lastSelectedViewHolder = viewHolder
                // Also tells the global gift click listener, if one is set, which gift was picked.
                CallbackManager.getInstance().giftClickListener?.onClick(model)
            }
            // `context` is null while the fragment is detached; in that case no image is loaded.
            context?.let {
                if (drawableList[position] != null) {
                    viewHolder.ivGift.setImageDrawable(drawableList[position])
                } else {
                    // Shows a placeholder until Glide delivers the image. The callback stores the
                    // image in the cache that was current when the load began, and puts it into
                    // the holder only if that holder still shows this position of the same list.
                    val cache = drawableList
                    Glide.with(it).load(model.imgUrl)
                            .apply(RequestOptions().placeholder(R.drawable.bjy_show_ic_gift_placeholder))
                            .into(object : SimpleTarget<Drawable>() {
                                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                    // cache the loaded image so rebinding doesn't reload it
                                    cache[position] = resource
                                    if (cache === drawableList && viewHolder.adapterPosition == position) {
                                        viewHolder.ivGift.setImageDrawable(resource)
                                    }
                                }
                            })
                }
            }
            // The sticky badge is shown for any nonzero `specialEffects` value.
            viewHolder.ivSticky.visibility = if (model.specialEffects == 0) View.GONE else View.VISIBLE
        }

        /**
         * Replaces the whole list and refreshes every cell. The page indicator hears this change
         * through its registered observer.
         */
        fun setDatas(items: List<LPLiveRewardConfigModel>) {
            this.items = items
            notifyDataSetChanged()
        }

        /**
         * In the selected look, the name label shows the price, or the free text when the price is
         * 0f. The send button appears and passes `model.price` to `clickToStartReward`, so a price
         * of 0f goes to the free branch.
         */
        private fun updateViewSelected(viewHolder: GiftViewHolder, model: LPLiveRewardConfigModel) {
            viewHolder.tvPrice.visibility = View.GONE
            viewHolder.tvGiftName.text = if (model.price != 0f)
                getString(R.string.bjy_show_reward_gift_price, model.price)
            else getString(R.string.bjy_show_reward_free)
            viewHolder.tvGiftSend.visibility = View.VISIBLE
            viewHolder.tvGiftSend.setOnClickListener {
                clickToStartReward(model.price)
            }
        }

        /**
         * Takes a nullable holder because `lastSelectedViewHolder` may not be set yet. Clearing
         * the send listener means a normal cell can never start a reward.
         */
        private fun updateViewNormal(viewHolder: GiftViewHolder?, model: LPLiveRewardConfigModel) {
            viewHolder?.apply {
                tvPrice.text = if (model.price != 0f)
                    getString(R.string.bjy_show_reward_gift_price, model.price)
                else getString(R.string.bjy_show_reward_free)
                tvPrice.visibility = View.VISIBLE
                tvGiftName.text = model.name
                tvGiftSend.visibility = View.GONE
                tvGiftSend.setOnClickListener(null)
            }
        }

    }


    /**
     * Looks up each cell's child views once. The selected look is driven by `itemView.isSelected`,
     * which the adapter switches on this background.
     */
    class GiftViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivGift: ImageView = itemView.findViewById(R.id.iv_gift)
        val ivSticky: ImageView = itemView.findViewById(R.id.iv_sticky)
        val tvPrice: TextView = itemView.findViewById(R.id.tv_gift_price)
        val tvGiftName: TextView = itemView.findViewById(R.id.tv_gift_name)
        val tvGiftSend: TextView = itemView.findViewById(R.id.tv_gift_send)

        init {
            itemView.background = ContextCompat.getDrawable(itemView.context, R.drawable.bjy_show_bg_reward_item)
        }
    }
}

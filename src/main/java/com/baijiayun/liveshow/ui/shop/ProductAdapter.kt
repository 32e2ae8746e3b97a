/*
 * Renders the live-show shop product list in four layouts: teacher or assistant rows for on-shelf
 * products, the same rows for off-shelf products, student rows with a buy button, and a sort mode
 * with move-to-top and move-to-bottom buttons. getItemViewType picks the layout from the isSorting
 * flag, the room role and each product's shelf state. onCreateViewHolder sets the fixed look of
 * each layout once. onBindViewHolder fills per-product text, prices and image, then wires the
 * buttons directly or through bindOnSale and bindSortDrag. Shelf and explain requests go to
 * liveRoom.liveShowVM and navigation goes to ProductCallback; rows appear only after setData, and
 * sort mode reorders that same list in place.
 */
package com.baijiayun.liveshow.ui.shop

import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.baijiayun.bjyutils.toast.ToastCompat
import com.baijiayun.glide.Glide
import com.baijiayun.glide.request.RequestOptions
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.livecore.models.LPLiveProductModel
import com.baijiayun.liveshow.ui.R
import java.text.DecimalFormat
import java.util.Collections

/**
 * isSorting is fixed at construction, so an instance stays either a sort list or a normal list for
 * its whole life.
 */
class ProductAdapter(
    val context: Context,
    val liveRoom: LiveRoom,
    private val isSorting: Boolean,
    val callback: ProductCallback
) : RecyclerView.Adapter<ProductAdapter.ViewHolder>() {

    /**
     * These values are the switch keys in both onCreateViewHolder and onBindViewHolder, so a new
     * type must be handled in both places to get its look and its click listeners.
     */
    companion object {
        private const val ON_SALE = 0  //上架中
        private const val ON_SALE_STUDENT = 1  //上架中，学生  //和上面的一样，只是数据不同
        private const val NO_SHELF = 2  //未上架
        private const val SORT_DRAG = 3 //商品排序
    }

    /*
    * 操作台 VIEW TYPE
    * 1.学生 TYPE = 1
    * 2. 老师 TYPE = 0： 上架
    * 3. 老师 TYPE = 2： 未上架
    *
    * 商品列表 VIEW TYPE
    * 4. 商品拖拽排序 TYPE = 3
    * */

    // 列表数据源
    var productList: List<LPLiveProductModel>? = null
        /**
         * Only setData replaces this reference; the sort buttons and itemMove reorder the stored
         * list object itself rather than a separate one.
         */
        private set


    /**
     * Before setData the list is null, so the list shows zero rows and onBindViewHolder's non-null
     * assertion is never reached.
     */
    override fun getItemCount(): Int {
        return if (productList == null) 0 else productList!!.size
    }

    /**
     * RecyclerView reuses a holder only for rows of the same view type, so the static visibility,
     * text and colors set here stay valid across rebinds; only per-product state is set in
     * onBindViewHolder.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.live_show_item_product, viewGroup, false)
        val viewHolder = ViewHolder(itemView)
        when (viewType) {
            // Teacher view of an on-shelf product: the operation row shows the take-off-shelf
            // toggle, the explain button and the detail button.
            ON_SALE -> {
                viewHolder.optContainer.visibility = View.VISIBLE
                viewHolder.tvBuy.visibility = View.GONE
                viewHolder.tvProductExplain.visibility = View.VISIBLE
                viewHolder.tvDragTip.visibility = View.GONE
                viewHolder.tvChangeShelfStateOrTop.text =
                    context.getString(R.string.bjy_show_shop_turn_to_not_on_sale)
                viewHolder.tvChangeShelfStateOrTop.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.live_white
                    )
                )
                viewHolder.tvChangeShelfStateOrTop.setBackgroundResource(R.drawable.live_sell_go2opt_bg)
                viewHolder.tvDetailOrDown.text =
                       context.getString(R.string.bjy_show_shop_turn_to_detail)
            }
            // Students get only the buy button; the whole operation row is hidden.
            ON_SALE_STUDENT -> {
                //学生
                viewHolder.optContainer.visibility = View.GONE
                viewHolder.tvBuy.visibility = View.VISIBLE
            }
            // Off-shelf rows hide the explain button, since explaining is only wired in
            // bindOnSale, and the put-on-shelf toggle is always enabled.
            NO_SHELF -> {
                viewHolder.optContainer.visibility = View.VISIBLE
                viewHolder.tvBuy.visibility = View.GONE
                viewHolder.tvProductExplain.visibility = View.GONE
                viewHolder.tvDragTip.visibility = View.GONE
                viewHolder.tvChangeShelfStateOrTop.text =
                    context.getString(R.string.bjy_show_shop_turn_to_on_sale)
                viewHolder.tvChangeShelfStateOrTop.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.live_white
                    )
                )
                viewHolder.tvChangeShelfStateOrTop.setBackgroundResource(R.drawable.bjy_show_bg_enable_on_sale)
                viewHolder.tvChangeShelfStateOrTop.isEnabled = true
                viewHolder.tvDetailOrDown.text =
                    context.getString(R.string.bjy_show_shop_turn_to_detail)
            }

            // In sort mode the two operation buttons become move-to-top and move-to-bottom; their
            // enabled state depends on position and is set in bindSortDrag.
            SORT_DRAG -> {
                //商品区域固定为拖拽排序方式占位item
                viewHolder.optContainer.visibility = View.VISIBLE
                viewHolder.tvBuy.visibility = View.GONE
                viewHolder.tvProductExplain.visibility = View.GONE
                viewHolder.tvDragTip.visibility = View.VISIBLE
                viewHolder.tvChangeShelfStateOrTop.text =
                    context.getString(R.string.bjy_show_shop_sort_top)
                viewHolder.tvChangeShelfStateOrTop.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.live_white
                    )
                )
                viewHolder.tvChangeShelfStateOrTop.setBackgroundResource(R.drawable.live_sell_go2opt_bg)
                viewHolder.tvDetailOrDown.text =
                    context.getString(R.string.bjy_show_shop_sort_bottom)
            }
        }
        return viewHolder
    }

    /**
     * Sorting is checked first, so every row becomes SORT_DRAG regardless of role. Otherwise, for
     * a teacher, a product with isOnShelf false maps to NO_SHELF, and a null list or null flag
     * also falls to NO_SHELF through the else branch.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            isSorting -> {  //排序时，展示为拖拽排序展示Adapter
                SORT_DRAG
            }
            liveRoom.isTeacherOrAssistant -> { //讲师 根据状态处理商品列表
                when (productList?.get(position)?.isOnShelf) {
                    true -> {
                        //上架
                        ON_SALE
                    }
                    else -> {
                        NO_SHELF
                    }
                }
            }
            else -> {
                //学员
                ON_SALE_STUDENT
            }
        }
    }


    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val productModel = productList!!.get(position)
        viewHolder.tvProductName.text = productModel.name  //商品名称
        // Negative serial numbers are shown as 0.
        viewHolder.tvOrder.text = initOrder(productModel.serialNumber) //商品序号

        // A discount price of 0 or below shows the free text; 12.5 is formatted to "12.50" and
        // placed into the price-prefix template.
        if (productModel.discountPrice <= 0) {  //售价
            viewHolder.tvRealPrice.text = context.getString(R.string.bjy_show_shop_free)
        } else {
            viewHolder.tvRealPrice.text = String.format(
                context.getString(R.string.live_show_sell_price_prefix),
                DecimalFormat("0.00").format(productModel.discountPrice)
            )
        }
        // The original price is always shown with two decimals, struck through by the paint flag
        // set in ViewHolder.
        viewHolder.tvProductPrice.text =
            String.format(
                context.getString(R.string.live_show_sell_price_prefix),
                DecimalFormat("0.00").format(productModel.price)
            )

        // The explain marker compares this row's id with the product currently being explained; it
        // only changes when the row is rebound.
        if (productModel.id.equals(liveRoom.liveShowVM.explainProduct.id)) {
            viewHolder.tvExplainLabel.visibility = View.VISIBLE
            viewHolder.explainLayer.visibility = View.VISIBLE
        } else {
            viewHolder.tvExplainLabel.visibility = View.GONE
            viewHolder.explainLayer.visibility = View.GONE
        }
        // The placeholder shows while the image loads.
        val options: RequestOptions =
            RequestOptions().placeholder(R.drawable.live_show_ic_empty_sell_list)
        Glide.with(context)
            .asBitmap()
            .load(productModel.imgUrl)
            .apply(options)
            .into(viewHolder.ivIcon)

        // Listeners are reassigned on every bind so a recycled holder never keeps a closure over
        // its previous product.
        when (viewHolder.itemViewType) {
            ON_SALE -> {  //上架状态
                bindOnSale(viewHolder, productModel)
            }
            NO_SHELF -> {
                viewHolder.tvChangeShelfStateOrTop.setOnClickListener {
                    // The adapter only sends the request and notifies the callback; isOnShelf is
                    // not changed here, so the row's layout changes only when new data arrives
                    // through setData.
                    liveRoom.liveShowVM.requestChangeSaleState(productModel.id, true)
                    callback.onProductShelfStateChanged(productModel, true)
                }
                viewHolder.tvDetailOrDown.setOnClickListener {
                    callback.onOpenProductDetail(productModel)
                }
            }
            ON_SALE_STUDENT -> {    //立即购买
                viewHolder.tvBuy.setOnClickListener {
                    callback.onOpenBrowserToBuy(productModel)
                }
            }

            SORT_DRAG -> {  //拖拽排序
                bindSortDrag(viewHolder)
            }
        }
    }

    /*
    * viewHolder:holder内部使用的子View
    * productModel:holder对应的商品信息
    * */
    private fun bindOnSale(viewHolder: ViewHolder, productModel: LPLiveProductModel) {
        //是否禁用【取消上架】按钮
        viewHolder.tvChangeShelfStateOrTop.isEnabled =
            TextUtils.isEmpty(liveRoom.liveShowVM.explainProduct.id)
            || productModel.id != liveRoom.liveShowVM.explainProduct.id  //如果当前该商品是讲解商品，无法下架

        // Text color follows the enabled state above. Example: if product "A" is being explained,
        // row "A" is disabled with the assistant text color, while row "B" stays enabled and
        // white.
        viewHolder.tvChangeShelfStateOrTop.setTextColor(
            ResourcesCompat.getColor(  //如果禁用
                context.resources,
                if (TextUtils.isEmpty(liveRoom.liveShowVM.explainProduct.id) ||
                    productModel.id != liveRoom.liveShowVM.explainProduct.id
                ) R.color.live_white
                else R.color.base_assistant_text_color, null
            )
        )
        // With nothing being explained, every on-shelf row offers explain, labelled with
        // partnerConfig.productCustomRename or, when that is empty, the fixed fallback word.
        if (TextUtils.isEmpty(liveRoom.liveShowVM.explainProduct.id)) {
            viewHolder.tvProductExplain.text = context.getString(
                R.string.bjy_show_shop_explain,
                if (!TextUtils.isEmpty(liveRoom.partnerConfig.productCustomRename))
                    liveRoom.partnerConfig.productCustomRename else {
                    "商品"
                }
            )
        } else {
            // Only the row being explained offers cancel; other rows still offer explain, and
            // choosing one sends that product's id as a new explain request.
            if (productModel.id == liveRoom.liveShowVM.explainProduct.id) {  //取消讲解 控制
                viewHolder.tvProductExplain.text =
                    context.getString(
                        R.string.bjy_show_shop_cancel_explain
                    )
            } else {
                viewHolder.tvProductExplain.text = context.getString(
                    R.string.bjy_show_shop_explain,
                    if (!TextUtils.isEmpty(liveRoom.partnerConfig.productCustomRename))
                        liveRoom.partnerConfig.productCustomRename else {
                        "商品"
                    }
                )
            }
        }
        // Requests the take-off-shelf change and then notifies the host. This is reachable only
        // when the toggle is enabled, meaning the row is not the explained product.
        viewHolder.tvChangeShelfStateOrTop.setOnClickListener {
            liveRoom.liveShowVM.requestChangeSaleState(productModel.id, false)
            callback.onProductShelfStateChanged(productModel, false)
        }
        viewHolder.tvDetailOrDown.setOnClickListener {
            callback.onOpenProductDetail(productModel)
        }
        viewHolder.tvProductExplain.setOnClickListener { v ->
            if (!liveRoom.liveShowVM.isProductVisible()) {
                // Explaining needs isProductVisible; otherwise a toast is shown and no request is
                // made.
                ToastCompat.showToast(
                    context,
                    context.getString(R.string.bjy_show_shop_explain_before),
                    Toast.LENGTH_SHORT
                )
                return@setOnClickListener
            }
            // Clicking the row currently being explained sends an empty id, which is the cancel
            // branch; any other row sends its own id.
            if (!TextUtils.isEmpty(liveRoom.liveShowVM.explainProduct.id) && TextUtils.equals(
                    productModel.id,
                    liveRoom.liveShowVM.explainProduct.id
                )
            ) {
                liveRoom.liveShowVM.requestExplainProduct("")
            } else {
                liveRoom.liveShowVM.requestExplainProduct(productModel.id)
            }
        }
    }

    /*
    * 初始化拖拽排序界面
    * */
    private fun bindSortDrag(viewHolder: ViewHolder) {
        // Example: with [A, B, C], clicking top on C (position 2) gives [C, A, B]. Every position
        // shifts and the first and last rows change, so all rows are rebound.
        viewHolder.tvChangeShelfStateOrTop.setOnClickListener {
            topFirst(
                productList as ArrayList<LPLiveProductModel>,
                viewHolder.bindingAdapterPosition
            )
            notifyDataSetChanged()
        }
        // Example: with [A, B, C], clicking bottom on A (position 0) gives [B, C, A].
        viewHolder.tvDetailOrDown.setOnClickListener {
            downLast(
                productList as ArrayList<LPLiveProductModel>,
                viewHolder.bindingAdapterPosition
            )
            notifyDataSetChanged()
        }
        // Button states depend on position, so they are recomputed on every bind. With a single
        // product, neither move is possible.
        if (itemCount == 1) {   //仅有一个商品 禁用置顶 禁用置底
            viewHolder.tvChangeShelfStateOrTop.isEnabled = false
            viewHolder.tvChangeShelfStateOrTop.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.base_assistant_text_color
                )
            )
            viewHolder.tvDetailOrDown.isEnabled = false
            viewHolder.tvDetailOrDown.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.base_assistant_text_color
                )
            )
        } else {
            // The first row cannot move higher, but it can still go to the bottom.
            if (viewHolder.bindingAdapterPosition == 0) {   //当前位置为第一个 禁用置顶
                viewHolder.tvChangeShelfStateOrTop.isEnabled = false
                viewHolder.tvChangeShelfStateOrTop.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.base_assistant_text_color
                    )
                )
                viewHolder.tvDetailOrDown.isEnabled = true
                viewHolder.tvDetailOrDown.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.live_white
                    )
                )
            } else if (viewHolder.bindingAdapterPosition == itemCount - 1) {  //当前位置为最后一个 禁用置底
                // The last row can still go to the top but not lower.
                viewHolder.tvChangeShelfStateOrTop.isEnabled = true
                viewHolder.tvChangeShelfStateOrTop.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.live_white
                    )
                )
                viewHolder.tvDetailOrDown.isEnabled = false
                viewHolder.tvDetailOrDown.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.base_assistant_text_color
                    )
                )
            } else {
                // Middle rows can move either way.
                viewHolder.tvChangeShelfStateOrTop.isEnabled = true
                viewHolder.tvChangeShelfStateOrTop.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.live_white
                    )
                )
                viewHolder.tvDetailOrDown.isEnabled = true
                viewHolder.tvDetailOrDown.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.live_white
                    )
                )
            }
        }
    }

    /*
    * 商品置顶
    * */
    private fun topFirst(list: ArrayList<LPLiveProductModel>, position: Int) {
        // removeAt followed by insertion at index 0 shifts every earlier item down by one; the
        // position comes from bindingAdapterPosition at click time.
        val produceModel = list.removeAt(position)
        list.add(0, produceModel)
    }

    /*
    * 商品置底
    * */
    private fun downLast(list: ArrayList<LPLiveProductModel>, position: Int) {
        // Appending after removal keeps the relative order of all other items.
        val produceModel = list.removeAt(position)
        list.add(produceModel)
    }

    /*
    * 商品序号
    * */
    private fun initOrder(order: Int): String {
        // Example: -3 gives "0" and 7 gives "7".
        return if (order < 0) "0" else "$order"
    }

    /**
     * Replaces the whole list and redraws every row, so view types are recomputed from the new
     * shelf states.
     */
    fun setData(productList: List<LPLiveProductModel>) {
        this.productList = productList
        notifyDataSetChanged()
    }

    /*
    * 商品拖拽移动
    * */
    fun itemMove(fromPosition: Int, toPosition: Int) {
        // Swaps exactly two entries, so a drag reaches its target only through one call per
        // adjacent step. Example: moving index 0 to 2 as (0,1) then (1,2) turns [A, B, C] into [B,
        // C, A].
        if (productList != null) {
            Collections.swap(productList, fromPosition, toPosition)
            // notifyItemMoved moves the existing views without calling onBindViewHolder for them.
            notifyItemMoved(fromPosition, toPosition) //交换，刷新区间
        }
    }

    /**
     * Looks up all child views once per holder; onCreateViewHolder and the bind methods then
     * change only their visibility, text, colors and listeners.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivIcon: ImageView
        var tvOrder: TextView
        var tvProductName: TextView  //名字
        var tvRealPrice: TextView    //实价
        var tvProductPrice: TextView //旧价
        var tvBuy: TextView
        var optContainer: RelativeLayout
        var tvChangeShelfStateOrTop: TextView  //更改上下架 / 置顶
        var tvProductExplain: TextView //商品讲解
        var tvDetailOrDown: TextView //查看详情 / 置底
        var tvDragTip: TextView //拖拽提示
        var tvExplainLabel: TextView
        var explainLayer: View

        init {
            ivIcon = itemView.findViewById(R.id.live_show_product_icon)
            tvOrder = itemView.findViewById(R.id.live_show_product_order)
            tvProductName = itemView.findViewById(R.id.live_show_product_name)
            tvBuy = itemView.findViewById(R.id.live_show_product_buy)
            tvRealPrice = itemView.findViewById(R.id.live_show_product_real_price)
            tvProductPrice = itemView.findViewById(R.id.live_show_product_price)
            // Every row, whatever its type, draws the original price struck through.
            tvProductPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            optContainer = itemView.findViewById(R.id.live_show_product_opt_container)
            tvDetailOrDown = itemView.findViewById(R.id.live_show_product_check_detail_or_down)
            tvChangeShelfStateOrTop =
                itemView.findViewById(R.id.live_show_product_change_shelf_state_or_top)
            tvProductExplain = itemView.findViewById(R.id.live_show_product_explain)
            tvDragTip = itemView.findViewById(R.id.tv_drag_tip)
            tvExplainLabel = itemView.findViewById(R.id.live_show_explain_label)
            explainLayer = itemView.findViewById(R.id.live_show_explain_layer)
        }
    }

    /**
     * Host hooks for actions the adapter cannot complete itself; the rows call the buy,
     * shelf-change and detail methods from their click listeners.
     */
    interface ProductCallback {
        fun onOpenBrowserToBuy(productModel: LPLiveProductModel?)
        fun onProductShelfStateChanged(productModel: LPLiveProductModel?, onShelf: Boolean)
        fun onOpenProductDetail(productModel: LPLiveProductModel?)
        fun onBackToShop(fragment: Fragment)
        fun onExplainProduct(productModel: LPLiveProductModel)
    }
}

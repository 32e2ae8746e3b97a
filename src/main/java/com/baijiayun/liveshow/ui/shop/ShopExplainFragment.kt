/*
 * Shows a floating card for the product being explained in a live show, only to viewers who are
 * not teacher or assistant. Once the router reports navigation to the main screen, two streams
 * start. An explain event fills the card and shows it either large with a countdown or small in a
 * corner. A sell-list update hides the card when the product is gone or off shelf. Both streams
 * share the current product field to drop repeat pushes and detect removal. All three
 * subscriptions are disposed in onDestroy.
 */
package com.baijiayun.liveshow.ui.shop

import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.baijiayun.bjyutils.kt.getDp
import com.baijiayun.bjyutils.reactivex.RxUtils
import com.baijiayun.glide.Glide
import com.baijiayun.livecore.models.LPLiveProductModel
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.base.LiveShowBaseFragment
import com.baijiayun.liveuibase.listeners.CallbackManager
import com.baijiayun.liveuibase.widgets.RadiusImageView
import com.baijiayun.liveuibase.widgets.webview.ControllerWebView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit

/**
 * des 商品讲解功能
 **/
class ShopExplainFragment : LiveShowBaseFragment() {

    companion object {
        fun newInstance(): ShopExplainFragment {
            return ShopExplainFragment()
        }
    }

    /**
     * Lazy, so one Observer instance is registered. Only a true value starts the subscriptions;
     * false or null does nothing.
     */
    private val navigateToMainObserver: Observer<Boolean> by lazy {
        Observer {
            if (it == true) {
                initSuccess()
            }
        }
    }
    private var disposableOfExplain: Disposable? = null
    private var disposableOfProductUpdate: Disposable? = null
    /**
     * Countdown for the big card. It is disposed before each restart and whenever the card shrinks
     * or the explain stops, so at most one runs.
     */
    private var disposableOfTimer: Disposable? = null
    /**
     * The product currently shown, or null once the card is hidden. Its id is compared against new
     * pushes and against the sell list.
     */
    private var product: LPLiveProductModel? = null

    override fun getLayoutId(): Int {
        return R.layout.bjy_show_shop_explain_fragment
    }

    override fun init(view: View) {
        super.init(view)
        // Both containers stay hidden until an explain event with an id arrives.
        requireView().findViewById<ConstraintLayout>(R.id.shop_explain_product_container).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.shop_explain_close_container).visibility = View.GONE
        // Assigning flags replaces every paint flag with strike-through, so the original price
        // shows crossed out.
        requireView().findViewById<TextView>(R.id.shop_explain_product_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG//中划线
    }

    override fun observeActions() {
        // observeForever keeps delivering regardless of this fragment's lifecycle state.
        routerViewModel.actionNavigateToMain.observeForever(navigateToMainObserver)
    }

    override fun onDestroy() {
        super.onDestroy()
        RxUtils.dispose(disposableOfTimer)
        RxUtils.dispose(disposableOfExplain)
        RxUtils.dispose(disposableOfProductUpdate)
        routerViewModel.actionNavigateToMain.removeObserver(navigateToMainObserver)
    }

    private fun initSuccess() {
        // Events move to the main thread before the filter, so the role check and all view updates
        // run there. Teacher and assistant roles never see the card.
        disposableOfExplain = routerViewModel.liveRoom.liveShowVM.observableOfProductExplain
            .observeOn(AndroidSchedulers.mainThread())
            .filter { !routerViewModel.liveRoom.isTeacherOrAssistant }//不是老师助教的角色，才显示商品讲解
            .subscribe { product ->
                if (!TextUtils.isEmpty(product.id)) {
                    // A repeat push of the same id leaves the card, its size and any running
                    // countdown untouched.
                    if (product.id == this.product?.id) {//同一件商品重复推送
                        return@subscribe
                    }
                    this.product = product
                    initProduct(product)
                    // Partner configuration chooses between the big popup with countdown and going
                    // straight to the small corner card.
                    if (routerViewModel.liveRoom.partnerConfig.enableLiveSellrecommendProductPopup) {
                        showExplainProductBig()
                    } else {
                        showExplainProductSmall()
                    }
                } else {
                    // An empty id means explaining stopped. The countdown ends, both containers
                    // hide, and the product is cleared so the next push of any id shows again.
                    RxUtils.dispose(disposableOfTimer)
                    requireView().findViewById<ConstraintLayout>(R.id.shop_explain_product_container).visibility = View.GONE
                    requireView().findViewById<ConstraintLayout>(R.id.shop_explain_close_container).visibility = View.GONE
                    this.product = null
                }
            }
        disposableOfProductUpdate = routerViewModel.liveRoom.liveShowVM.observableOfSellProducts
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Returns early only when the shown product is in the list and on shelf.
                // Otherwise, including for an empty list, the card is hidden and the product
                // cleared.
                for (product in it) {
                    if (product.id == this.product?.id && product.isOnShelf) {//正在讲解的商品依然在售卖
                        return@subscribe
                    }
                }
                requireView().findViewById<ConstraintLayout>(R.id.shop_explain_product_container).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.shop_explain_close_container).visibility = View.GONE
                this.product = null
            }
    }

    private fun initProduct(product: LPLiveProductModel) {
        this.product = product
        // The listener captures this product and is replaced each time a new product is shown.
        requireView().findViewById<ConstraintLayout>(R.id.shop_explain_product_container).setOnClickListener {
            // A registered shop callback takes over the click and is handed the detail web view.
            if (CallbackManager.getInstance().shopProductCallback != null) {
                CallbackManager.getInstance().shopProductCallback?.onExplainProduct(
                    contextReference,
                    requireView().findViewById(R.id.shop_explain_product_detail_webview), product
                )
            } else {
                // Without a callback, the buy URL opens in the built-in detail web view.
                openProductDetail(product.buyUrl)
            }
        }
        requireView().findViewById<TextView>(R.id.shop_explain_product_name).text = product.name
        // The name is always set, but prices and image only while a context is attached.
        context?.let { ctx ->
            if (product.discountPrice <= 0) {
                requireView().findViewById<TextView>(R.id.shop_explain_product_real_price).text =
                    "免费"
            } else {
                requireView().findViewById<TextView>(R.id.shop_explain_product_real_price).text = String.format(ctx.getString(R.string.live_show_sell_price_prefix),
                    DecimalFormat("0.00").format(product.discountPrice))
            }
            requireView().findViewById<TextView>(R.id.shop_explain_product_price).text = String.format(ctx.getString(R.string.live_show_sell_price_prefix),
                DecimalFormat("0.00").format(product.price))
            Glide.with(ctx)
                .asBitmap()
                .load(product.imgUrl)
                .into(requireView().findViewById<RadiusImageView>(R.id.shop_explain_product_icon))
        }
    }

    private fun showExplainProductBig() {
        RxUtils.dispose(disposableOfTimer)
        // The interval emits ticks 0, 1, 2 and so on from subscription. The label counts from 15s
        // down, for example tick 3 shows 12s, and at tick 15 the card shrinks.
        disposableOfTimer = Observable.interval(0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                requireView().findViewById<TextView>(R.id.shop_explain_time).text = "${15 - it}s后 关闭"
                if (it == 15L) {
                    RxUtils.dispose(disposableOfTimer)
                    showExplainProductSmall()
                }
            }
        // Tapping the close area ends the countdown early and shrinks the card.
        requireView().findViewById<ConstraintLayout>(R.id.shop_explain_close_container).setOnClickListener {
            RxUtils.dispose(disposableOfTimer)
            showExplainProductSmall()
        }
        requireView().findViewById<AppCompatImageView>(R.id.shop_explain_close_small).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.shop_explain_close_container).visibility = View.VISIBLE
        // Width 0 with start and end tied to the parent fills it minus 35dp each side.
        // Height 0 with an "h" ratio makes the height follow the width.
        ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT).apply {
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            dimensionRatio = "h, 296 : 319.47"
            marginStart = 35f.getDp().toInt()
            marginEnd = 35f.getDp().toInt()
        }.run {
            requireView().findViewById<ConstraintLayout>(R.id.shop_explain_product_container).layoutParams = this
            requireView().findViewById<ConstraintLayout>(R.id.shop_explain_product_container).visibility = View.VISIBLE
        }
    }

    private fun showExplainProductSmall() {
        // The small close icon hides only the card and keeps the product. A later push of the same
        // id is then dropped and will not show it again.
        requireView().findViewById<AppCompatImageView>(R.id.shop_explain_close_small).visibility = View.VISIBLE
        requireView().findViewById<AppCompatImageView>(R.id.shop_explain_close_small).setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.shop_explain_product_container).visibility = View.GONE
        }
        requireView().findViewById<ConstraintLayout>(R.id.shop_explain_close_container).visibility = View.GONE
        // A fixed 122dp width anchored bottom-end, 8dp from the end and 83dp from the bottom. The
        // height is derived from the width by the ratio.
        ConstraintLayout.LayoutParams(122.getDp(), ConstraintLayout.LayoutParams.MATCH_CONSTRAINT).apply {
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            dimensionRatio = "h, 120 : 152"
            marginEnd = 8.getDp()
            bottomMargin = 83.getDp()
        }.run {
            requireView().findViewById<ConstraintLayout>(R.id.shop_explain_product_container).layoutParams = this
            requireView().findViewById<ConstraintLayout>(R.id.shop_explain_product_container).visibility = View.VISIBLE
        }
    }

    private fun openProductDetail(url: String) {
        // Closing through the web view's option listener hides it and turns drag-to-clear-screen
        // back on.
        requireView().findViewById<ControllerWebView>(R.id.shop_explain_product_detail_webview).setOnOptListener {
            liveShowRouterViewModel.enableDragClearScreen.value = true
            requireView().findViewById<ControllerWebView>(R.id.shop_explain_product_detail_webview).visibility = View.GONE
        }
        requireView().findViewById<ControllerWebView>(R.id.shop_explain_product_detail_webview).resetUrl(url)
        requireView().findViewById<ControllerWebView>(R.id.shop_explain_product_detail_webview).visibility = View.VISIBLE
        // Drag-to-clear-screen stays off while the detail page is open.
        liveShowRouterViewModel.enableDragClearScreen.value = false
    }
}

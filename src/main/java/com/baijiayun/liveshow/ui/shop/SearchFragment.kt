/*
 * Runs the product search page inside the shop. A tap on the search icon sends the typed text to
 * liveShowVM, and the results replace the list, the result count and the empty-state views.
 * Whenever the sell-product list changes, the current text is searched again. A product-explain
 * event only redraws the existing rows. At most one search subscription is kept alive at a time,
 * and it is cancelled when the view is destroyed.
 */
package com.baijiayun.liveshow.ui.shop

import android.view.View

import com.baijiayun.bjyutils.reactivex.RxUtils
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.livecore.models.LPLiveProductModel
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.base.LiveShowBaseFragment
import com.baijiayun.liveshow.ui.databinding.BjyShowFragmentShopSearchBinding
import com.baijiayun.liveuibase.utils.LinearLayoutWrapManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class SearchFragment(val callback: ProductAdapter.ProductCallback) : LiveShowBaseFragment() {
    /**
     * This stays null until init creates it, so every use goes through a null-safe call.
     */
    var adapter: ProductAdapter? = null

    val liveRoom: LiveRoom by lazy { routerViewModel.liveRoom }

    /**
     * This is set in init, and callbacks that run while it is null do nothing.
     */
    var binding: BjyShowFragmentShopSearchBinding? = null

    /**
     * This holds the latest search subscription apart from compositeDisposable, so a new query can
     * cancel only the old search.
     */
    private var disposeOfSearchResult: Disposable? = null

    override fun getLayoutId(): Int {
        return R.layout.bjy_show_fragment_shop_search
    }

    override fun init(view: View) {
        super.init(view)
        binding = BjyShowFragmentShopSearchBinding.bind(view)
        binding?.run {
            ivSearchBack.setOnClickListener {
                callback.onBackToShop(this@SearchFragment)
            }
            // throttleFirst drops taps that come within 500 ms of an accepted tap. For example,
            // taps at 0, 200 and 600 ms start searches only at 0 and 600 ms.
            compositeDisposable.add(RxUtils.clicks(ivStartSearch).throttleFirst(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                requestSearch(etSearchContent.text.toString())
            })
            adapter = ProductAdapter(contextReference, liveRoom, false, callback)
            recyclerSearchResult.layoutManager = LinearLayoutWrapManager(contextReference)
            recyclerSearchResult.adapter = adapter
        }
        // The page starts with an empty list, so it shows a count of 0 and the empty icon before
        // any search.
        updateSearchResult(ArrayList<LPLiveProductModel>())
    }

    override fun observeActions() {
        // Any change to the products on sale runs the current text again as a query, even if the
        // text is empty, so the results stay current.
        compositeDisposable.add(liveRoom.liveShowVM.observableOfSellProducts.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            // 更新搜索结果
            binding?.let {
                requestSearch(it.etSearchContent.text.toString())
            }
        })
        compositeDisposable.add(liveRoom.liveShowVM.observableOfProductExplain.observeOn(AndroidSchedulers.mainThread()).subscribe {
            adapter?.notifyDataSetChanged()
        })
    }

    private fun requestSearch(query: String) {
        // The previous search is cancelled first, so a slower earlier reply cannot overwrite the
        // results of a newer query.
        RxUtils.dispose(disposeOfSearchResult)
        disposeOfSearchResult = liveRoom.liveShowVM.getObservableOfSearchResults(query).observeOn(AndroidSchedulers.mainThread()).subscribe {
            updateSearchResult(it.productModels)
        }
    }

    private fun updateSearchResult(list: List<LPLiveProductModel>) {
        binding?.run {
            if (list.isEmpty()) {
                // An empty list shows a count of 0 and makes the empty icon and description
                // visible. Otherwise the count is list.size and both are hidden.
                tvSearchResultCount.text = getString(R.string.bjy_show_shop_search_result, 0)
                ivSearchEmptyIcon.visibility = View.VISIBLE
                tvSearchEmptyDesc.visibility = View.VISIBLE
            } else {
                tvSearchResultCount.text = getString(R.string.bjy_show_shop_search_result, list.size)
                ivSearchEmptyIcon.visibility = View.GONE
                tvSearchEmptyDesc.visibility = View.GONE
            }
            adapter?.setData(list)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The pending search is cancelled here, so results cannot reach the adapter after the view
        // is gone.
        disposeOfSearchResult?.dispose();
        disposeOfSearchResult = null
    }
}

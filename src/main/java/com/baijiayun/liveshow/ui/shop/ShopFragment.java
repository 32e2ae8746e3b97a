/*
 * Bottom-sheet dialog that lists live-room products, built as a teacher/assistant view or a
 * student view depending on the role of the LiveRoom passed in through setLiveRoom. onViewCreated
 * wires the adapter, views and scroll listeners, then loads the starting list from the live-show
 * VM and calls subscribe, which keeps the list, counts and shop switch in step with VM streams.
 * Paging requests go to the VM whenever the list reaches its bottom. Search and sort screens are
 * child fragments placed in flContainer, and onDestroyView undoes the router flags set in onAttach
 * and drops all subscriptions.
 */
package com.baijiayun.liveshow.ui.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.bjyutils.reactivex.RxUtils;
import com.baijiayun.bjyutils.screen.DisplayUtils;
import com.baijiayun.livebase.base.BaseDialogFragment;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPLiveProductModel;
import com.baijiayun.liveshow.ui.R;
import com.baijiayun.liveshow.ui.base.LiveShowRouterViewModel;
import com.baijiayun.liveuibase.listeners.CallbackManager;
import com.baijiayun.liveuibase.utils.LinearLayoutWrapManager;
import com.baijiayun.liveuibase.widgets.webview.ControllerWebView;
import com.google.android.material.tabs.TabLayout;
import com.growingio.android.sdk.autoburry.VdsAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class ShopFragment extends BaseDialogFragment {
    private FrameLayout flContainer;
    private AppCompatImageView ivSearch;
    private AppCompatImageView ivSort;
    private TextView tvStuCount, tvShowShop, tvSort, tvEmptyDesc;
    private ControllerWebView mWebView;
    private RecyclerView recyclerView;//商品列表
    private TabLayout tabLayout;
    private ImageView ivEmptyIcon;
    private Button btEmptyRefresh;
    private Switch swShowShop;

    private ProductAdapter productAdapter;
    private CompositeDisposable disposables;
    private LiveRoom liveRoom;
    private LiveShowRouterViewModel routerViewModel;
    /**
     * Time of the last requestNextPage call, shared by the touch listener and the scroll listener
     * so together they ask for at most one page per 1000 ms.
     */
    private long lastReqNextPageTime = 0L;
    /**
     * Holds the latest scroll delta from onScrolled, and -1 when there is nothing to replay;
     * onViewCreated applies it once with scrollBy and then resets it.
     */
    private int lastScrollDy = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.bjy_show_fragment_shop;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The router view model is scoped to the Activity, so these flags reach other screens;
        // drag-to-clear-screen stays off while the shop is open and is turned back on in
        // onDestroyView.
        routerViewModel = new ViewModelProvider(getActivity()).get(LiveShowRouterViewModel.class);
        routerViewModel.getEnableDragClearScreen().setValue(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentBackgroundColor(Color.TRANSPARENT);
        view.findViewById(R.id.live_show_product_close_bg).setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            dismissAllowingStateLoss();
        });
        // liveRoom must already be set here, since the adapter receives it and the role checks
        // below read it. Every product action goes to the external shop callback from
        // CallbackManager when one is registered; otherwise buy and detail open the item's buy URL
        // in the in-page web view, and explain and shelf changes do nothing.
        productAdapter = new ProductAdapter(contextReference, liveRoom,
                false, new ProductAdapter.ProductCallback() {
            @Override
            public void onBackToShop(Fragment fragment) {
                // Child screens such as search and sort hand themselves back here, so removing the
                // fragment and hiding flContainer brings the list back into view.
                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                flContainer.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(flContainer, View.GONE);
            }

            @Override
            public void onOpenBrowserToBuy(LPLiveProductModel item) {
                if (CallbackManager.getInstance().getShopProductCallback() != null) {
                    CallbackManager.getInstance().getShopProductCallback().onOpenBrowserToBuy(contextReference, mWebView, item);
                } else if (item != null) {
                    openProductDetail(item.getBuyUrl());
                }
            }

            @Override
            public void onOpenProductDetail(LPLiveProductModel item) {
                if (CallbackManager.getInstance().getShopProductCallback() != null) {
                    CallbackManager.getInstance().getShopProductCallback().onOpenProductDetail(contextReference, mWebView, item);
                } else if (item != null) {
                    openProductDetail(item.getBuyUrl());
                }
            }

            @Override
            public void onExplainProduct(LPLiveProductModel item) {
                if (CallbackManager.getInstance().getShopProductCallback() != null) {
                    CallbackManager.getInstance().getShopProductCallback().onExplainProduct(contextReference, mWebView, item);
                }
            }

            @Override
            public void onProductShelfStateChanged(LPLiveProductModel item, boolean shelfState) {
                if (CallbackManager.getInstance().getShopProductCallback() != null) {
                    CallbackManager.getInstance().getShopProductCallback().onProductShelfStateChanged(contextReference
                            , item, shelfState);
                }
            }
        });
        flContainer = view.findViewById(R.id.fragment_replace_container);
        tvStuCount = view.findViewById(R.id.tv_stu_count);
        tabLayout = view.findViewById(R.id.tl_shop);
        mWebView = view.findViewById(R.id.live_show_product_detail_webview);
        // The web view's own close action only hides it, so the page stays loaded until
        // openProductDetail calls resetUrl again.
        mWebView.setOnOptListener(() -> {
            mWebView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mWebView, View.GONE);
        });
        ivEmptyIcon = view.findViewById(R.id.live_show_product_empty_icon);
        tvEmptyDesc = view.findViewById(R.id.live_show_product_empty_desc);
        btEmptyRefresh = view.findViewById(R.id.live_show_product_empty_refresh);
        swShowShop = view.findViewById(R.id.show_shop_sw);
        tvShowShop = view.findViewById(R.id.show_shop_tv);
        ivSort = view.findViewById(R.id.iv_sort);
        tvSort = view.findViewById(R.id.tv_sort);
        ivSearch = view.findViewById(R.id.iv_search);

        ivSearch.setOnClickListener(view1 -> {
            VdsAgent.lambdaOnClick(view1);
            flContainer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(flContainer, View.VISIBLE);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            int containerId = flContainer.getId();
            // The search screen gets the adapter's callback so its items act exactly like the list
            // items here; replace makes sure only one child screen sits in flContainer at a time.
            SearchFragment searchFragment = new SearchFragment(productAdapter.getCallback());
            FragmentTransaction replaced = transaction.replace(containerId, searchFragment);
            VdsAgent.onFragmentTransactionReplace(transaction, containerId, searchFragment, replaced);
            replaced.commitAllowingStateLoss();
        });

        // Teachers and assistants get the on-sale/off-shelf tabs, the shop-visibility switch and
        // sorting; students get only a total count.
        if (liveRoom.isTeacherOrAssistant()) {
            //老师/助教 老板版
            tabLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tabLayout, View.VISIBLE);
            setTvTeaCount();//设置老师版个数
            // The listener is added before the first tab is selected so that a change of selection
            // rebuilds the list.
            tabLayout.addOnTabSelectedListener(listener);
            tabLayout.selectTab(tabLayout.getTabAt(0));//设置Tab默认为上架列表

            tvStuCount.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvStuCount, View.GONE);
            swShowShop.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(swShowShop, View.VISIBLE);
            // Saved state is turned off so Android does not restore an old checked value over the
            // one read from the VM below.
            swShowShop.setSaveEnabled(false);
            swShowShop.setShowText(false);
            swShowShop.setOnCheckedChangeListener((buttonView, isChecked) -> {
                VdsAgent.lambdaOnCheckedChangedCompoundButton(buttonView, isChecked);
                if (isChecked) {
                    tvShowShop.setText(getString(R.string.live_show_show_shop));
                    tvShowShop.setTextColor(ContextCompat.getColor(getContext(), R.color.live_white));
                } else {
                    tvShowShop.setText(getString(R.string.live_show_hide_shop));
                    tvShowShop.setTextColor(ContextCompat.getColor(getContext(), R.color.base_assistant_text_color));
                }
                // The comparison stops a loop: when the visibility stream calls setChecked, this
                // handler runs again, but it writes back to the VM only on a real change.
                if (liveRoom.getLiveShowVM().isProductVisible() != isChecked) {
                    liveRoom.getLiveShowVM().setProductVisible(isChecked);
                }
            });

            // Called after the listener is attached, so the label and color update whenever this
            // value differs from the switch's current state.
            swShowShop.setChecked(liveRoom.getLiveShowVM().isProductVisible());
            tvShowShop.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tvShowShop, View.VISIBLE);
            ivSort.setVisibility(View.VISIBLE);
            tvSort.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tvSort, View.VISIBLE);
            ivSort.setOnClickListener(view1 -> {
                VdsAgent.lambdaOnClick(view1);
                flContainer.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(flContainer, View.VISIBLE);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                int containerId = flContainer.getId();
                SortFragment sortFragment = new SortFragment(productAdapter.getCallback());
                FragmentTransaction replaced = transaction.replace(containerId, sortFragment);
                VdsAgent.onFragmentTransactionReplace(transaction, containerId, sortFragment, replaced);
                replaced.commitAllowingStateLoss();
            });
        } else {
            //学生
            tabLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tabLayout, View.GONE);
            tvStuCount.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tvStuCount, View.VISIBLE);

            swShowShop.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(swShowShop, View.GONE);
            tvShowShop.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvShowShop, View.GONE);
            ivSort.setVisibility(View.GONE);
            tvSort.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvSort, View.GONE);
        }

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutWrapManager(getContext()));
        recyclerView.setAdapter(productAdapter);
        // On any touch, if the list cannot scroll further down (positive direction), the next page
        // is requested, throttled by lastReqNextPageTime. Returning v.onTouchEvent keeps normal
        // scrolling working.
        recyclerView.setOnTouchListener((v, event) -> {
            if (!recyclerView.canScrollVertically(2)) {
                if (System.currentTimeMillis() - lastReqNextPageTime > 1000) {
                    liveRoom.getLiveShowVM().requestNextPage();
                    lastReqNextPageTime = System.currentTimeMillis();
                }
            }
            return v.onTouchEvent(event);
        });

        // Replays the last scroll delta stored from an earlier view, one time only.
        if (lastScrollDy != -1) {
            recyclerView.scrollBy(0, lastScrollDy);
            lastScrollDy = -1;
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // True when the last scroll moved toward the end (dy > 0), so stopping at the bottom
            // after scrolling up does not ask for another page.
            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (llm != null) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // 获取最后一个完全显示的ItemPosition
                        int lastVisibleItem = llm.findLastCompletelyVisibleItemPosition();
                        int totalItemCount = llm.getItemCount();
                        // 判断是否滚动到底部
                        if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                            if (System.currentTimeMillis() - lastReqNextPageTime > 1000) {
                                liveRoom.getLiveShowVM().requestNextPage();
                                lastReqNextPageTime = System.currentTimeMillis();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                isSlidingToLast = dy > 0;
                lastScrollDy = dy;
            }
        });

        // The starting list matches the default tab: on-sale products for staff, all sellable
        // products for students, with any product being explained moved to the top in both cases.
        if (liveRoom.isTeacherOrAssistant()) {
            //默认情况下展示上架的商品
            updateProductList(generateTopExplainModelList(liveRoom.getLiveShowVM().getProductsOnSale()));
            setTvTeaCount();//设置老师版个数
        } else {
            updateProductList(generateTopExplainModelList(liveRoom.getLiveShowVM().getSellProductsAll()));
            setTvStuCount(liveRoom.getLiveShowVM().getProductCount());//设置学生版个数
        }

        // A partner-defined product name replaces the default empty-state text as "暂无" followed by
        // that name.
        if (!TextUtils.isEmpty(liveRoom.getPartnerConfig().productCustomRename)) {
            tvEmptyDesc.setText("暂无" + liveRoom.getPartnerConfig().productCustomRename);
        }
        // Must run after every view field above is assigned, because the subscribers update those
        // views directly.
        subscribe();
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The dialog window does not resize or pan for the keyboard, which leaves the full-height
        // layout from setWindowParams unchanged.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        return dialog;
    }

    private void subscribe() {
        /*
         * 订阅事件
         */
        disposables = new CompositeDisposable();
        // throttleFirst passes on only the first refresh tap in each 1000 ms window.
        disposables.add(RxUtils.clicks(btEmptyRefresh)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(o -> liveRoom.getLiveShowVM().refreshProductList()));
        //订阅商品列表
        disposables.add(liveRoom.getLiveShowVM().getObservableOfSellProducts()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(productList -> {
                    // Staff lists are rebuilt from the VM's on-sale or off-shelf list for the
                    // selected tab, not from the emitted list, so the shown tab stays consistent
                    // and both tab counts are refreshed.
                    if (liveRoom.isTeacherOrAssistant()) {
                        List<LPLiveProductModel> list = tabLayout.getSelectedTabPosition() == 0 ?
                                generateTopExplainModelList(liveRoom.getLiveShowVM().getProductsOnSale()) :
                                liveRoom.getLiveShowVM().getProductsNotSale();
                        updateProductList(list);
                        setTvTeaCount();
                    } else {
                        updateProductList(generateTopExplainModelList(productList));
                    }
                }));
        //订阅数量/老师版个数
        disposables.add(liveRoom.getLiveShowVM().getObservableOfProductCount()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> {
                    if (liveRoom.isTeacherOrAssistant()) {
                        setTvTeaCount();
                    } else {
                        // Staff counts come from the two list sizes, so the emitted count is used
                        // only for students.
                        setTvStuCount(count);
                    }
                }));

        disposables.add(liveRoom.getLiveShowVM().getObservableOfProductVisible()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(productVisible -> {
                    if (liveRoom.isTeacherOrAssistant()) {
                        swShowShop.setChecked(productVisible);
                    } else {
                        // Students cannot keep the shop open once the host hides it; the dialog
                        // closes as soon as the product-visible stream emits false.
                        if (!productVisible) {
                            dismissAllowingStateLoss();
                        }
                    }
                }));
        disposables.add(liveRoom.getLiveShowVM().getObservableOfProductExplain()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // An explain change moves the top item, so the on-sale list is rebuilt for
                    // students and for staff on tab 0; the off-shelf tab does not change.
                    if (tabLayout.getSelectedTabPosition() == 0 || !liveRoom.isTeacherOrAssistant()) {
                        updateProductList(generateTopExplainModelList(liveRoom.getLiveShowVM().getProductsOnSale()));
                    }
                }));
    }

    /**
     * dataList must not be null. An empty list shows the icon, text and refresh button in place of
     * the list.
     */
    private void updateProductList(List<LPLiveProductModel> dataList) {
        productAdapter.setData(dataList);
        boolean isEmpty = dataList.size() == 0;
        ivEmptyIcon.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        tvEmptyDesc.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        VdsAgent.onSetViewVisibility(tvEmptyDesc, isEmpty ? View.VISIBLE : View.GONE);
        btEmptyRefresh.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        VdsAgent.onSetViewVisibility(btEmptyRefresh, isEmpty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        VdsAgent.onSetViewVisibility(recyclerView, isEmpty ? View.GONE : View.VISIBLE);
        // Posted so the check runs after the new data is laid out: if the items do not fill the
        // screen, the next page is requested at once, without the 1000 ms throttle.
        recyclerView.post(() -> {
            if (!recyclerView.canScrollVertically(2)) {
                liveRoom.getLiveShowVM().requestNextPage();
            }
        });
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle persistentState) {
        hideTitleBar();
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams params) {
        // With no context the window parameters are left as they are.
        if (getContext() == null) {
            return;
        }
        // Fills the screen height minus the status bar. The cast assumes the context is an
        // Activity.
        params.height = DisplayUtils.getScreenHeightPixels(getContext())
                - DisplayUtils.getStatusBarHeight((Activity) getContext());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM | Gravity.END;
        params.windowAnimations = R.style.BJYShowLiveBaseSendMsgDialogAnim;
    }

    /**
     * Must be called before the fragment's view is created; onViewCreated and every subscriber
     * dereference liveRoom.
     */
    public void setLiveRoom(LiveRoom liveRoom) {
        this.liveRoom = liveRoom;
    }

    /**
     * Tab labels are formatted from the current sizes of the on-sale and off-shelf lists. Nothing
     * is set unless both tabs exist.
     */
    private void setTvTeaCount() {
        TabLayout.Tab tabOnSale = tabLayout.getTabAt(0);
        TabLayout.Tab tabNoSale = tabLayout.getTabAt(1);
        if (tabOnSale != null && tabNoSale != null) {
            tabOnSale.setText(getString(R.string.bjy_show_on_sale, liveRoom.getLiveShowVM().getProductsOnSale().size()));
            tabNoSale.setText(getString(R.string.bjy_show_no_shelf, liveRoom.getLiveShowVM().getProductsNotSale().size()));
        }
    }

    private void setTvStuCount(int count) {
        if (tvStuCount != null) {
            if (TextUtils.isEmpty(liveRoom.getPartnerConfig().productCustomRename)) {
                // Builds "共N件商品", or uses the partner rename in place of 商品 when one is set.
                tvStuCount.setText("共" + count + "件商品");
            } else {
                tvStuCount.setText("共" + count + "件" + liveRoom.getPartnerConfig().productCustomRename);
            }
        }
    }

    /**
     * Tab 0 shows on-sale products with the explained one on top; every other tab shows off-shelf
     * products in VM order.
     */
    private TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            //上架商品列表
            if (tabLayout.getSelectedTabPosition() == 0) {
                updateProductList(generateTopExplainModelList(liveRoom.getLiveShowVM().getProductsOnSale()));
            } else {
                updateProductList(liveRoom.getLiveShowVM().getProductsNotSale());
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * When no product is being explained (empty id), the input list is returned unchanged.
     * Otherwise the explained product goes first and its copy in the list is skipped. Example:
     * explaining id "b" with [a, b, c] gives [b, a, c]. The VM's explain model is itself marked
     * on-shelf.
     */
    private List<LPLiveProductModel> generateTopExplainModelList(List<LPLiveProductModel> dataList) {
        if (TextUtils.isEmpty(liveRoom.getLiveShowVM().getExplainProduct().getId())) {
            return dataList;
        }
        LPLiveProductModel topExplain = liveRoom.getLiveShowVM().getExplainProduct();
        topExplain.setOnShelf(true);
        List<LPLiveProductModel> retList = new ArrayList<>();
        retList.add(topExplain);
        for (LPLiveProductModel model : dataList) {
            if (!Objects.equals(model.getId(), topExplain.getId())) {
                retList.add(model);
            }
        }
        return retList;
    }

    private void openProductDetail(String url) {
        // resetUrl loads the given URL before the web view is shown, covering the list until its
        // close action hides it again.
        mWebView.resetUrl(url);
        mWebView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mWebView, View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener was added only for staff, but it is removed every time the view is
        // destroyed.
        tabLayout.removeOnTabSelectedListener(listener);
        // Tells the other screens that the shop has closed and turns drag-to-clear-screen back on,
        // undoing onAttach, then disposes every subscription made in subscribe.
        routerViewModel.getActionCloseShopFragment().setValue(true);
        routerViewModel.getEnableDragClearScreen().setValue(true);
        RxUtils.dispose(disposables);
    }
}

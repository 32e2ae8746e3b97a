package com.baijiayun.liveuibase.listeners;

import android.content.Context;

import com.baijiayun.livecore.models.LPLiveProductModel;
import com.baijiayun.livecore.models.livereward.LPLiveRewardConfigModel;
import com.baijiayun.liveuibase.widgets.webview.ControllerWebView;

/**
 * The host app's hooks into the live-show shop and rewards: when the host sets a callback, the
 * shop hands it product clicks (with the web view to show a page in) and the reward panels tell
 * it which gift or amount was picked.
 */
public final class CallbackManager {

    private static final CallbackManager INSTANCE = new CallbackManager();
    private ShopProductCallback shopProductCallback;
    private OnGiftClickListener giftClickListener;
    private OnCashClickListener cashClickListener;

    private CallbackManager() {
    }

    public static CallbackManager getInstance() {
        return INSTANCE;
    }

    public ShopProductCallback getShopProductCallback() {
        return shopProductCallback;
    }

    public void setShopProductCallback(ShopProductCallback shopProductCallback) {
        this.shopProductCallback = shopProductCallback;
    }

    public OnGiftClickListener getGiftClickListener() {
        return giftClickListener;
    }

    public void setGiftClickListener(OnGiftClickListener giftClickListener) {
        this.giftClickListener = giftClickListener;
    }

    public OnCashClickListener getCashClickListener() {
        return cashClickListener;
    }

    public void setCashClickListener(OnCashClickListener cashClickListener) {
        this.cashClickListener = cashClickListener;
    }

    public interface ShopProductCallback {
        void onOpenBrowserToBuy(Context context, ControllerWebView webView, LPLiveProductModel product);

        void onOpenProductDetail(Context context, ControllerWebView webView, LPLiveProductModel product);

        void onExplainProduct(Context context, ControllerWebView webView, LPLiveProductModel product);

        void onProductShelfStateChanged(Context context, LPLiveProductModel product, boolean onShelf);
    }

    public interface OnGiftClickListener {
        void onClick(LPLiveRewardConfigModel gift);
    }

    public interface OnCashClickListener {
        void onClick(String cash);
    }
}

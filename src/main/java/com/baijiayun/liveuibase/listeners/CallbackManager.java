/*
 * Hooks the host app registers for the live-show screens: a shop callback that takes over buying,
 * product details, explaining and shelf changes (each gets the screen's web view to use), and
 * listeners told which cash amount or gift the user picked. Unset hooks leave the screens' own
 * behaviour.
 */
package com.baijiayun.liveuibase.listeners;

import android.content.Context;

import com.baijiayun.livecore.models.LPLiveProductModel;
import com.baijiayun.livecore.models.livereward.LPLiveRewardConfigModel;
import com.baijiayun.liveuibase.widgets.webview.ControllerWebView;

public class CallbackManager {
    private static final CallbackManager instance = new CallbackManager();
    private ShopProductCallback shopProductCallback;
    private OnCashClickListener cashClickListener;
    private OnGiftClickListener giftClickListener;

    public static CallbackManager getInstance() {
        return instance;
    }

    public ShopProductCallback getShopProductCallback() {
        return shopProductCallback;
    }

    public void setShopProductCallback(ShopProductCallback shopProductCallback) {
        this.shopProductCallback = shopProductCallback;
    }

    public OnCashClickListener getCashClickListener() {
        return cashClickListener;
    }

    public void setCashClickListener(OnCashClickListener cashClickListener) {
        this.cashClickListener = cashClickListener;
    }

    public OnGiftClickListener getGiftClickListener() {
        return giftClickListener;
    }

    public void setGiftClickListener(OnGiftClickListener giftClickListener) {
        this.giftClickListener = giftClickListener;
    }

    public interface ShopProductCallback {
        void onOpenBrowserToBuy(Context context, ControllerWebView webView, LPLiveProductModel product);

        void onOpenProductDetail(Context context, ControllerWebView webView, LPLiveProductModel product);

        void onExplainProduct(Context context, ControllerWebView webView, LPLiveProductModel product);

        void onProductShelfStateChanged(Context context, LPLiveProductModel product, boolean onShelf);
    }

    public interface OnCashClickListener {
        void onClick(String cash);
    }

    public interface OnGiftClickListener {
        void onClick(LPLiveRewardConfigModel gift);
    }
}

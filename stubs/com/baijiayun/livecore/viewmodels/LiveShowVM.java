/*
 * Stand-in for the live SDK's live-show view model: the current user's view of the room's shop and
 * rewards (LiveShowServer). The shop is loaded page by page (the room file's productPageSize);
 * students see only the products on shelf. Requests go to the server, whose notices come back
 * through the observables; a page loaded or a list refreshed is emitted on the sell-list stream.
 */
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPLiveProductModel;
import com.baijiayun.livecore.models.LPLiveProductSearchModel;
import com.baijiayun.livecore.models.livereward.LPLiveRewardConfigModel;
import com.baijiayun.livecore.server.LiveShowServer;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class LiveShowVM {
    private final LiveRoom room;
    private final PublishSubject<List<LPLiveProductModel>> pages = PublishSubject.create();
    private int loadedCount = -1;

    public LiveShowVM(LiveRoom room) {
        this.room = room;
    }

    private LiveShowServer shop() {
        return room.getServer().liveShow();
    }

    private String self() {
        return room.getCurrentUser().getUserId();
    }

    private int pageSize() {
        return Math.max(1, room.getServer().config.productPageSize);
    }

    /** All of the shop this user may see, in order. */
    private List<LPLiveProductModel> visible() {
        return shop().getProducts(!room.isTeacherOrAssistant());
    }

    /** The pages loaded so far. */
    private List<LPLiveProductModel> loaded() {
        if (loadedCount < 0) loadedCount = pageSize();
        List<LPLiveProductModel> all = visible();
        return new ArrayList<>(all.subList(0, Math.min(loadedCount, all.size())));
    }

    private List<LPLiveProductModel> loaded(boolean onShelf) {
        List<LPLiveProductModel> list = new ArrayList<>();
        for (LPLiveProductModel product : loaded()) {
            if (product.isOnShelf() == onShelf) list.add(product);
        }
        return list;
    }

    public List<LPLiveProductModel> getSellProductsAll() {
        return loaded();
    }

    public List<LPLiveProductModel> getProductsOnSale() {
        return loaded(true);
    }

    public List<LPLiveProductModel> getProductsNotSale() {
        return loaded(false);
    }

    /** How many products are on shelf in the whole shop. */
    public int getProductCount() {
        return shop().getProducts(true).size();
    }

    /** Loads the next page; nothing when all is loaded. */
    public void requestNextPage() {
        List<LPLiveProductModel> before = loaded();
        if (before.size() >= visible().size()) return;
        loadedCount += pageSize();
        pages.onNext(loaded());
    }

    /** Loads the shop again from its first page. */
    public void refreshProductList() {
        loadedCount = pageSize();
        pages.onNext(loaded());
    }

    /** The loaded list after each change of the shop or each page. */
    public Observable<List<LPLiveProductModel>> getObservableOfSellProducts() {
        return Observable.merge(shop().<Boolean>on(LiveShowServer.PRODUCTS, self()).map(changed -> loaded()), pages);
    }

    /** The count of products on shelf after each change of the shop. */
    public Observable<Integer> getObservableOfProductCount() {
        return shop().<Boolean>on(LiveShowServer.PRODUCTS, self()).map(changed -> getProductCount());
    }

    public void requestChangeSaleState(String productId, boolean onShelf) {
        shop().setOnShelf(self(), productId, onShelf);
    }

    /** Renumbers the shop: these ids first, in this order. */
    public void requestSortProducts(List<String> productIds) {
        shop().sort(self(), productIds);
    }

    /** The product being explained; its id is empty when none is. */
    public LPLiveProductModel getExplainProduct() {
        return shop().getExplainProduct();
    }

    /** Explains a product; an empty id ends explaining. */
    public void requestExplainProduct(String productId) {
        shop().explain(self(), productId == null ? "" : productId);
    }

    public Observable<LPLiveProductModel> getObservableOfProductExplain() {
        return shop().on(LiveShowServer.PRODUCT_EXPLAIN, self());
    }

    public boolean isProductVisible() {
        return shop().isProductVisible();
    }

    public void setProductVisible(boolean visible) {
        shop().setProductVisible(self(), visible);
    }

    public Observable<Boolean> getObservableOfProductVisible() {
        return shop().on(LiveShowServer.PRODUCT_VISIBLE, self());
    }

    public Observable<LPLiveProductSearchModel> getObservableOfSearchResults(String query) {
        return Observable.fromCallable(() -> new LPLiveProductSearchModel(query, shop().search(self(), query)));
    }

    // ---- rewards -------------------------------------------------------------------------

    public List<LPLiveRewardConfigModel> getGiftList() {
        return shop().getGifts();
    }

    public List<String> getCashList() {
        return shop().getCash();
    }

    public float getMinCashMoney() {
        return room.getServer().config.minCash;
    }

    public Observable<List<LPLiveRewardConfigModel>> getObservableOfGiftConfig() {
        return shop().on(LiveShowServer.GIFTS, self());
    }

    public Observable<List<String>> getObservableOfCashConfig() {
        return shop().on(LiveShowServer.CASH, self());
    }

    public float getBalance() {
        return shop().getBalance(self());
    }

    /** The balance now, then after each change. */
    public Observable<Float> getObservableOfBalance() {
        return shop().<Float>on(LiveShowServer.BALANCE, self()).startWith(getBalance());
    }

    public boolean isPhoneBound() {
        return shop().isPhoneBound(self());
    }

    /** Whether a phone is bound: now, then after binding. */
    public Observable<Boolean> getObservableOfPhoneBound() {
        return shop().<Boolean>on(LiveShowServer.PHONE_BOUND, self()).startWith(isPhoneBound());
    }

    /** Sends a gift or cash reward; false when the server refuses it (its error says why). */
    public boolean requestReward(LPLiveRewardConfigModel item) {
        return shop().reward(self(), item);
    }
}

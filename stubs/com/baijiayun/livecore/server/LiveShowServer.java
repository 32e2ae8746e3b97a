/*
 * Stands in for the live-show part of the live-class server: the shop's products (on or off
 * shelf, their order, the one being explained, whether the shop shows at all), the reward
 * settings (gifts, cash amounts, the lowest custom amount) and each user's reward account (coin
 * balance, phone bound). Rooms call these methods for their user's requests; tests call them for
 * the other side's actions (the back end adding a product, a user recharging or binding a phone).
 * Every change goes out as a notice, as the server echoes changes to its clients.
 */
package com.baijiayun.livecore.server;

import com.baijiayun.livebase.context.LPError;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livecore.models.LPLiveProductModel;
import com.baijiayun.livecore.models.livereward.LPLiveRewardConfigModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class LiveShowServer {
    // Kinds of notice; the value type follows each name.
    public static final String PRODUCTS = "products";               // Boolean, the list changed
    public static final String PRODUCT_VISIBLE = "product_visible"; // Boolean
    public static final String PRODUCT_EXPLAIN = "product_explain"; // LPLiveProductModel, empty id when none
    public static final String GIFTS = "gifts";                     // List<LPLiveRewardConfigModel>
    public static final String CASH = "cash";                       // List<String>
    public static final String BALANCE = "balance";                 // Float, to one user
    public static final String PHONE_BOUND = "phone_bound";         // Boolean, to one user

    /** One reward sent: by whom and what. */
    public static class Reward {
        public final String userNumber;
        public final LPLiveRewardConfigModel item;

        Reward(String userNumber, LPLiveRewardConfigModel item) {
            this.userNumber = userNumber;
            this.item = item;
        }
    }

    private final RoomServer server;
    private final RoomConfig config;
    private final PublishSubject<RoomServer.Notice> notices = PublishSubject.create();
    private final List<LPLiveProductModel> products = new ArrayList<>();
    private final Set<String> boundPhones;
    private String explainId = "";
    public final List<Reward> rewards = new ArrayList<>();

    LiveShowServer(RoomServer server) {
        this.server = server;
        this.config = server.config;
        for (LPLiveProductModel product : config.products) products.add(product.copy());
        products.sort(Comparator.comparingInt(LPLiveProductModel::getSerialNumber));
        boundPhones = new HashSet<>(config.phoneBound);
        if (config.explainProductId != null && getProduct(config.explainProductId) != null) explainId = config.explainProductId;
    }

    /** Notices of a kind sent to everyone or to userId. */
    @SuppressWarnings("unchecked")
    public <T> Observable<T> on(String kind, String userId) {
        return notices.filter(n -> n.kind.equals(kind) && (n.to == null || n.to.equals(userId))).map(n -> (T) n.value);
    }

    private void send(String kind, String to, Object value) {
        notices.onNext(new RoomServer.Notice(kind, to, value));
    }

    private boolean refused(String byUserId) {
        if (server.isAdmin(byUserId)) return false;
        server.sendError(byUserId, new LPError(-13, "only a teacher or assistant may do this"));
        return true;
    }

    // ---- shop ----------------------------------------------------------------------------

    /** The shop in its order, copied; only the products on shelf when onShelfOnly. */
    public List<LPLiveProductModel> getProducts(boolean onShelfOnly) {
        List<LPLiveProductModel> list = new ArrayList<>();
        for (LPLiveProductModel product : products) {
            if (!onShelfOnly || product.isOnShelf()) list.add(product.copy());
        }
        return list;
    }

    public LPLiveProductModel getProduct(String id) {
        for (LPLiveProductModel product : products) {
            if (product.getId().equals(id)) return product;
        }
        return null;
    }

    /** The back end adds a product at the end of the shop. */
    public void addProduct(LPLiveProductModel product) {
        LPLiveProductModel copy = product.copy();
        copy.setSerialNumber(products.size() + 1);
        products.add(copy);
        send(PRODUCTS, null, true);
    }

    /** Puts a product on or off shelf; taking the explained one off ends its explaining. */
    public void setOnShelf(String byUserId, String id, boolean onShelf) {
        LPLiveProductModel product = getProduct(id);
        if (refused(byUserId) || product == null || product.isOnShelf() == onShelf) return;
        product.setOnShelf(onShelf);
        if (!onShelf && id.equals(explainId)) explain(byUserId, "");
        send(PRODUCTS, null, true);
    }

    /** Reorders the shop: the ids given first, in that order, then the others; numbers 1, 2, ... */
    public void sort(String byUserId, List<String> ids) {
        if (refused(byUserId)) return;
        List<LPLiveProductModel> sorted = new ArrayList<>();
        for (String id : ids) {
            LPLiveProductModel product = getProduct(id);
            if (product != null && !sorted.contains(product)) sorted.add(product);
        }
        for (LPLiveProductModel product : products) {
            if (!sorted.contains(product)) sorted.add(product);
        }
        products.clear();
        products.addAll(sorted);
        for (int i = 0; i < products.size(); i++) products.get(i).setSerialNumber(i + 1);
        send(PRODUCTS, null, true);
    }

    public LPLiveProductModel getExplainProduct() {
        LPLiveProductModel product = getProduct(explainId);
        return product == null ? new LPLiveProductModel() : product.copy();
    }

    /** Explains a product on shelf; an empty id ends explaining. */
    public void explain(String byUserId, String id) {
        if (refused(byUserId)) return;
        LPLiveProductModel product = getProduct(id);
        if (!id.isEmpty() && (product == null || !product.isOnShelf())) {
            server.sendError(byUserId, new LPError(-15, "only a product on shelf can be explained"));
            return;
        }
        explainId = id;
        send(PRODUCT_EXPLAIN, null, getExplainProduct());
    }

    public boolean isProductVisible() {
        return config.productVisible;
    }

    /** The shop switch: whether students see the shop. */
    public void setProductVisible(String byUserId, boolean visible) {
        if (refused(byUserId) || config.productVisible == visible) return;
        config.productVisible = visible;
        send(PRODUCT_VISIBLE, null, visible);
    }

    /** The products whose names hold the query, ignoring case; students search only those on shelf. */
    public List<LPLiveProductModel> search(String userId, String query) {
        List<LPLiveProductModel> found = new ArrayList<>();
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return found;
        for (LPLiveProductModel product : getProducts(!server.isAdmin(userId))) {
            if (product.getName() != null && product.getName().toLowerCase(Locale.ROOT).contains(q)) found.add(product);
        }
        return found;
    }

    // ---- rewards -------------------------------------------------------------------------

    public List<LPLiveRewardConfigModel> getGifts() {
        return new ArrayList<>(config.gifts);
    }

    public List<String> getCash() {
        return new ArrayList<>(config.cash);
    }

    /** The back end changes the gifts on offer. */
    public void setGifts(List<LPLiveRewardConfigModel> gifts) {
        config.gifts = new ArrayList<>(gifts);
        send(GIFTS, null, getGifts());
    }

    /** The back end changes the preset cash amounts. */
    public void setCash(List<String> cash) {
        config.cash = new ArrayList<>(cash);
        send(CASH, null, getCash());
    }

    private String number(String userId) {
        LPUserModel user = server.getUser(userId);
        return user == null ? "" : user.number;
    }

    public float getBalance(String userId) {
        Float balance = config.balances.get(number(userId));
        return balance == null ? 0f : balance;
    }

    public boolean isPhoneBound(String userId) {
        return boundPhones.contains(number(userId));
    }

    /** The user recharges coins outside the room. */
    public void recharge(String userId, float amount) {
        Map<String, Float> balances = config.balances;
        balances.put(number(userId), getBalance(userId) + amount);
        send(BALANCE, userId, getBalance(userId));
    }

    /** The user binds a phone outside the room. */
    public void bindPhone(String userId) {
        boundPhones.add(number(userId));
        send(PHONE_BOUND, userId, true);
    }

    /** A user sends a reward: a paid one needs a bound phone and enough coins, which it costs. */
    public boolean reward(String userId, LPLiveRewardConfigModel item) {
        float price = item.getPrice();
        if (price > 0 && !isPhoneBound(userId)) {
            server.sendError(userId, new LPError(-16, "bind a phone before rewarding"));
            return false;
        }
        if (price > getBalance(userId)) {
            server.sendError(userId, new LPError(-17, "not enough coins"));
            return false;
        }
        if (price > 0) {
            config.balances.put(number(userId), getBalance(userId) - price);
            send(BALANCE, userId, getBalance(userId));
        }
        rewards.add(new Reward(number(userId), item));
        return true;
    }
}

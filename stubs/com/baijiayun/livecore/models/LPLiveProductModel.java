/*
 * Stand-in for the live SDK's live-show product: what the shop lists and the explain card shows.
 * The room file's "products" entries use these field names; serialNumber is the product's place
 * in the shop (sorting renumbers it).
 */
package com.baijiayun.livecore.models;

public class LPLiveProductModel {
    private String id = "";
    private String name;
    private String imgUrl;
    private String buyUrl;
    private float price;
    private float discountPrice;
    private int serialNumber;
    private boolean onShelf;

    public LPLiveProductModel() {
    }

    public LPLiveProductModel(String id, String name, float price, float discountPrice, boolean onShelf) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.discountPrice = discountPrice;
        this.onShelf = onShelf;
    }

    /** A copy, so a room's list never shares its objects with the server's. */
    public LPLiveProductModel copy() {
        LPLiveProductModel model = new LPLiveProductModel(id, name, price, discountPrice, onShelf);
        model.imgUrl = imgUrl;
        model.buyUrl = buyUrl;
        model.serialNumber = serialNumber;
        return model;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getBuyUrl() {
        return buyUrl;
    }

    public void setBuyUrl(String buyUrl) {
        this.buyUrl = buyUrl;
    }

    public float getPrice() {
        return price;
    }

    public float getDiscountPrice() {
        return discountPrice;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public boolean isOnShelf() {
        return onShelf;
    }

    public void setOnShelf(boolean onShelf) {
        this.onShelf = onShelf;
    }
}

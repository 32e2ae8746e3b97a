/*
 * Stand-in for the live SDK's reward item: a gift of the room file's "gifts" (name, picture,
 * price, and specialEffects other than 0 for a gift shown with an effect), or a cash reward, which
 * has only a price.
 */
package com.baijiayun.livecore.models.livereward;

public class LPLiveRewardConfigModel {
    private String name;
    private String imgUrl;
    private float price;
    private int specialEffects;

    public LPLiveRewardConfigModel(String name, String imgUrl, int specialEffects) {
        this.name = name;
        this.imgUrl = imgUrl;
        this.specialEffects = specialEffects;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getSpecialEffects() {
        return specialEffects;
    }
}

/*
 * Stand-in for the live SDK's product search answer: the products whose names hold the query.
 */
package com.baijiayun.livecore.models;

import java.util.List;

public class LPLiveProductSearchModel {
    public final String query;
    public final List<LPLiveProductModel> productModels;

    public LPLiveProductSearchModel(String query, List<LPLiveProductModel> productModels) {
        this.query = query;
        this.productModels = productModels;
    }
}

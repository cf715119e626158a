/*
 * Holds a shop name, an expiry value and a store id, which Gson maps from the keys shop_name,
 * expires_in and store_id.
 */
package com.syrivan.restful.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ZaloShopResponse {

    @Expose
    @SerializedName("shop_name")
    private String shopName;

    /**
     * A primitive long, so a missing or null expires_in leaves 0, which cannot be told apart from
     * an explicit 0.
     */
    @Expose
    @SerializedName("expires_in")
    private long expiresIn;

    @Expose
    @SerializedName("store_id")
    private Integer storeId;

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public Integer getStoreId() {
        return storeId;
    }

    public void setStoreId(Integer storeId) {
        this.storeId = storeId;
    }
}

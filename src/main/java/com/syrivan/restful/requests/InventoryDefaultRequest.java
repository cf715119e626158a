/*
 * Carries a store's inventory defaults as a Gson-mapped body whose JSON keys are fixed by the
 * SerializedName annotations, not by the Java field names.
 */
package com.syrivan.restful.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InventoryDefaultRequest {
    @SerializedName(value = "store_id")
    @Expose
    private Integer storeId;

    /**
     * As a primitive long this is 0 until set and is written even when never set, while the unset
     * Integer fields stay null and default Gson leaves them out.
     */
    @SerializedName(value = "free_fee_vc_from")
    @Expose
    private long freeFeeVcFrom;

    @SerializedName(value = "inventory_config")
    @Expose
    private Integer inventoryConfig;

    public long getFreeFeeVcFrom() {
        return freeFeeVcFrom;
    }

    public void setFreeFeeVcFrom(long freeFeeVcFrom) {
        this.freeFeeVcFrom = freeFeeVcFrom;
    }

    public Integer getInventoryConfig() {
        return inventoryConfig;
    }

    public void setInventoryConfig(Integer inventoryConfig) {
        this.inventoryConfig = inventoryConfig;
    }

    public Integer getStoreId() {
        return storeId;
    }

    public void setStoreId(Integer storeId) {
        this.storeId = storeId;
    }

}

/*
 * Request holding a single store_id, built through the nested Builder because the constructor is
 * private; each build() call copies the builder's storeId into a new instance.
 */
package com.syrivan.restful.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ZaloShopDeleteRequest {
    @SerializedName(value = "store_id")
    @Expose
    private Integer storeId;

    private ZaloShopDeleteRequest(Builder builder) {
        setStoreId(builder.storeId);
    }

    public Integer getStoreId() {
        return storeId;
    }

    public void setStoreId(Integer storeId) {
        this.storeId = storeId;
    }


    public static final class Builder {
        private Integer storeId;

        public Builder() {
        }

        /**
         * Seeds a builder from an existing request so a changed copy can be built without touching
         * the source.
         */
        public Builder(ZaloShopDeleteRequest copy) {
            this.storeId = copy.getStoreId();
        }

        public final Builder storeId(Integer storeId) {
            this.storeId = storeId;
            return this;
        }

        public final ZaloShopDeleteRequest build() {
            return new ZaloShopDeleteRequest(this);
        }
    }
}

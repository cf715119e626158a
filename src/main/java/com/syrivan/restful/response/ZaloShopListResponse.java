/*
 * Holds a list of shop records that Gson decodes from the JSON key "zalo". Each record is a
 * ZaloShop whose fields map one to one onto snake_case keys through @SerializedName. The outer
 * object only wraps the list, and all per-shop data lives in the inner class behind plain getters
 * and setters. The per-shop fields are boxed types or Strings, so any key missing for a shop
 * leaves that field null.
 */
package com.syrivan.restful.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ZaloShopListResponse {

    /**
     * Starts as an empty ArrayList, so when the JSON has no "zalo" key the getter returns an empty
     * list rather than null and callers can iterate at once. Gson replaces the list when the key
     * is present.
     */
    @Expose
    @SerializedName("zalo")
    private List<ZaloShop> zalo = new ArrayList<>();

    /**
     * Returns the stored list itself, not a copy, so adding or removing through it changes this
     * response.
     */
    public List<ZaloShop> getZalo() {
        return zalo;
    }

    /**
     * Stores whatever it is given, including null, which removes the empty-list default that the
     * getter otherwise provides.
     */
    public void setZalo(List<ZaloShop> zalo) {
        this.zalo = zalo;
    }

    /**
     * A non-static inner class, so outside code needs an enclosing instance to create one, as
     * list.new ZaloShop(). Gson builds the elements of zalo from this type.
     */
    public class ZaloShop {
        @Expose
        @SerializedName("id")
        private Integer id;
        @Expose
        @SerializedName("user_name")
        private String userName;
        @Expose
        @SerializedName("store_url")
        private String storeUrl;
        @Expose
        @SerializedName("type")
        private Integer type;
        @Expose
        @SerializedName("user_id")
        private Integer userId;
        @Expose
        @SerializedName("store_name")
        private String storeName;
        /**
         * The sync and config fields are Integer, not Boolean. They hold whatever number the JSON
         * sends and are null when the key is absent, so checks must compare numbers and guard
         * against null before unboxing.
         */
        @Expose
        @SerializedName("sync_order")
        private Integer syncOrder;
        @Expose
        @SerializedName("sync_inventory")
        private Integer syncInventory;
        @Expose
        @SerializedName("sync_product")
        private Integer syncProduct;
        /**
         * A 32-bit Integer. A JSON number beyond that range, or one with a fractional part, makes
         * Gson throw during parsing instead of truncating.
         */
        @Expose
        @SerializedName("last_time_sync")
        private Integer lastTimeSync;
        @Expose
        @SerializedName("auto_accept_order")
        private Integer autoAcceptOrder;
        @Expose
        @SerializedName("courier_config")
        private Integer courierConfig;
        @Expose
        @SerializedName("service_config")
        private Integer serviceConfig;
        @Expose
        @SerializedName("user_id_zalo")
        private String userIdZalo;


        /**
         * Kept as a String, although ZaloShopResponse reads the same key as a long. A numeric JSON
         * value is stored as its text, so 3600 becomes "3600" and must be parsed before any
         * arithmetic.
         */
        @Expose
        @SerializedName("expires_in")
        private String expiresIn;

        @Expose
        @SerializedName("free_fee_vc_from")
        private Integer freeFeeVcFrom;

        /**
         * The name and the numeric id of the inventory address come as two separate keys. Nothing
         * here keeps them consistent, so setting one does not change the other.
         */
        @Expose
        @SerializedName("inventory_address_shopee_name")
        private String inventoryAddressShopeeName;

        @Expose
        @SerializedName("inventory_address_shopee")
        private Integer inventoryAddressShopee;

        @Expose
        @SerializedName("inventory_config")
        private Integer inventoryConfig;

        @Expose
        @SerializedName("platform")
        private String platform;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getStoreUrl() {
            return storeUrl;
        }

        public void setStoreUrl(String storeUrl) {
            this.storeUrl = storeUrl;
        }

        public Integer getType() {
            return type;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        public Integer getUserId() {
            return userId;
        }

        public void setUserId(Integer userId) {
            this.userId = userId;
        }

        public String getStoreName() {
            return storeName;
        }

        public void setStoreName(String storeName) {
            this.storeName = storeName;
        }

        public Integer getSyncOrder() {
            return syncOrder;
        }

        public void setSyncOrder(Integer syncOrder) {
            this.syncOrder = syncOrder;
        }

        public Integer getSyncInventory() {
            return syncInventory;
        }

        public void setSyncInventory(Integer syncInventory) {
            this.syncInventory = syncInventory;
        }

        public Integer getSyncProduct() {
            return syncProduct;
        }

        public void setSyncProduct(Integer syncProduct) {
            this.syncProduct = syncProduct;
        }

        public Integer getLastTimeSync() {
            return lastTimeSync;
        }

        public void setLastTimeSync(Integer lastTimeSync) {
            this.lastTimeSync = lastTimeSync;
        }

        public Integer getAutoAcceptOrder() {
            return autoAcceptOrder;
        }

        public void setAutoAcceptOrder(Integer autoAcceptOrder) {
            this.autoAcceptOrder = autoAcceptOrder;
        }

        public Integer getCourierConfig() {
            return courierConfig;
        }

        public void setCourierConfig(Integer courierConfig) {
            this.courierConfig = courierConfig;
        }

        public Integer getServiceConfig() {
            return serviceConfig;
        }

        public void setServiceConfig(Integer serviceConfig) {
            this.serviceConfig = serviceConfig;
        }

        public String getUserIdZalo() {
            return userIdZalo;
        }

        public void setUserIdZalo(String userIdZalo) {
            this.userIdZalo = userIdZalo;
        }

        public String getExpiresIn() {
            return expiresIn;
        }

        public void setExpiresIn(String expiresIn) {
            this.expiresIn = expiresIn;
        }

        public Integer getFreeFeeVcFrom() {
            return freeFeeVcFrom;
        }

        public void setFreeFeeVcFrom(Integer freeFeeVcFrom) {
            this.freeFeeVcFrom = freeFeeVcFrom;
        }

        public String getInventoryAddressShopeeName() {
            return inventoryAddressShopeeName;
        }

        public void setInventoryAddressShopeeName(String inventoryAddressShopeeName) {
            this.inventoryAddressShopeeName = inventoryAddressShopeeName;
        }

        public Integer getInventoryAddressShopee() {
            return inventoryAddressShopee;
        }

        public void setInventoryAddressShopee(Integer inventoryAddressShopee) {
            this.inventoryAddressShopee = inventoryAddressShopee;
        }

        public Integer getInventoryConfig() {
            return inventoryConfig;
        }

        public void setInventoryConfig(Integer inventoryConfig) {
            this.inventoryConfig = inventoryConfig;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }
    }
}

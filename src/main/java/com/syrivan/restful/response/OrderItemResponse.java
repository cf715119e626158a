package com.syrivan.restful.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One row of the order list: id, tracking code, service and status, meta status, courier, creation
 * time in epoch seconds, receiver name, phone and city, money to collect, product name, verify
 * flag, receiver country id and the domain the order came from.
 */
public class OrderItemResponse {

    @Expose
    @SerializedName(value = "id")
    private Integer id;

    @Expose
    @SerializedName(value = "tracking_code")
    private String trackingCode;

    @Expose
    @SerializedName(value = "service_id")
    private int serviceId;

    @Expose
    @SerializedName(value = "status")
    private int status;

    @Expose
    @SerializedName(value = "meta_status")
    private MetaStatus metaStatus;

    @Expose
    @SerializedName(value = "courier")
    private Courier courier;

    @Expose
    @SerializedName(value = "time_create")
    private Long timeCreate;

    @Expose
    @SerializedName(value = "to_name")
    private String toName;

    @Expose
    @SerializedName(value = "to_phone")
    private String toPhone;

    @Expose
    @SerializedName(value = "to_order_address")
    private ToOrderAddress toOrderAddress;

    @Expose
    @SerializedName(value = "order_detail")
    private OrderDetail orderDetail;

    @Expose
    @SerializedName(value = "product_name")
    private String productName;

    @Expose
    @SerializedName(value = "verify_id")
    private int verifyId;

    @Expose
    @SerializedName(value = "to_country_id")
    private int toCountryId;

    @Expose
    @SerializedName(value = "domain")
    private String domain;

    public Integer getId() {
        return id;
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public int getServiceId() {
        return serviceId;
    }

    public int getStatus() {
        return status;
    }

    public MetaStatus getMetaStatus() {
        return metaStatus;
    }

    public Courier getCourier() {
        return courier;
    }

    public Long getTimeCreate() {
        return timeCreate;
    }

    public String getToName() {
        return toName;
    }

    public String getToPhone() {
        return toPhone;
    }

    public ToOrderAddress getToOrderAddress() {
        return toOrderAddress;
    }

    public OrderDetail getOrderDetail() {
        return orderDetail;
    }

    public String getProductName() {
        return productName;
    }

    public int getVerifyId() {
        return verifyId;
    }

    public int getToCountryId() {
        return toCountryId;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * Display name of the order status and the group it belongs to.
     */
    public static class MetaStatus {

        @Expose
        @SerializedName(value = "name")
        private String name;

        @Expose
        @SerializedName(value = "group_order_status")
        private GroupOrderStatus groupOrderStatus;

        public String getName() {
            return name;
        }

        public GroupOrderStatus getGroupOrderStatus() {
            return groupOrderStatus;
        }
    }

    /**
     * The status group id, e.g. 12 for orders waiting for approval.
     */
    public static class GroupOrderStatus {

        @Expose
        @SerializedName(value = "group_status")
        private int groupStatus;

        public int getGroupStatus() {
            return groupStatus;
        }
    }

    /**
     * The courier carrying the order, by name.
     */
    public static class Courier {

        @Expose
        @SerializedName(value = "name")
        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * Receiver address; the list shows only the city name.
     */
    public static class ToOrderAddress {

        @Expose
        @SerializedName(value = "city_name")
        private String cityName;

        public String getCityName() {
            return cityName;
        }
    }

    /**
     * Money part of the order; the list shows only the money to collect.
     */
    public static class OrderDetail {

        @Expose
        @SerializedName(value = "money_collect")
        private Long moneyCollect;

        public Long getMoneyCollect() {
            return moneyCollect;
        }
    }
}

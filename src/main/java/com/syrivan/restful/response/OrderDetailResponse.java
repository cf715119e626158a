/*
 * Gson builds one OrderDetailResponse from an order-detail reply and fills the nested static types
 * for items, receiver address, country, fees and status steps. meta_status reuses
 * OrderItemResponse.MetaStatus, so the list and the detail share one status shape. The getters
 * return the stored objects and lists themselves, not copies, so changes made through them show in
 * the response. Primitive int fields read 0 when their key is missing, while boxed and object
 * fields stay null.
 */
package com.syrivan.restful.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Full detail of one order: status and meta status, items, receiver name, phones and address,
 * receiver country, service id, checking and fragile flags, the fee breakdown and the status
 * journey.
 */
public class OrderDetailResponse {

    /**
     * With no id key the id reads 0, never null.
     */
    @Expose
    @SerializedName(value = "id")
    private int id;

    public int getId() {
        return id;
    }

    /**
     * A missing status key also reads 0, which cannot be told apart from a real status of 0.
     */
    @Expose
    @SerializedName(value = "status")
    private int status;

    /**
     * This is the same type the order list uses. Its group may be null, so check
     * getGroupOrderStatus() before reading the group id.
     */
    @Expose
    @SerializedName(value = "meta_status")
    private OrderItemResponse.MetaStatus metaStatus;

    /**
     * Starts empty, so a reply without the key still has a size.
     */
    @Expose
    @SerializedName(value = "order_items")
    private List<OrderItem> orderItems = new ArrayList<>();

    @Expose
    @SerializedName(value = "to_name")
    private String toName;

    @Expose
    @SerializedName(value = "to_phone")
    private String toPhone;

    /**
     * A reply without to_order_address leaves this null, so null-check it before reading the
     * street or city.
     */
    @Expose
    @SerializedName(value = "to_order_address")
    private ToOrderAddress toOrderAddress;

    /**
     * Missing to_country leaves this null. Check it before calling getId().
     */
    @Expose
    @SerializedName(value = "to_country")
    private ToCountry toCountry;

    @Expose
    @SerializedName(value = "service_id")
    private int serviceId;

    /**
     * checking and fragile are read as int flags, and a missing key gives 0.
     */
    @Expose
    @SerializedName(value = "checking")
    private int checking;

    @Expose
    @SerializedName(value = "fragile")
    private int fragile;

    /**
     * The fees object may be null, and each fee inside it is a boxed Double. Unboxing a missing
     * one, as in getScPvc().doubleValue(), throws NullPointerException.
     */
    @Expose
    @SerializedName(value = "order_detail")
    private OrderDetail orderDetail;

    /**
     * Starts empty, like orderItems.
     */
    @Expose
    @SerializedName(value = "order_status")
    private List<OrderStatus> orderStatus = new ArrayList<>();

    public int getStatus() {
        return status;
    }

    public OrderItemResponse.MetaStatus getMetaStatus() {
        return metaStatus;
    }

    /**
     * This returns the live list. Adding to it changes this response. An explicit JSON null for
     * order_items replaces the initial empty list with null.
     */
    public List<OrderItem> getOrderItems() {
        return orderItems;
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

    public ToCountry getToCountry() {
        return toCountry;
    }

    public int getServiceId() {
        return serviceId;
    }

    public int getChecking() {
        return checking;
    }

    public int getFragile() {
        return fragile;
    }

    public OrderDetail getOrderDetail() {
        return orderDetail;
    }

    /**
     * The same holds here as for getOrderItems. The list is returned as stored, and an explicit
     * JSON null leaves it null.
     */
    public List<OrderStatus> getOrderStatus() {
        return orderStatus;
    }

    /**
     * One product line: name, BSIN code, description and quantity.
     */
    public static class OrderItem {

        @Expose
        @SerializedName(value = "product_name")
        private String productName;

        @Expose
        @SerializedName(value = "bsin")
        private String bsin;

        @Expose
        @SerializedName(value = "description")
        private String description;

        /**
         * quantity is boxed, so a line without it gives null rather than 0.
         */
        @Expose
        @SerializedName(value = "quantity")
        private Integer quantity;

        public String getProductName() {
            return productName;
        }

        public String getBsin() {
            return bsin;
        }

        public String getDescription() {
            return description;
        }

        public Integer getQuantity() {
            return quantity;
        }
    }

    /**
     * Receiver address: street text, province (district) name, city name and zip code.
     */
    public static class ToOrderAddress {

        @Expose
        @SerializedName(value = "address")
        private String address;

        @Expose
        @SerializedName(value = "province_name")
        private String provinceName;

        @Expose
        @SerializedName(value = "city_name")
        private String cityName;

        @Expose
        @SerializedName(value = "zip_code")
        private String zipCode;

        public String getAddress() {
            return address;
        }

        public String getProvinceName() {
            return provinceName;
        }

        public String getCityName() {
            return cityName;
        }

        public String getZipCode() {
            return zipCode;
        }
    }

    /**
     * Receiver country: its id (237 is the home country) and name.
     */
    public static class ToCountry {

        /**
         * An id missing from the country object reads 0.
         */
        @Expose
        @SerializedName(value = "id")
        private int id;

        @Expose
        @SerializedName(value = "country_name")
        private String countryName;

        public int getId() {
            return id;
        }

        public String getCountryName() {
            return countryName;
        }
    }

    /**
     * Fee breakdown: shipping, COD and protection fees, the two discounts and the total
     * money to collect. Doubles, so a missing key stays null.
     */
    public static class OrderDetail {

        @Expose
        @SerializedName(value = "sc_pvc")
        private Double scPvc;

        @Expose
        @SerializedName(value = "sc_cod")
        private Double scCod;

        @Expose
        @SerializedName(value = "sc_pbh")
        private Double scPbh;

        @Expose
        @SerializedName(value = "sc_discount_pvc")
        private Double scDiscountPvc;

        @Expose
        @SerializedName(value = "sc_discount_cod")
        private Double scDiscountCod;

        /**
         * money_collect is a Double here, while OrderItemResponse.OrderDetail reads the same key
         * as Long. Code shared between list and detail must convert, for example longValue() of
         * 150000.0 gives 150000.
         */
        @Expose
        @SerializedName(value = "money_collect")
        private Double moneyCollect;

        public Double getScPvc() {
            return scPvc;
        }

        public Double getScCod() {
            return scCod;
        }

        public Double getScPbh() {
            return scPbh;
        }

        public Double getScDiscountPvc() {
            return scDiscountPvc;
        }

        public Double getScDiscountCod() {
            return scDiscountCod;
        }

        public Double getMoneyCollect() {
            return moneyCollect;
        }
    }

    /**
     * One journey step: status name, time in epoch seconds, city name and note.
     */
    public static class OrderStatus {

        @Expose
        @SerializedName(value = "status_name")
        private String statusName;

        /**
         * The time is in seconds. java.util.Date takes milliseconds, so multiply by 1000 first;
         * for example, 1,700,000,000 becomes 1,700,000,000,000. A missing key leaves it null.
         */
        @Expose
        @SerializedName(value = "time_create")
        private Long timeCreate;

        @Expose
        @SerializedName(value = "city_name")
        private String cityName;

        @Expose
        @SerializedName(value = "note")
        private String note;

        public String getStatusName() {
            return statusName;
        }

        /**
         * The getter returns the boxed value. Unboxing it straight into a long throws when the key
         * was missing.
         */
        public Long getTimeCreate() {
            return timeCreate;
        }

        public String getCityName() {
            return cityName;
        }

        public String getNote() {
            return note;
        }
    }
}

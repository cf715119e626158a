package com.syrivan.restful.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the fee quote for an order not yet tied to a service. It carries the sender (From), the
 * receiver (To), the parcel (Order), the option flags (Config) and the Domain. The keys are
 * PascalCase, like the map the order create call posts, so the two bodies use the same names.
 */
public class CalculateNoServiceRequest {

    @Expose
    @SerializedName(value = "From")
    private From from;

    @Expose
    @SerializedName(value = "To")
    private To to;

    @Expose
    @SerializedName(value = "Order")
    private Order order;

    @Expose
    @SerializedName(value = "Config")
    private Config config;

    @Expose
    @SerializedName(value = "Domain")
    private String domain;

    public void setFrom(From from) {
        this.from = from;
    }

    public void setTo(To to) {
        this.to = to;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Sender location: city, province (district) and ward ids, the stock (post id of the
     * sender) and, when one is picked, the post office id.
     */
    public static class From {

        @Expose
        @SerializedName(value = "City")
        private Integer city;

        @Expose
        @SerializedName(value = "Province")
        private Integer province;

        @Expose
        @SerializedName(value = "Ward")
        private Integer ward;

        @Expose
        @SerializedName(value = "Stock")
        private Integer stock;

        @Expose
        @SerializedName(value = "PostCode")
        private Integer postCode;

        public void setCity(Integer city) {
            this.city = city;
        }

        public void setProvince(Integer province) {
            this.province = province;
        }

        public void setWard(Integer ward) {
            this.ward = ward;
        }

        public void setStock(Integer stock) {
            this.stock = stock;
        }

        public void setPostCode(Integer postCode) {
            this.postCode = postCode;
        }
    }

    /**
     * Receiver location: address text, country id, zip code, phone code and the city,
     * province and ward ids.
     */
    public static class To {

        @Expose
        @SerializedName(value = "Address")
        private String address;

        @Expose
        @SerializedName(value = "Country")
        private Integer country;

        @Expose
        @SerializedName(value = "ZipCode")
        private String zipCode;

        @Expose
        @SerializedName(value = "PhoneCode")
        private String toPhoneCode;

        @Expose
        @SerializedName(value = "Ward")
        private Integer ward;

        @Expose
        @SerializedName(value = "City")
        private Integer city;

        @Expose
        @SerializedName(value = "Province")
        private Integer province;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setCountry(Integer country) {
            this.country = country;
        }

        public void setZipCode(String zipCode) {
            this.zipCode = zipCode;
        }

        public void setToPhoneCode(String toPhoneCode) {
            this.toPhoneCode = toPhoneCode;
        }

        public void setWard(Integer ward) {
            this.ward = ward;
        }

        public void setCity(Integer city) {
            this.city = city;
        }

        public void setProvince(Integer province) {
            this.province = province;
        }
    }

    /**
     * Parcel values: goods amount, weight, box size as "LxWxH" and the amount to collect
     * from the buyer. Amount is a primitive long and is always sent; Collect stays out when
     * never set.
     */
    public static class Order {

        @Expose
        @SerializedName(value = "Amount")
        private long amount;

        @Expose
        @SerializedName(value = "Weight")
        private Integer weight;

        @Expose
        @SerializedName(value = "BoxSize")
        private String boxSize;

        @Expose
        @SerializedName(value = "Collect")
        private Long collect;

        public void setAmount(long amount) {
            this.amount = amount;
        }

        public void setWeight(Integer weight) {
            this.weight = weight;
        }

        public void setBoxSize(String boxSize) {
            this.boxSize = boxSize;
        }

        public void setCollect(Long collect) {
            this.collect = collect;
        }
    }

    /**
     * Option flags, each sent as the caller's 1 or 2 value, plus the service id (0 asks for
     * every service on offer).
     */
    public static class Config {

        @Expose
        @SerializedName(value = "CoD")
        private Integer coD;

        @Expose
        @SerializedName(value = "Payment")
        private Integer payment;

        @Expose
        @SerializedName(value = "PaymentCod")
        private Integer paymentCod;

        @Expose
        @SerializedName(value = "Service")
        private Integer service;

        @Expose
        @SerializedName(value = "Protected")
        private Integer _protected;

        @Expose
        @SerializedName(value = "Checking")
        private Integer checking;

        @Expose
        @SerializedName(value = "Fragile")
        private Integer fragile;

        public void setCoD(Integer coD) {
            this.coD = coD;
        }

        public void setPayment(Integer payment) {
            this.payment = payment;
        }

        public void setPaymentCod(Integer paymentCod) {
            this.paymentCod = paymentCod;
        }

        public void setService(Integer service) {
            this.service = service;
        }

        public void setProtected(Integer _protected) {
            this._protected = _protected;
        }

        public void setChecking(Integer checking) {
            this.checking = checking;
        }

        public void setFragile(Integer fragile) {
            this.fragile = fragile;
        }
    }
}

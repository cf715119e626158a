/*
 * Maps a reply listing courier options and their fees onto a tree of objects that Gson fills from
 * JSON. The root holds a collected amount, a stock figure and a list of CourierSupport entries;
 * each entry holds a Fee, and the Fee nests Discount, Vas and Seller amounts. Amounts declared as
 * primitive long read as 0 when their key is missing, while Integer fields such as ids, lead times
 * and priority read as null. Keep that difference in mind when telling a zero amount from one the
 * server never sent. The nested classes only hold data and do no arithmetic.
 */
package com.syrivan.restful.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CalculateNoServiceResponse {

    /**
     * Holds the two amounts of the "discount" object inside a Fee, under the keys pvc and pcod.
     * Both are long, so a missing key gives 0. Seller repeats the same two keys, but the two
     * objects are separate and nothing here links their values.
     */
    public class Discount {

        @Expose
        @SerializedName(value = "pvc")
        private long pvc;

        @Expose
        @SerializedName(value = "pcod")
        private long pcod;

        public long getPvc() {
            return pvc;
        }

        public void setPvc(long pvc) {
            this.pvc = pvc;
        }

        public long getPcod() {
            return pcod;
        }

        public void setPcod(long pcod) {
            this.pcod = pcod;
        }

    }

    /**
     * One courier option from the "courier_support" array. It holds the courier and service
     * identity, display text in two description fields, a logo string, a pickup amount, several
     * lead-time figures, a priority and a nested Fee. Fields are declared next to their own
     * accessors, so field order here has no effect on JSON mapping.
     */
    public class CourierSupport {

        @Expose
        @SerializedName(value = "courier_id")
        private Integer courierId;

        public Integer getCourierId() {
            return courierId;
        }

        public void setCourierId(Integer courierId) {
            this.courierId = courierId;
        }

        @Expose
        @SerializedName(value = "service_id")
        private Integer serviceId;

        public Integer getServiceId() {
            return serviceId;
        }

        public void setServiceId(Integer serviceId) {
            this.serviceId = serviceId;
        }

        @Expose
        @SerializedName(value = "service_name")
        private String serviceName;

        public String getServiceName() {
            return serviceName;
        }

        public void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }

        @Expose
        @SerializedName(value = "courier_name")
        private String courierName;

        public String getCourierName() {
            return courierName;
        }

        public void setCourierName(String courierName) {
            this.courierName = courierName;
        }

        @Expose
        @SerializedName(value = "courier_description")
        private String courierDescription;

        public String getCourierDescription() {
            return courierDescription;
        }

        public void setCourierDescription(String courierDescription) {
            this.courierDescription = courierDescription;
        }

        @Expose
        @SerializedName(value = "courier_description_en")
        private String courierDescriptionEn;

        public String getCourierDescriptionEn() {
            return courierDescriptionEn;
        }

        public void setCourierDescriptionEn(String courierDescriptionEn) {
            this.courierDescriptionEn = courierDescriptionEn;
        }

        @Expose
        @SerializedName(value = "courier_logo")
        private String courierLogo;

        public String getCourierLogo() {
            return courierLogo;
        }

        public void setCourierLogo(String courierLogo) {
            this.courierLogo = courierLogo;
        }

        /**
         * Primitive long, so a reply without "money_pickup" shows up as 0 and cannot be told apart
         * from an explicit 0.
         */
        @Expose
        @SerializedName(value = "money_pickup")
        private long moneyPickup;

        public long getMoneyPickup() {
            return moneyPickup;
        }

        public void setMoneyPickup(long moneyPickup) {
            this.moneyPickup = moneyPickup;
        }

        @Expose
        @SerializedName(value = "leatime_delivery")
        private Integer leatimeDelivery;

        public Integer getLeatimeDelivery() {
            return leatimeDelivery;
        }

        public void setLeatimeDelivery(Integer leatimeDelivery) {
            this.leatimeDelivery = leatimeDelivery;
        }

        @Expose
        @SerializedName(value = "leatime_courier")
        private Integer leatimeCourier;

        public Integer getLeatimeCourier() {
            return leatimeCourier;
        }

        public void setLeatimeCourier(Integer leatimeCourier) {
            this.leatimeCourier = leatimeCourier;
        }

        @Expose
        @SerializedName(value = "leatime_total")
        private Integer leatimeTotal;

        public Integer getLeatimeTotal() {
            return leatimeTotal;
        }

        public void setLeatimeTotal(Integer leatimeTotal) {
            this.leatimeTotal = leatimeTotal;
        }

        @Expose
        @SerializedName(value = "leatime_ward")
        private Integer leatimeWard;

        public Integer getLeatimeWard() {
            return leatimeWard;
        }

        public void setLeatimeWard(Integer leatimeWard) {
            this.leatimeWard = leatimeWard;
        }

        /**
         * "leatime_str" and "leatime_string" are two separate keys with two separate fields;
         * nothing here fills one from the other.
         */
        @Expose
        @SerializedName(value = "leatime_str")
        private String leatimeStr;

        public String getLeatimeStr() {
            return leatimeStr;
        }

        public void setLeatimeStr(String leatimeStr) {
            this.leatimeStr = leatimeStr;
        }

        @Expose
        @SerializedName(value = "leatime_string")
        private String leatimeString;

        public String getLeatimeString() {
            return leatimeString;
        }

        public void setLeatimeString(String leatimeString) {
            this.leatimeString = leatimeString;
        }

        /**
         * Read as sent and nullable; nothing in this class sorts or filters the courier list by
         * it.
         */
        @Expose
        @SerializedName(value = "priority")
        private Integer priority;

        public Integer getPriority() {
            return priority;
        }

        public void setPriority(Integer priority) {
            this.priority = priority;
        }

        /**
         * Null when the option has no "fee" object, so check it before calling getTotalFee or the
         * other nested getters.
         */
        @Expose
        @SerializedName(value = "fee")
        private Fee fee;

        public Fee getFee() {
            return fee;
        }

        public void setFee(Fee fee) {
            this.fee = fee;
        }

    }

    /**
     * The cost breakdown for one courier option. It holds long amounts (total_fee, pvc,
     * pickup_fee, money_collect) and three nested objects (discount, vas, seller), each of which
     * is null when its key is missing. Every long amount is read on its own; nothing here checks
     * that total_fee equals any sum of the others.
     */
    public class Fee {

        @Expose
        @SerializedName(value = "discount")
        private Discount discount;

        /**
         * Taken from the reply as is, for example "total_fee": 35000 gives 35000. It is not
         * computed from pvc, pickup_fee or the vas amounts.
         */
        @Expose
        @SerializedName(value = "total_fee")
        private long totalFee;

        public long getTotalFee() {
            return totalFee;
        }

        public void setTotalFee(long totalFee) {
            this.totalFee = totalFee;
        }

        @Expose
        @SerializedName(value = "pvc")
        private long pvc;

        public long getPvc() {
            return pvc;
        }

        public void setPvc(long pvc) {
            this.pvc = pvc;
        }

        @Expose
        @SerializedName(value = "vas")
        private Vas vas;

        public Vas getVas() {
            return vas;
        }

        public void setVas(Vas vas) {
            this.vas = vas;
        }

        @Expose
        @SerializedName(value = "pickup_fee")
        private long pickupFee;

        public long getPickupFee() {
            return pickupFee;
        }

        public void setPickupFee(long pickupFee) {
            this.pickupFee = pickupFee;
        }

        public Discount getDiscount() {
            return discount;
        }

        public void setDiscount(Discount discount) {
            this.discount = discount;
        }

        @Expose
        @SerializedName(value = "seller")
        private Seller seller;

        public Seller getSeller() {
            return seller;
        }

        public void setSeller(Seller seller) {
            this.seller = seller;
        }

        /**
         * This money_collect belongs to one courier option's fee. It is a separate value from the
         * root-level money_collect, and nothing here keeps the two equal.
         */
        @Expose
        @SerializedName(value = "money_collect")
        private long moneyCollect;

        public long getMoneyCollect() {
            return moneyCollect;
        }

        public void setMoneyCollect(long moneyCollect) {
            this.moneyCollect = moneyCollect;
        }

    }

    /**
     * Seller-side amounts under "seller", in the keys pvc, pcod and discount. Here discount is a
     * plain long, while Fee's "discount" key maps to the Discount object, so the same key name has
     * a different type at each level.
     */
    public class Seller {

        @Expose
        @SerializedName(value = "pvc")
        private long pvc;

        public long getPvc() {
            return pvc;
        }

        public void setPvc(long pvc) {
            this.pvc = pvc;
        }

        @Expose
        @SerializedName(value = "pcod")
        private long pcod;

        public long getPcod() {
            return pcod;
        }

        public void setPcod(long pcod) {
            this.pcod = pcod;
        }

        @Expose
        @SerializedName(value = "discount")
        private long discount;

        public long getDiscount() {
            return discount;
        }

        public void setDiscount(long discount) {
            this.discount = discount;
        }

    }

    /**
     * Holds the two amounts under "vas", in the keys protected and cod, both long and 0 when
     * absent.
     */
    public class Vas {

        @Expose
        @SerializedName(value = "protected")
        private long _protected;

        @Expose
        @SerializedName(value = "cod")
        private long cod;

        public long getCod() {
            return cod;
        }

        public void setCod(long cod) {
            this.cod = cod;
        }

        public long getProtected() {
            return _protected;
        }

        public void setProtected(long _protected) {
            this._protected = _protected;
        }

    }

    /**
     * Root-level amount from the top of the reply, separate from each Fee's own money_collect.
     */
    @Expose
    @SerializedName(value = "money_collect")
    private long moneyCollect;

    public long getMoneyCollect() {
        return moneyCollect;
    }

    public void setMoneyCollect(long moneyCollect) {
        this.moneyCollect = moneyCollect;
    }

    /**
     * An Integer, so it is null when "stock" is absent, as opposed to 0 when the server sends 0.
     */
    @Expose
    @SerializedName(value = "stock")
    private Integer stock;

    public Integer getStock() {
        return stock;
    }

    public void setStock(Integer stock) {
        this.stock = stock;
    }

    /**
     * Gson fills this from the "courier_support" array in the order the JSON gives.
     */
    @Expose
    @SerializedName(value = "courier_support")
    private List<CourierSupport> courierSupport;

    /**
     * Gson uses this no-argument constructor when it builds the object, so a reply without
     * "courier_support" leaves an empty list instead of null. Callers can then loop over
     * getCourierSupport() without a null check in that case.
     */
    public CalculateNoServiceResponse() {
        courierSupport = new ArrayList<>();
    }

    public List<CourierSupport> getCourierSupport() {
        return courierSupport;
    }

    public void setCourierSupport(List<CourierSupport> courierSupport) {
        this.courierSupport = courierSupport;
    }

}

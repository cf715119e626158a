// Part of the backend stand-in (stubs/server): not app code, a small in-memory replacement of the app's server.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An order the stand-in holds, owned by one user. Fields are public so a test can build one and add
 * it with {@link Store#addOrder(Order)}; {@link #toJson(String)} writes it in the keys of the app's
 * OrderItemResponse.
 */
public final class Order {

    /** 0 means "not assigned yet": the store assigns the next free id. */
    public int id;
    public int userId;
    /** Null or empty: the store makes one (SV + 9 digits). */
    public String trackingCode;
    public int serviceId = 1;
    /** A code of {@link OrderStatus}; decides the group unless {@link #groupStatus} is set. */
    public int status = 12;
    /** Overrides the status table's name when set. */
    public String statusName;
    /** Overrides the status table's group when set; must be a group of {@link OrderStatus#GROUPS}. */
    public Integer groupStatus;
    public String courier = "Syrivan Express";
    /** Creation time in epoch seconds; 0 means "now" when added. */
    public long timeCreate;
    public String toName;
    public String toPhone;
    public String cityName = "";
    public long moneyCollect;
    public String productName = "";
    public int verifyId;
    /** 237 is the app's domestic country id (AppConstants.DOMESTIC_COUNTRY_ID). */
    public int toCountryId = 237;
    public String domain = "syrivan.app";

    // ---- detail fields (GET api/public/v1/order/show/{code}, the label PDF)

    /** Receiver's street address, district ("province_name" in the app) and zip code. */
    public String toAddress = "";
    public String provinceName = "";
    public String zipCode = "";
    /** The sender's city, used for the pickup-side steps of the status history; null = the owner's city. */
    public String fromCityName;
    /** 1 = the receiver may check the goods (services 1, 2); 1 = fragile (services 8, 9). */
    public int checking;
    public int fragile;
    /** Fees in the keys of order_detail; null = derived from the service and the COD amount. */
    public Long scPvc;
    public Long scCod;
    public Long scPbh;
    public Long scDiscountPvc;
    public Long scDiscountCod;
    /** Product lines; empty = one line made from {@link #productName}. */
    public final List<Item> items = new ArrayList<>();
    /**
     * The status history, oldest first: a creation entry, then one entry per status change. Filled by
     * {@link Store#addOrder(Order)} when empty (derived from the status) and appended to by
     * {@link Store#setStatus}.
     */
    public final List<Event> history = new ArrayList<>();

    /** One product line of order_items. */
    public static final class Item {
        public String productName;
        public String bsin;
        public String description = "";
        public int quantity = 1;

        public Item() {
        }

        public Item(String productName, String bsin, String description, int quantity) {
            this.productName = productName;
            this.bsin = bsin;
            this.description = description == null ? "" : description;
            this.quantity = quantity;
        }
    }

    /** One step of the status history (order_status[] of the detail). */
    public static final class Event {
        /** The status code reached, or {@link #CREATED} for the creation entry. */
        public final int status;
        /** Epoch seconds. */
        public final long time;
        public final String cityName;
        /** The note in English and Vietnamese (the same text twice for a free note). */
        public final String noteEn;
        public final String noteVi;

        public static final int CREATED = 0;

        public Event(int status, long time, String cityName, String noteEn, String noteVi) {
            this.status = status;
            this.time = time;
            this.cityName = cityName == null ? "" : cityName;
            this.noteEn = noteEn == null ? "" : noteEn;
            this.noteVi = noteVi == null ? this.noteEn : noteVi;
        }

        public String statusName(String language) {
            return status == CREATED ? OrderStatus.Lang.pick(language, "Order created", "Đã tạo đơn hàng")
                    : OrderStatus.nameOf(status, language);
        }

        public JsonObject toJson(String language) {
            JsonObject o = new JsonObject();
            o.addProperty("status", status);
            o.addProperty("status_name", statusName(language));
            o.addProperty("time_create", time);
            o.addProperty("city_name", cityName);
            o.addProperty("note", OrderStatus.Lang.isVietnamese(language) ? noteVi : noteEn);
            return o;
        }

        @Override
        public String toString() {
            return "Event{" + status + " at " + time + ", " + cityName + ", " + noteEn + "}";
        }
    }

    public Order() {
    }

    public Order(int userId, String trackingCode, int status, String toName, String toPhone) {
        this.userId = userId;
        this.trackingCode = trackingCode;
        this.status = status;
        this.toName = toName;
        this.toPhone = toPhone;
    }

    /** The effective group number (meta_status.group_order_status.group_status). */
    public int group() {
        if (groupStatus != null) {
            return groupStatus;
        }
        Integer group = OrderStatus.groupOf(status);
        if (group == null) {
            throw new IllegalStateException("Order " + trackingCode + ": unknown status " + status + " and no group_status");
        }
        return group;
    }

    /** The tab this order shows in (WAITING_ACCEPT, PICKING, ...). */
    public String tab() {
        return OrderStatus.tabOf(group());
    }

    /** The order in the JSON keys of com.syrivan.restful.response.OrderItemResponse. */
    public JsonObject toJson(String language) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("tracking_code", trackingCode);
        o.addProperty("service_id", serviceId);
        o.addProperty("status", status);

        JsonObject groupOrderStatus = new JsonObject();
        groupOrderStatus.addProperty("group_status", group());
        JsonObject metaStatus = new JsonObject();
        metaStatus.addProperty("name", statusName(language));
        metaStatus.add("group_order_status", groupOrderStatus);
        o.add("meta_status", metaStatus);

        JsonObject courierJson = new JsonObject();
        courierJson.addProperty("name", courier == null ? "" : courier);
        o.add("courier", courierJson);

        o.addProperty("time_create", timeCreate);
        o.addProperty("to_name", toName);
        o.addProperty("to_phone", toPhone);

        JsonObject address = new JsonObject();
        address.addProperty("city_name", cityName == null ? "" : cityName);
        o.add("to_order_address", address);

        JsonObject detail = new JsonObject();
        detail.addProperty("money_collect", moneyCollect);
        o.add("order_detail", detail);

        o.addProperty("product_name", productName);
        o.addProperty("verify_id", verifyId);
        o.addProperty("to_country_id", toCountryId);
        o.addProperty("domain", domain);
        return o;
    }

    /** The status name shown for this order (the override when set). */
    public String statusName(String language) {
        return statusName != null ? statusName : OrderStatus.nameOf(status, language);
    }

    /** Shipping fee: {@link #scPvc} or, when unset, the service's flat rate (international: 250 000). */
    public long shippingFee() {
        if (scPvc != null) {
            return scPvc;
        }
        if (toCountryId != Addresses.VIET_NAM) {
            return 250_000;
        }
        switch (serviceId) {
            case 2: return 22_000;
            case 3: return 45_000;
            case 4: return 35_000;
            case 7: return 25_000;
            case 8: return 40_000;
            case 9: return 18_000;
            default: return 30_000;
        }
    }

    /** COD fee: {@link #scCod} or 1% of the amount to collect, rounded up to 1 000, at least 5 000 (0 without COD). */
    public long codFee() {
        if (scCod != null) {
            return scCod;
        }
        if (moneyCollect <= 0) {
            return 0;
        }
        long fee = (moneyCollect + 99) / 100;
        fee = (fee + 999) / 1000 * 1000;
        return Math.max(5_000, fee);
    }

    /** The product lines: {@link #items}, or one line of {@link #productName}. */
    public List<Item> itemList() {
        if (!items.isEmpty()) {
            return items;
        }
        List<Item> list = new ArrayList<>();
        if (productName != null && !productName.isEmpty()) {
            list.add(new Item(productName, null, "", 1));
        }
        return list;
    }

    /**
     * The order in the JSON keys of com.syrivan.restful.response.OrderDetailResponse (plus id and
     * tracking_code, which that class does not read). order_status is the history, newest first.
     *
     * @param countryName the receiver country's name (to_country.country_name)
     */
    public JsonObject toDetailJson(String language, String countryName) {
        JsonObject o = toJson(language);
        JsonArray itemArray = new JsonArray();
        for (Item item : itemList()) {
            JsonObject i = new JsonObject();
            i.addProperty("product_name", item.productName == null ? "" : item.productName);
            if (item.bsin != null) {
                i.addProperty("bsin", item.bsin);
            }
            i.addProperty("description", item.description == null ? "" : item.description);
            i.addProperty("quantity", item.quantity);
            itemArray.add(i);
        }
        o.add("order_items", itemArray);
        o.addProperty("to_name", toName == null ? "" : toName);
        o.addProperty("to_phone", toPhone == null ? "" : toPhone);

        JsonObject address = new JsonObject();
        address.addProperty("address", toAddress == null ? "" : toAddress);
        address.addProperty("province_name", provinceName == null ? "" : provinceName);
        address.addProperty("city_name", cityName == null ? "" : cityName);
        address.addProperty("zip_code", zipCode == null ? "" : zipCode);
        o.add("to_order_address", address);

        JsonObject country = new JsonObject();
        country.addProperty("id", toCountryId);
        country.addProperty("country_name", countryName == null ? "" : countryName);
        o.add("to_country", country);

        o.addProperty("checking", checking);
        o.addProperty("fragile", fragile);

        JsonObject detail = new JsonObject();
        detail.addProperty("sc_pvc", shippingFee());
        detail.addProperty("sc_cod", codFee());
        detail.addProperty("sc_pbh", scPbh == null ? 0 : scPbh);
        detail.addProperty("sc_discount_pvc", scDiscountPvc == null ? 0 : scDiscountPvc);
        detail.addProperty("sc_discount_cod", scDiscountCod == null ? 0 : scDiscountCod);
        detail.addProperty("money_collect", moneyCollect);
        o.add("order_detail", detail);

        JsonArray steps = new JsonArray();
        for (int i = history.size() - 1; i >= 0; i--) {
            steps.add(history.get(i).toJson(language));
        }
        o.add("order_status", steps);
        return o;
    }

    @Override
    public String toString() {
        return "Order{" + id + ", " + trackingCode + ", user " + userId + ", status " + status + "}";
    }
}

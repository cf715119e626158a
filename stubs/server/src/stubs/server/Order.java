// Part of the backend stand-in (stubs/server): not app code, a small in-memory replacement of the app's server.
package stubs.server;

import com.google.gson.JsonObject;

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
    /** 237 is the app's domestic country id (AppConstants.REQUEST_CODE). */
    public int toCountryId = 237;
    public String domain = "syrivan.app";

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
        metaStatus.addProperty("name", statusName != null ? statusName : OrderStatus.nameOf(status, language));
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

    @Override
    public String toString() {
        return "Order{" + id + ", " + trackingCode + ", user " + userId + ", status " + status + "}";
    }
}

// Part of the backend stand-in (stubs/server): not app code, the users' pickup addresses (warehouses).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each user's pickup addresses ("inventory config"). Routes (signed in):
 * <ul>
 * <li>{@code GET api/public/v1/inventory-config/show}: the user's warehouses, oldest first.</li>
 * <li>{@code GET api/public/v1/inventory-config/show-with-postoffice} and {@code api/v1/...} (lat, lng):
 *     the user's warehouses in use ({@code active} 1), nearest first, each with its distance in km.</li>
 * <li>{@code POST api/public/v1/inventory-config/create} (form or JSON): without {@code id} creates one
 *     (name, phone, address, city_id and province_id required); with the {@code id} of one of the
 *     user's warehouses updates the fields sent. Answers {"error":false|true,"message":..}.</li>
 * <li>{@code GET bxapi/get_list_product_by_seller} (warehouse_code): the user's products kept in that
 *     warehouse, as the data file lists them.</li>
 * </ul>
 * Data file section: {@code "warehouses": [{"user_id" or "user_email", "name", "user_name", "phone",
 * "address", "city_id", "province_id", "ward_id", "zipcode", "lat", "lng", "active"}]} and
 * {@code "products": [{"user_email", "warehouse_code", "sku", "name", "quantity"}]}.
 */
final class Warehouses implements BackendServer.Routes {

    /** One pickup address. */
    static final class Warehouse {
        int id;
        int userId;
        String name;
        String userName;
        String phone;
        String address;
        int cityId;
        int provinceId;
        int wardId;
        String zipcode;
        double lat;
        double lng;
        int active = 1;
    }

    private final BackendServer server;
    private final Store store;
    private final Addresses addresses;
    private final List<Warehouse> all = new ArrayList<>();
    private final List<JsonObject> products = new ArrayList<>();
    private int nextId = 1;

    Warehouses(BackendServer server) {
        this.server = server;
        this.store = server.store();
        this.addresses = server.addresses();
        store.sections.add(this::load);
    }

    private synchronized void load(JsonObject root) {
        if (root.has("products")) {
            for (JsonElement element : root.getAsJsonArray("products")) {
                products.add(element.getAsJsonObject());
            }
        }
        if (!root.has("warehouses")) {
            return;
        }
        for (JsonElement element : root.getAsJsonArray("warehouses")) {
            JsonObject w = element.getAsJsonObject();
            User user = w.has("user_email") ? store.findUser(w.get("user_email").getAsString())
                    : store.user(w.get("user_id").getAsInt());
            Warehouse warehouse = new Warehouse();
            warehouse.userId = user.id;
            Map<String, String> values = new java.util.LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : w.entrySet()) {
                values.put(e.getKey(), e.getValue().getAsString());
            }
            apply(warehouse, values);
            add(warehouse);
        }
    }

    /** Adds a warehouse (its id assigned) and returns it. */
    synchronized Warehouse add(Warehouse warehouse) {
        warehouse.id = nextId++;
        all.add(warehouse);
        return warehouse;
    }

    /** The user's warehouses, oldest first. */
    synchronized List<Warehouse> of(int userId) {
        List<Warehouse> list = new ArrayList<>();
        for (Warehouse w : all) {
            if (w.userId == userId) {
                list.add(w);
            }
        }
        return list;
    }

    @Override
    public boolean handle(HttpExchange exchange, String path, String method, Map<String, String> query,
                          String language) throws IOException {
        switch (path) {
            case "api/public/v1/inventory-config/show":
                if (server.allow(exchange, method, "GET")) {
                    User user = server.signedIn(exchange, language);
                    if (user != null) {
                        JsonArray data = new JsonArray();
                        for (Warehouse w : of(user.id)) {
                            data.add(json(w));
                        }
                        server.send(exchange, 200, BackendServer.ok(data));
                    }
                }
                return true;
            case "api/public/v1/inventory-config/show-with-postoffice":
            case "api/v1/inventory-config/show-with-postoffice":
                if (server.allow(exchange, method, "GET")) {
                    User user = server.signedIn(exchange, language);
                    if (user != null) {
                        server.send(exchange, 200, BackendServer.ok(nearest(user, query)));
                    }
                }
                return true;
            case "api/public/v1/inventory-config/create":
                if (server.allow(exchange, method, "POST")) {
                    User user = server.signedIn(exchange, language);
                    if (user != null) {
                        server.send(exchange, 200, save(user, BackendServer.params(exchange, query), language));
                    }
                }
                return true;
            case "bxapi/get_list_product_by_seller":
                if (server.allow(exchange, method, "GET")) {
                    User user = server.signedIn(exchange, language);
                    if (user != null) {
                        server.send(exchange, 200, BackendServer.ok(products(user, BackendServer.trim(query.get("warehouse_code")))));
                    }
                }
                return true;
            default:
                return false;
        }
    }

    /** The user's products kept in the warehouse of that code. */
    private synchronized JsonArray products(User user, String warehouseCode) {
        JsonArray list = new JsonArray();
        for (JsonObject p : products) {
            if (user.email.equalsIgnoreCase(BackendServer.text(p, "user_email"))
                    && warehouseCode.equals(BackendServer.text(p, "warehouse_code"))) {
                list.add(p);
            }
        }
        return list;
    }

    /** The user's warehouses in use, nearest to lat/lng first (in their order when no position is sent). */
    private JsonArray nearest(User user, Map<String, String> query) {
        double lat = decimal(query.get("lat"));
        double lng = decimal(query.get("lng"));
        List<JsonObject> rows = new ArrayList<>();
        for (Warehouse w : of(user.id)) {
            if (w.active != 1) {
                continue;
            }
            JsonObject row = json(w);
            row.addProperty("type", "syrivan");
            row.addProperty("distance", String.format(java.util.Locale.ROOT, "%.1f",
                    lat == 0 && lng == 0 ? 0 : Addresses.distanceMetres(lat, lng, w.lat, w.lng) / 1000));
            rows.add(row);
        }
        rows.sort(java.util.Comparator.comparingDouble(r -> Double.parseDouble(r.get("distance").getAsString())));
        JsonArray data = new JsonArray();
        rows.forEach(data::add);
        return data;
    }

    private synchronized JsonObject save(User user, Map<String, String> values, String language) {
        String id = values.get("id");
        Warehouse warehouse;
        if (id != null && !id.isEmpty()) {
            warehouse = null;
            for (Warehouse w : of(user.id)) {
                if (String.valueOf(w.id).equals(id)) {
                    warehouse = w;
                }
            }
            if (warehouse == null) {
                return refusal(OrderStatus.Lang.pick(language, "This warehouse does not exist",
                        "Kho hàng không tồn tại"));
            }
        } else {
            for (String key : new String[]{"name", "phone", "address", "city_id", "province_id"}) {
                String value = values.get(key);
                if (value == null || value.trim().isEmpty() || value.trim().equals("0")) {
                    return refusal(OrderStatus.Lang.pick(language, "Please enter the warehouse's " + key.replace('_', ' '),
                            "Vui lòng nhập đủ thông tin kho hàng (" + key + ")"));
                }
            }
            warehouse = new Warehouse();
            warehouse.userId = user.id;
        }
        apply(warehouse, values);
        if (warehouse.id == 0) {
            add(warehouse);
        }
        JsonObject body = new JsonObject();
        body.addProperty("error", false);
        body.addProperty("message", OrderStatus.Lang.pick(language, "The warehouse is saved", "Đã lưu kho hàng"));
        body.add("data", json(warehouse));
        return body;
    }

    private static JsonObject refusal(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", true);
        body.addProperty("message", message);
        return body;
    }

    private static void apply(Warehouse w, Map<String, String> v) {
        if (v.containsKey("name")) w.name = v.get("name").trim();
        if (v.containsKey("user_name")) w.userName = v.get("user_name").trim();
        if (v.containsKey("phone")) w.phone = v.get("phone").trim();
        if (v.containsKey("address")) w.address = v.get("address").trim();
        if (v.containsKey("city_id")) w.cityId = BackendServer.number(v.get("city_id"), 0);
        if (v.containsKey("province_id")) w.provinceId = BackendServer.number(v.get("province_id"), 0);
        if (v.containsKey("ward_id")) w.wardId = BackendServer.number(v.get("ward_id"), 0);
        if (v.containsKey("zipcode")) w.zipcode = v.get("zipcode").trim();
        if (v.containsKey("lat")) w.lat = decimal(v.get("lat"));
        if (v.containsKey("lng")) w.lng = decimal(v.get("lng"));
        if (v.containsKey("active")) w.active = BackendServer.number(v.get("active"), 1);
    }

    /** A warehouse in the keys the app reads (InventoryItemResponse, PostModel). */
    JsonObject json(Warehouse w) {
        JsonObject o = new JsonObject();
        o.addProperty("id", w.id);
        o.addProperty("name", w.name);
        o.addProperty("user_name", w.userName);
        o.addProperty("phone", w.phone);
        o.addProperty("address", w.address);
        Addresses.City city = addresses.city(w.cityId);
        Addresses.District district = addresses.district(w.provinceId);
        StringBuilder full = new StringBuilder(w.address == null ? "" : w.address);
        if (district != null) full.append(", ").append(district.name);
        if (city != null) full.append(", ").append(city.name);
        o.addProperty("address_full", full.toString());
        o.addProperty("zipcode", w.zipcode == null ? "" : w.zipcode);
        o.addProperty("city_id", w.cityId);
        o.addProperty("province_id", w.provinceId);
        o.addProperty("district_id", w.provinceId);
        o.addProperty("ward_id", w.wardId);
        o.addProperty("lat", w.lat);
        o.addProperty("lng", w.lng);
        o.addProperty("active", w.active);
        JsonObject c = new JsonObject();
        c.addProperty("city_name", city == null ? "" : city.name);
        o.add("city", c);
        JsonObject d = new JsonObject();
        d.addProperty("district_name", district == null ? "" : district.name);
        o.add("district", d);
        return o;
    }

    static double decimal(String value) {
        try {
            return value == null ? 0 : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

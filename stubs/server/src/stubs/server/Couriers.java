// Part of the backend stand-in (stubs/server): not app code, post offices, courier services and fees, order creation and routes.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * What the create-order screens call. Routes:
 * <ul>
 * <li>{@code GET api/public/v1/post-office/find-around} and {@code api/v1/...} (lat, lng, radius: km, or
 *     metres when above 100): the post offices within the radius, nearest first.</li>
 * <li>{@code POST api/v2/courier/calculate} (signed in; From, To, Order, Config as the app sends them):
 *     each courier service that serves the route, with its fees ({@code data.courier_support[]}); the
 *     older {@code courier/caculate_courier_order_new} and {@code courier/caculate_courier_order_global}
 *     answer the same in {@code data.courier.system[]}.</li>
 * <li>{@code POST api/public/v1/courier/create}, {@code courier/add_order_courier},
 *     {@code courier/add_courier_order_global} (signed in; as calculate plus names, phones, product and
 *     Courier): creates an order of the user from the chosen courier's service and fee; answers
 *     {@code data.TrackingCode}.</li>
 * <li>{@code GET courier/list_address_global} (q = zip code prefix, country_id) and
 *     {@code courier/get_address_from_zipcode} (zipcode): the districts with that zip code.</li>
 * <li>{@code GET maps/api/directions/json} (origin, destination "lat,lng"): a straight route between the
 *     two points in Google's shape.</li>
 * </ul>
 * Data file sections: {@code "post_offices": [{"id", "bccode", "name", "phone", "address", "city_id",
 * "district_id", "ward_id", "lat", "lng", "courier_id", "courier_name"}]}; {@code "couriers": [{"courier_id",
 * "courier_name", "logo", "services": [{"id", "country" (default 237), "base" (fee up to 500 g),
 * "per_500g", "per_km" (on demand), "leadtime", "max_weight" (g)}] (country 0: any other country), "cod_percent", "cod_min",
 * "protect_percent", "fragile_fee", "pickup_fee"}]}; {@code "coupons": [{"code", "percent"}]}.
 * Domestic services: 7 (in day) and 4 (next day) inside a city, 3 (on demand, needs Distance) inside a
 * city, 2 (fast) and 1 (slow) between cities; any other service id serves its own country.
 */
final class Couriers implements BackendServer.Routes {

    static final int DOMESTIC = 237;

    static final class Service {
        int id;
        int country = DOMESTIC;
        long base;
        long per500g;
        long perKm;
        String leadtime = "";
        int maxWeight = 30000;
    }

    static final class Courier {
        int id;
        String name;
        String logo = "";
        final List<Service> services = new ArrayList<>();
        double codPercent;
        long codMin;
        double protectPercent;
        long fragileFee;
        long pickupFee;
    }

    private final BackendServer server;
    private final Store store;
    private final Addresses addresses;
    private final List<JsonObject> postOffices = new ArrayList<>();
    private final List<Courier> couriers = new ArrayList<>();
    private final Map<String, Integer> coupons = new java.util.LinkedHashMap<>();

    Couriers(BackendServer server) {
        this.server = server;
        this.store = server.store();
        this.addresses = server.addresses();
        store.sections.add(this::load);
    }

    private synchronized void load(JsonObject root) {
        if (root.has("post_offices")) {
            for (JsonElement e : root.getAsJsonArray("post_offices")) {
                postOffices.add(e.getAsJsonObject());
            }
        }
        if (root.has("couriers")) {
            for (JsonElement e : root.getAsJsonArray("couriers")) {
                JsonObject c = e.getAsJsonObject();
                Courier courier = new Courier();
                courier.id = c.get("courier_id").getAsInt();
                courier.name = c.get("courier_name").getAsString();
                courier.logo = c.has("logo") ? c.get("logo").getAsString() : "";
                courier.codPercent = num(c, "cod_percent");
                courier.codMin = (long) num(c, "cod_min");
                courier.protectPercent = num(c, "protect_percent");
                courier.fragileFee = (long) num(c, "fragile_fee");
                courier.pickupFee = (long) num(c, "pickup_fee");
                for (JsonElement se : c.getAsJsonArray("services")) {
                    JsonObject s = se.getAsJsonObject();
                    Service service = new Service();
                    service.id = s.get("id").getAsInt();
                    if (s.has("country")) service.country = s.get("country").getAsInt();
                    service.base = (long) num(s, "base");
                    service.per500g = (long) num(s, "per_500g");
                    service.perKm = (long) num(s, "per_km");
                    if (s.has("leadtime")) service.leadtime = s.get("leadtime").getAsString();
                    if (s.has("max_weight")) service.maxWeight = s.get("max_weight").getAsInt();
                    courier.services.add(service);
                }
                couriers.add(courier);
            }
        }
        if (root.has("coupons")) {
            for (JsonElement e : root.getAsJsonArray("coupons")) {
                JsonObject c = e.getAsJsonObject();
                coupons.put(c.get("code").getAsString().toUpperCase(Locale.ROOT), c.get("percent").getAsInt());
            }
        }
    }

    @Override
    public boolean handle(HttpExchange exchange, String path, String method, Map<String, String> query,
                          String language) throws IOException {
        switch (path) {
            case "api/public/v1/post-office/find-around":
            case "api/v1/post-office/find-around":
                if (server.allow(exchange, method, "GET")) {
                    server.send(exchange, 200, BackendServer.ok(around(query)));
                }
                return true;
            case "api/v2/courier/calculate":
            case "courier/caculate_courier_order_new":
            case "courier/caculate_courier_order_global":
            case "api/public/v1/courier/create":
            case "courier/add_order_courier":
            case "courier/add_courier_order_global":
                if (server.allow(exchange, method, "POST")) {
                    User user = server.signedIn(exchange, language);
                    JsonObject body = user == null ? null : server.jsonBody(exchange);
                    if (body != null) {
                        server.send(exchange, 200, path.contains("calculate") || path.contains("caculate")
                                ? calculate(body, path.startsWith("api/v2"), language)
                                : create(user, body, language));
                    }
                }
                return true;
            case "courier/list_address_global":
            case "courier/get_address_from_zipcode":
                if (server.allow(exchange, method, "GET")) {
                    server.send(exchange, 200, BackendServer.ok(zipAreas(query)));
                }
                return true;
            case "maps/api/directions/json":
                if (server.allow(exchange, method, "GET")) {
                    server.send(exchange, 200, directions(query));
                }
                return true;
            default:
                return false;
        }
    }

    // ---------------------------------------------------------------- post offices

    private synchronized JsonArray around(Map<String, String> query) {
        double lat = Warehouses.decimal(query.get("lat"));
        double lng = Warehouses.decimal(query.get("lng"));
        double radius = Warehouses.decimal(query.get("radius"));
        double km = radius > 100 ? radius / 1000 : radius <= 0 ? 5 : radius;
        int limit = BackendServer.number(query.get("limit"), 50);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : postOffices) {
            double d = Addresses.distanceMetres(lat, lng, num(p, "lat"), num(p, "lng")) / 1000;
            if (d <= km) {
                JsonObject row = p.deepCopy();
                row.addProperty("distance", String.format(Locale.ROOT, "%.1f", d));
                Addresses.District district = addresses.district((int) num(p, "district_id"));
                Addresses.City city = addresses.city((int) num(p, "city_id"));
                JsonObject dj = new JsonObject();
                dj.addProperty("district_name", district == null ? "" : district.name);
                row.add("district", dj);
                JsonObject cj = new JsonObject();
                cj.addProperty("city_name", city == null ? "" : city.name);
                row.add("city", cj);
                rows.add(row);
            }
        }
        rows.sort(java.util.Comparator.comparingDouble(r -> Double.parseDouble(r.get("distance").getAsString())));
        JsonArray data = new JsonArray();
        rows.stream().limit(limit).forEach(data::add);
        return data;
    }

    // ---------------------------------------------------------------- fees

    /** One quote: a courier's service on the request's route, with its fees. */
    private static final class Quote {
        Courier courier;
        Service service;
        long pvc;
        long cod;
        long protect;
        long discount;
        long collect;
    }

    /** The quotes for a request, or a refusal message in {@code problem[0]}. */
    private synchronized List<Quote> quotes(JsonObject body, String language, String[] problem) {
        JsonObject from = obj(body, "From");
        JsonObject to = obj(body, "To");
        JsonObject order = obj(body, "Order");
        JsonObject config = obj(body, "Config");
        int country = (int) num(to, "Country");
        if (country == 0) country = DOMESTIC;
        int fromCity = (int) num(from, "City");
        int toCity = (int) num(to, "City");
        double weight = num(order, "Weight");
        String box = str(order, "BoxSize").isEmpty() ? str(order, "Box") : str(order, "BoxSize");
        String[] dims = box.split("x");
        if (dims.length == 3) {
            // Volume weight: cm³ / 6 gives grams.
            weight = Math.max(weight, num(dims[0]) * num(dims[1]) * num(dims[2]) / 6);
        }
        List<Quote> list = new ArrayList<>();
        if (fromCity == 0) {
            problem[0] = OrderStatus.Lang.pick(language, "Please choose the sender's warehouse", "Vui lòng chọn kho gửi hàng");
        } else if (toCity == 0 && country == DOMESTIC) {
            problem[0] = OrderStatus.Lang.pick(language, "Please choose the receiver's province/city", "Vui lòng chọn tỉnh/thành phố người nhận");
        } else if (weight <= 0) {
            problem[0] = OrderStatus.Lang.pick(language, "Please choose the weight of the goods", "Vui lòng chọn khối lượng hàng");
        }
        String coupon = str(config, "CouponCode").toUpperCase(Locale.ROOT);
        if (problem[0] == null && !coupon.isEmpty() && !coupons.containsKey(coupon)) {
            problem[0] = OrderStatus.Lang.pick(language, "The coupon code " + coupon + " does not exist",
                    "Mã giảm giá " + coupon + " không tồn tại");
        }
        if (problem[0] != null) {
            return list;
        }
        int wanted = (int) num(config, "Service");
        double km = num(config, "Distance") / 1000;
        long collect = (long) num(order, "Collect");
        long amount = (long) num(order, "Amount");
        for (Courier courier : couriers) {
            for (Service s : courier.services) {
                if (wanted != 0 && wanted != s.id || weight > s.maxWeight
                        || (s.country == 0 ? country == DOMESTIC : s.country != country)) {
                    continue;
                }
                if (country == DOMESTIC) {
                    boolean sameCity = fromCity == toCity;
                    boolean inCity = s.id == 7 || s.id == 4 || s.id == 3;
                    if (inCity != sameCity || s.id == 3 && km <= 0) {
                        continue;
                    }
                }
                Quote q = new Quote();
                q.courier = courier;
                q.service = s;
                q.pvc = s.base + (long) Math.ceil(Math.max(0, weight - 500) / 500) * s.per500g
                        + Math.round(km * s.perKm);
                if (num(config, "Fragile") == 1) q.pvc += courier.fragileFee;
                q.collect = collect;
                q.cod = collect > 0 ? Math.max(courier.codMin, Math.round(collect * courier.codPercent / 100)) : 0;
                q.protect = num(config, "Protected") == 1 ? Math.round(amount * courier.protectPercent / 100) : 0;
                q.discount = coupon.isEmpty() ? 0 : q.pvc * coupons.get(coupon) / 100;
                list.add(q);
            }
        }
        if (list.isEmpty()) {
            problem[0] = OrderStatus.Lang.pick(language, "No courier serves this route and weight",
                    "Không có hãng vận chuyển nào phục vụ tuyến và khối lượng này");
        }
        return list;
    }

    private JsonObject calculate(JsonObject body, boolean v2, String language) {
        String[] problem = new String[1];
        List<Quote> quotes = quotes(body, language, problem);
        if (problem[0] != null) {
            return BackendServer.error(problem[0]);
        }
        JsonArray rows = new JsonArray();
        for (Quote q : quotes) {
            rows.add(json(q));
        }
        JsonObject data = new JsonObject();
        if (v2) {
            data.add("courier_support", rows);
        } else {
            JsonObject courier = new JsonObject();
            courier.add("system", rows);
            data.add("courier", courier);
        }
        return BackendServer.ok(data);
    }

    /** A quote in the keys of both the new (courier_support) and the old (courier.system) answers. */
    private static JsonObject json(Quote q) {
        JsonObject o = new JsonObject();
        o.addProperty("courier_id", q.courier.id);
        o.addProperty("service_id", q.service.id);
        o.addProperty("courier_name", q.courier.name);
        o.addProperty("courier_description", q.courier.name);
        o.addProperty("courier_logo", q.courier.logo);
        o.addProperty("logo", q.courier.logo);
        o.addProperty("money_pickup", q.courier.pickupFee);
        o.addProperty("leatime_str", q.service.leadtime);
        JsonObject fee = new JsonObject();
        fee.addProperty("pvc", q.pvc);
        fee.addProperty("money_collect", q.collect);
        fee.addProperty("collect", q.collect);
        JsonObject vas = new JsonObject();
        vas.addProperty("cod", q.cod);
        vas.addProperty("protected", q.protect);
        fee.add("vas", vas);
        JsonObject discount = new JsonObject();
        discount.addProperty("pvc", q.discount);
        discount.addProperty("pcod", 0);
        fee.add("discount", discount);
        fee.addProperty("total_fee", q.pvc + q.cod + q.protect - q.discount);
        o.add("fee", fee);
        return o;
    }

    // ---------------------------------------------------------------- create

    private JsonObject create(User user, JsonObject body, String language) {
        JsonObject to = obj(body, "To");
        JsonObject from = obj(body, "From");
        JsonObject order = obj(body, "Order");
        JsonObject config = obj(body, "Config");
        String problem = null;
        if (str(to, "Name").isEmpty()) {
            problem = OrderStatus.Lang.pick(language, "Please enter the receiver's name", "Vui lòng nhập tên người nhận");
        } else if (str(to, "Phone").isEmpty()) {
            problem = OrderStatus.Lang.pick(language, "Please enter the receiver's phone number", "Vui lòng nhập số điện thoại người nhận");
        } else if (str(to, "Address").isEmpty()) {
            problem = OrderStatus.Lang.pick(language, "Please enter the receiver's address", "Vui lòng nhập địa chỉ người nhận");
        } else if (str(order, "ProductName").isEmpty()) {
            problem = OrderStatus.Lang.pick(language, "Please enter the product name", "Vui lòng nhập tên sản phẩm");
        }
        if (problem != null) {
            return BackendServer.error(problem);
        }
        String[] refusal = new String[1];
        List<Quote> quotes = quotes(body, language, refusal);
        if (refusal[0] != null) {
            return BackendServer.error(refusal[0]);
        }
        int courierId = (int) num(body, "Courier");
        int serviceId = (int) num(config, "Service");
        Quote chosen = null;
        for (Quote q : quotes) {
            if (q.courier.id == courierId && (serviceId == 0 || q.service.id == serviceId)) {
                chosen = q;
                break;
            }
        }
        if (chosen == null) {
            return BackendServer.error(OrderStatus.Lang.pick(language, "The chosen courier does not serve this order",
                    "Hãng vận chuyển đã chọn không phục vụ đơn hàng này"));
        }
        Order o = new Order();
        o.userId = user.id;
        o.status = 12;
        o.serviceId = chosen.service.id;
        o.courier = chosen.courier.name;
        o.toName = str(to, "Name");
        o.toPhone = str(to, "Phone");
        o.toAddress = str(to, "Address");
        o.zipCode = str(to, "Zipcode").isEmpty() ? str(to, "ZipCode") : str(to, "Zipcode");
        int country = (int) num(to, "Country");
        o.toCountryId = country == 0 ? DOMESTIC : country;
        Addresses.City city = addresses.city((int) num(to, "City"));
        Addresses.District district = addresses.district((int) num(to, "Province"));
        o.cityName = city == null ? "" : city.name;
        o.provinceName = district == null ? "" : district.name;
        Addresses.City fromCity = addresses.city((int) num(from, "City"));
        o.fromCityName = fromCity == null ? null : fromCity.name;
        o.productName = str(order, "ProductName");
        o.moneyCollect = chosen.collect;
        o.checking = num(config, "Checking") == 1 ? 1 : 0;
        o.fragile = num(config, "Fragile") == 1 ? 1 : 0;
        o.scPvc = chosen.pvc;
        o.scCod = chosen.cod;
        o.scPbh = chosen.protect;
        o.scDiscountPvc = chosen.discount;
        o.scDiscountCod = 0L;
        if (!str(body, "Domain").isEmpty()) o.domain = str(body, "Domain");
        store.addOrder(o);
        JsonObject data = new JsonObject();
        data.addProperty("TrackingCode", o.trackingCode);
        JsonObject answer = BackendServer.ok(data);
        answer.addProperty("message", OrderStatus.Lang.pick(language, "Order " + o.trackingCode + " has been created",
                "Đã tạo đơn hàng " + o.trackingCode));
        return answer;
    }

    // ---------------------------------------------------------------- zip codes and routes

    private JsonArray zipAreas(Map<String, String> query) {
        String zip = BackendServer.trim(query.getOrDefault("q", query.get("zipcode")));
        int country = BackendServer.number(query.get("country_id"), 0);
        JsonArray data = new JsonArray();
        for (Addresses.Country c : addresses.countries()) {
            if (country != 0 && c.id != country) continue;
            for (Addresses.City city : addresses.cities(c.id)) {
                for (Addresses.District d : city.districts) {
                    String code = d.zipCode != null ? d.zipCode : city.postalCode;
                    if (zip.isEmpty() || code == null || !code.startsWith(zip)) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("city_id", city.id);
                    o.addProperty("city_name", city.name);
                    o.addProperty("city_name_local", city.nameLocal == null ? city.name : city.nameLocal);
                    o.addProperty("district_id", d.id);
                    o.addProperty("district_name", d.name);
                    o.addProperty("district_name_local", d.nameLocal == null ? d.name : d.nameLocal);
                    o.addProperty("zip_code", code);
                    o.addProperty("country_id", c.id);
                    data.add(o);
                }
            }
        }
        return data;
    }

    /** A straight route between origin and destination ("lat,lng"), in Google's directions shape. */
    private static JsonObject directions(Map<String, String> query) {
        String[] a = BackendServer.trim(query.get("origin")).split(",");
        String[] b = BackendServer.trim(query.get("destination")).split(",");
        JsonObject body = new JsonObject();
        // Only "lat,lng" pairs are accepted here, and anything else gets INVALID_REQUEST, unlike
        // Google's Directions service, which also takes addresses or place IDs as origin and
        // destination; query parameters other than origin and destination, such as mode or
        // waypoints, are ignored.
        if (a.length != 2 || b.length != 2) {
            body.addProperty("status", "INVALID_REQUEST");
            body.add("routes", new JsonArray());
            return body;
        }
        double lat1 = num(a[0]), lng1 = num(a[1]), lat2 = num(b[0]), lng2 = num(b[1]);
        // The distance is the straight gap between the two points, unlike Google, which measures
        // along the roads of the route it finds.
        long metres = Math.round(Addresses.distanceMetres(lat1, lng1, lat2, lng2));
        // The single leg has no steps array, which Google's legs include.
        JsonObject leg = new JsonObject();
        JsonObject distance = new JsonObject();
        distance.addProperty("text", String.format(Locale.ROOT, "%.1f km", metres / 1000.0));
        distance.addProperty("value", metres);
        leg.add("distance", distance);
        JsonObject duration = new JsonObject();
        // The duration comes from a fixed 25 km/h over the straight distance, with no travel mode
        // or road data as Google uses. For example, 5000 m gives 5000 × 3600 / 25000 = 720 s,
        // shown as "12 mins".
        long seconds = metres * 3600 / 25000; // 25 km/h in town
        duration.addProperty("text", (seconds / 60) + " mins");
        duration.addProperty("value", seconds);
        leg.add("duration", duration);
        leg.add("start_location", point(lat1, lng1));
        leg.add("end_location", point(lat2, lng2));
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        JsonObject polyline = new JsonObject();
        // The overview polyline holds only the two end points, so the app draws a straight line
        // rather than Google's road-following path.
        polyline.addProperty("points", encode(lat1, lng1, 0, 0) + encode(lat2, lng2, lat1, lng1));
        route.add("overview_polyline", polyline);
        JsonArray routes = new JsonArray();
        routes.add(route);
        body.add("routes", routes);
        body.addProperty("status", "OK");
        return body;
    }

    private static JsonObject point(double lat, double lng) {
        JsonObject p = new JsonObject();
        p.addProperty("lat", lat);
        p.addProperty("lng", lng);
        return p;
    }

    /** One point of Google's encoded polyline, relative to the previous one. */
    private static String encode(double lat, double lng, double prevLat, double prevLng) {
        StringBuilder out = new StringBuilder();
        for (long v : new long[]{Math.round(lat * 1e5) - Math.round(prevLat * 1e5), Math.round(lng * 1e5) - Math.round(prevLng * 1e5)}) {
            long s = v < 0 ? ~(v << 1) : v << 1;
            while (s >= 0x20) {
                out.append((char) ((0x20 | (s & 0x1f)) + 63));
                s >>= 5;
            }
            out.append((char) (s + 63));
        }
        return out.toString();
    }

    // ---------------------------------------------------------------- JSON helpers

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
    }

    private static double num(JsonObject o, String key) {
        return num(str(o, key));
    }

    private static double num(String text) {
        return Warehouses.decimal(text.replace(",", "").replace(".", text.indexOf('.') == text.lastIndexOf('.') ? "." : ""));
    }
}

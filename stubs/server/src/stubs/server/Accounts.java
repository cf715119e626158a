// Part of the backend stand-in (stubs/server): not app code, the account area's routes (balance, statistics, statements, profile, password, OTP).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The account area, computed from the user's orders (signed in):
 * <ul>
 * <li>{@code GET api/public/v1/merchant/show}: balance = the user's credits ({@link User#balance}: top-ups) + the settled
 *     statements' net; freeze = the shipping and COD fees of orders approved and not yet delivered;
 *     provisional = the net of delivered orders not yet in a statement.</li>
 * <li>{@code GET api/public/v1/statistic/v2?date=}: the week ending at date (Unix s): total_pvc
 *     (shipping fees), generate (orders created), money_collect. {@code statistic/graph-accept-v2?date=}:
 *     the orders created on each of its 7 days, oldest first.</li>
 * <li>{@code GET api/public/v1/order-verify?page&limit&time_start} (days back): the statements, one per
 *     verify_id of the user's delivered orders, newest first. {@code order-verify/show/{id}?page&limit}:
 *     its orders with their fees (order_detail, a JSON text).</li>
 * </ul>
 * An order's net (real_blance) is its money_collect less its fees. And the user's settings:
 * <ul>
 * <li>{@code POST api/public/v1/user/edit} (JSON: fullname, email, phone, address, city_id, district_id).</li>
 * <li>{@code POST api/public/v1/user/change-pass} (JSON: password_current, password_new, password_verify,
 *     code: the OTP of type 2 when the user's two-step security is on).</li>
 * <li>{@code GET api/public/v1/user-info/send-otp?type=} and {@code re-send-otp}: a code to the user's
 *     phone ({@link Otp}; type 1 = two-step security, 2 = password, 3 = NganLuong e-mail, 4 = bank account).</li>
 * <li>{@code POST api/public/v1/user-info/change-info} (form: code, new_phone, layers_security): with the
 *     type 1 code, sets the phone and the two-step security.</li>
 * </ul>
 * Refusals: {"error":true,"message":..,"error_message":..} in the LANGUAGE header's language.
 */
public final class Accounts implements BackendServer.Routes {

    private static final String VERIFY_SHOW = "api/public/v1/order-verify/show/";

    private final BackendServer server;
    private final Store store;
    /** The one-time codes sent to the users' phones. */
    public final Otp otp = new Otp();

    Accounts(BackendServer server) {
        this.server = server;
        this.store = server.store();
        store.sections.add(this::load);
    }

    /** Data file: a user's "share_discount" (see {@link Store} for the rest of the user). */
    private void load(JsonObject root) {
        if (root.has("users")) {
            for (com.google.gson.JsonElement e : root.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                User user = u.has("share_discount") ? store.findUser(u.get("email").getAsString()) : null;
                if (user != null) {
                    user.shareDiscount = u.get("share_discount").getAsString();
                }
            }
        }
    }

    @Override
    public boolean handle(HttpExchange exchange, String path, String method, Map<String, String> query,
                          String language) throws IOException {
        switch (path) {
            case "api/public/v1/user/edit":
            case "api/public/v1/user/change-pass":
            case "api/public/v1/user-info/change-info":
                if (server.allow(exchange, method, "POST")) {
                    User user = server.signedIn(exchange, language);
                    if (user != null) {
                        Map<String, String> values = BackendServer.params(exchange, query);
                        JsonObject body;
                        synchronized (store) {
                            body = path.endsWith("edit") ? edit(user, values, language)
                                    : path.endsWith("change-pass") ? changePassword(user, values, language)
                                    : changeInfo(user, values, language);
                        }
                        server.send(exchange, 200, body);
                    }
                }
                return true;
            case "api/public/v1/user-info/send-otp":
            case "api/public/v1/user-info/re-send-otp":
                if (server.allow(exchange, method, "GET")) {
                    User user = server.signedIn(exchange, language);
                    if (user != null) {
                        server.send(exchange, 200, sendOtp(user, query.get("type"), language));
                    }
                }
                return true;
            default:
        }
        String get = null;
        switch (path) {
            case "api/public/v1/merchant/show":
            case "api/public/v1/statistic/v2":
            case "api/public/v1/statistic/graph-accept-v2":
            case "api/public/v1/order-verify":
                get = path;
                break;
            default:
                if (path.startsWith(VERIFY_SHOW) && path.length() > VERIFY_SHOW.length()) {
                    get = VERIFY_SHOW;
                }
        }
        if (get == null) {
            return false;
        }
        if (!server.allow(exchange, method, "GET")) {
            return true;
        }
        User user = server.signedIn(exchange, language);
        if (user == null) {
            return true;
        }
        Object body;
        synchronized (store) {
            switch (get) {
                case "api/public/v1/merchant/show": body = BackendServer.ok(balance(user)); break;
                case "api/public/v1/statistic/v2": body = BackendServer.ok(statistic(user, query)); break;
                case "api/public/v1/statistic/graph-accept-v2": body = BackendServer.ok(graph(user, query)); break;
                case "api/public/v1/order-verify": body = statements(user, query, language); break;
                default: body = statement(user, path.substring(VERIFY_SHOW.length()), query, language);
            }
        }
        server.send(exchange, 200, body);
        return true;
    }

    // ---------------------------------------------------------------- balance and statistics

    /** The fees of an order: shipping, COD, insurance (pbh), less the discounts. */
    static long fees(Order o) {
        return o.shippingFee() + o.codFee() + value(o.scPbh) - value(o.scDiscountPvc) - value(o.scDiscountCod);
    }

    private static long value(Long v) {
        return v == null ? 0 : v;
    }

    private JsonObject balance(User user) {
        long settled = 0;
        long provisional = 0;
        long freeze = 0;
        for (Order o : store.ordersOf(user.id)) {
            String tab = o.tab();
            if (OrderStatus.DELIVERED.equals(tab)) {
                if (o.verifyId > 0) {
                    settled += o.moneyCollect - fees(o);
                } else {
                    provisional += o.moneyCollect - fees(o);
                }
            } else if (OrderStatus.PICKING.equals(tab) || OrderStatus.DELIVERING.equals(tab)) {
                freeze += o.shippingFee() + o.codFee();
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("balance", user.balance + settled);
        o.addProperty("freeze", freeze);
        o.addProperty("provisional", provisional);
        return o;
    }

    /** The orders created in the 7 days ending at query "date" (Unix s; now when absent). */
    private List<Order> week(User user, Map<String, String> query, long[] end) {
        end[0] = query.containsKey("date") ? Long.parseLong(query.get("date").trim()) : Store.now();
        List<Order> list = new ArrayList<>();
        for (Order o : store.ordersOf(user.id)) {
            if (o.timeCreate > end[0] - 7 * 86400L && o.timeCreate <= end[0]) {
                list.add(o);
            }
        }
        return list;
    }

    private JsonObject statistic(User user, Map<String, String> query) {
        long pvc = 0;
        long collect = 0;
        List<Order> orders = week(user, query, new long[1]);
        for (Order o : orders) {
            pvc += o.shippingFee();
            collect += o.moneyCollect;
        }
        JsonObject o = new JsonObject();
        o.addProperty("total_pvc", pvc);
        o.addProperty("generate", orders.size());
        o.addProperty("money_collect", collect);
        return o;
    }

    private JsonArray graph(User user, Map<String, String> query) {
        long[] end = new long[1];
        int[] days = new int[7];
        for (Order o : week(user, query, end)) {
            days[6 - (int) ((end[0] - o.timeCreate) / 86400)]++;
        }
        JsonArray data = new JsonArray();
        for (int d : days) {
            data.add(d);
        }
        return data;
    }

    // ---------------------------------------------------------------- statements

    /** The user's delivered orders by statement (verify_id), newest statement first. */
    private TreeMap<Integer, List<Order>> statementsOf(User user) {
        TreeMap<Integer, List<Order>> map = new TreeMap<>(java.util.Comparator.reverseOrder());
        for (Order o : store.ordersOf(user.id)) {
            if (o.verifyId > 0 && OrderStatus.DELIVERED.equals(o.tab())) {
                map.computeIfAbsent(o.verifyId, k -> new ArrayList<>()).add(o);
            }
        }
        return map;
    }

    private static long created(List<Order> orders) {
        long t = 0;
        for (Order o : orders) {
            t = Math.max(t, o.timeCreate);
        }
        return t;
    }

    private JsonObject statements(User user, Map<String, String> query, String language) {
        int limit = Math.max(1, BackendServer.number(query.get("limit"), BackendServer.DEFAULT_LIMIT));
        int page = Math.max(1, BackendServer.number(query.get("page"), 1));
        int days = BackendServer.number(query.get("time_start"), 0);
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<Integer, List<Order>> e : statementsOf(user).entrySet()) {
            long time = created(e.getValue());
            if (days > 0 && time < Store.now() - days * 86400L) {
                continue;
            }
            long fee = 0;
            long collect = 0;
            for (Order o : e.getValue()) {
                fee += fees(o);
                collect += o.moneyCollect;
            }
            JsonObject s = new JsonObject();
            s.addProperty("id", e.getKey());
            s.addProperty("user_id", user.id);
            s.addProperty("total_fee", fee);
            s.addProperty("total_money_collect", collect);
            s.addProperty("config_balance", 0);
            s.addProperty("real_blance", collect - fee);
            s.addProperty("type_payment", "2");
            s.addProperty("status", "1");
            s.addProperty("status_name", OrderStatus.Lang.pick(language, "Paid", "Đã thanh toán"));
            s.addProperty("note", e.getValue().size() + OrderStatus.Lang.pick(language, " orders", " đơn hàng"));
            s.addProperty("time_start", time);
            s.addProperty("time_end", time);
            s.addProperty("time_create", time);
            rows.add(s);
        }
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(rows.size(), page * limit); i++) {
            data.add(rows.get(i));
        }
        JsonObject body = BackendServer.ok(data);
        body.addProperty("total", rows.size());
        body.addProperty("total_page", (rows.size() + limit - 1) / limit);
        return body;
    }

    private JsonObject statement(User user, String id, Map<String, String> query, String language) {
        List<Order> orders = statementsOf(user).get(BackendServer.number(id, 0));
        if (orders == null) {
            return BackendServer.error(OrderStatus.Lang.pick(language, "Statement " + id + " was not found",
                    "Không tìm thấy bảng kê " + id));
        }
        int limit = Math.max(1, BackendServer.number(query.get("limit"), 10));
        int page = Math.max(1, BackendServer.number(query.get("page"), 1));
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(orders.size(), page * limit); i++) {
            Order o = orders.get(i);
            JsonObject detail = new JsonObject();
            detail.addProperty("money_collect", o.moneyCollect);
            detail.addProperty("sc_pvc", o.shippingFee());
            detail.addProperty("sc_cod", o.codFee());
            detail.addProperty("sc_pbh", value(o.scPbh));
            detail.addProperty("sc_pvk", 0);
            detail.addProperty("sc_pch", 0);
            detail.addProperty("total_discount", value(o.scDiscountPvc) + value(o.scDiscountCod));
            detail.addProperty("total_fee", fees(o));
            JsonObject row = new JsonObject();
            row.addProperty("id", o.id);
            row.addProperty("tracking_code", o.trackingCode);
            row.addProperty("status_name", o.statusName(language));
            row.addProperty("real_blance", o.moneyCollect - fees(o));
            row.addProperty("order_detail", detail.toString());
            rows.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("order", rows);
        JsonObject body = BackendServer.ok(data);
        // The app takes a page only with this message (BangKeActivity).
        body.addProperty("error_message", "Thành công");
        body.addProperty("total", orders.size());
        body.addProperty("total_page", (orders.size() + limit - 1) / limit);
        return body;
    }

    // ---------------------------------------------------------------- profile, password, OTP

    static JsonObject refusal(String message) {
        JsonObject body = BackendServer.error(message);
        body.addProperty("message", message);
        return body;
    }

    static JsonObject done(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", false);
        body.addProperty("message", message);
        body.addProperty("error_message", message);
        return body;
    }

    private static final String PHONE = "\\+?[0-9]{9,15}";

    private JsonObject edit(User user, Map<String, String> v, String language) {
        String fullname = BackendServer.trim(v.get("fullname"));
        String email = BackendServer.trim(v.get("email"));
        String phone = v.containsKey("phone") ? BackendServer.trim(v.get("phone")).replaceAll("[\\s.-]", "") : user.phone;
        int cityId = BackendServer.number(v.get("city_id"), 0);
        int districtId = BackendServer.number(v.get("district_id"), 0);
        Addresses.District district = districtId == 0 ? null : server.addresses().district(districtId);
        User other = store.findUser(email);
        if (fullname.isEmpty()) {
            return refusal(OrderStatus.Lang.pick(language, "Please enter your full name", "Vui lòng nhập họ tên"));
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return refusal(OrderStatus.Lang.pick(language, "The e-mail address is not valid", "Địa chỉ email không hợp lệ"));
        }
        if (other != null && other != user) {
            return refusal(OrderStatus.Lang.pick(language, "This e-mail is already registered", "Email này đã được đăng ký"));
        }
        if (phone == null || !phone.matches(PHONE)) {
            return refusal(OrderStatus.Lang.pick(language, "The phone number is not valid", "Số điện thoại không hợp lệ"));
        }
        if (districtId != 0 && (district == null || (cityId != 0 && district.city.id != cityId))) {
            return refusal(OrderStatus.Lang.pick(language, "The chosen district is not in the chosen province/city",
                    "Quận/huyện đã chọn không thuộc tỉnh/thành phố đã chọn"));
        }
        user.fullname = fullname;
        user.email = email;
        user.phone = phone;
        user.address = BackendServer.trim(v.get("address"));
        if (district != null && !Integer.valueOf(districtId).equals(user.districtId)) {
            // A new district: its ward is not known, the region reads district, city.
            user.districtId = districtId;
            user.cityId = district.city.id;
            user.wardId = null;
            user.ward = district.name + ", " + district.city.name;
        }
        return done(OrderStatus.Lang.pick(language, "Your profile is saved", "Đã cập nhật thông tin tài khoản"));
    }

    private JsonObject changePassword(User user, Map<String, String> v, String language) {
        String current = v.getOrDefault("password_current", "");
        String fresh = BackendServer.trim(v.get("password_new"));
        if (!user.checkPassword(current)) {
            return refusal(OrderStatus.Lang.pick(language, "The current password is incorrect", "Mật khẩu hiện tại không đúng"));
        }
        if (fresh.length() < 6) {
            return refusal(OrderStatus.Lang.pick(language, "The new password must have at least 6 characters",
                    "Mật khẩu mới phải có ít nhất 6 ký tự"));
        }
        if (!fresh.equals(BackendServer.trim(v.get("password_verify")))) {
            return refusal(OrderStatus.Lang.pick(language, "The new passwords do not match", "Mật khẩu mới không khớp"));
        }
        if (user.layersSecurity == 1 && !otp.check(user.id, "2", v.get("code"))) {
            return refusal(wrongCode(language));
        }
        user.setPassword(fresh);
        return done(OrderStatus.Lang.pick(language, "Your password has been changed", "Đổi mật khẩu thành công"));
    }

    private static String wrongCode(String language) {
        return OrderStatus.Lang.pick(language, "The verification code is wrong or has expired",
                "Mã xác thực không đúng hoặc đã hết hạn");
    }

    private JsonObject sendOtp(User user, String type, String language) {
        if (!"1".equals(type) && !"2".equals(type) && !"3".equals(type) && !"4".equals(type)) {
            return refusal("Unknown type: " + type);
        }
        if (user.phone == null || user.phone.trim().isEmpty()) {
            return refusal(OrderStatus.Lang.pick(language, "Please add a phone number to your account first",
                    "Vui lòng cập nhật số điện thoại cho tài khoản"));
        }
        otp.issue(user.id, type);
        return done(OrderStatus.Lang.pick(language, "A code has been sent to " + user.phone,
                "Mã xác thực đã được gửi tới " + user.phone));
    }

    private JsonObject changeInfo(User user, Map<String, String> v, String language) {
        String phone = BackendServer.trim(v.get("new_phone")).replaceAll("[\\s.-]", "");
        String layers = BackendServer.trim(v.get("layers_security"));
        if (!layers.equals("0") && !layers.equals("1")) {
            return refusal(OrderStatus.Lang.pick(language, "Please choose whether two-step security is on",
                    "Vui lòng chọn bật hoặc tắt bảo mật hai lớp"));
        }
        if (!phone.isEmpty() && !phone.matches(PHONE)) {
            return refusal(OrderStatus.Lang.pick(language, "The phone number is not valid", "Số điện thoại không hợp lệ"));
        }
        if (!otp.check(user.id, "1", v.get("code"))) {
            return refusal(wrongCode(language));
        }
        if (!phone.isEmpty()) {
            user.phone = phone;
        }
        user.layersSecurity = Integer.parseInt(layers);
        JsonObject data = new JsonObject();
        data.addProperty("layers_security", String.valueOf(user.layersSecurity));
        data.addProperty("phone", user.phone);
        JsonObject body = done(OrderStatus.Lang.pick(language, "Your security settings are saved", "Đã cập nhật bảo mật"));
        body.add("data", data);
        return body;
    }
}

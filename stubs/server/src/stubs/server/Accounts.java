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
 * <li>{@code GET api/public/v1/merchant/show}: balance = credits ({@link Balances}) + the settled
 *     statements' net; freeze = the shipping and COD fees of orders approved and not yet delivered;
 *     provisional = the net of delivered orders not yet in a statement.</li>
 * <li>{@code GET api/public/v1/statistic/v2?date=}: the week ending at date (Unix s): total_pvc
 *     (shipping fees), generate (orders created), money_collect. {@code statistic/graph-accept-v2?date=}:
 *     the orders created on each of its 7 days, oldest first.</li>
 * <li>{@code GET api/public/v1/order-verify?page&limit&time_start} (days back): the statements, one per
 *     verify_id of the user's delivered orders, newest first. {@code order-verify/show/{id}?page&limit}:
 *     its orders with their fees (order_detail, a JSON text).</li>
 * </ul>
 * An order's net (real_blance) is its money_collect less its fees.
 */
public final class Accounts implements BackendServer.Routes {

    private static final String VERIFY_SHOW = "api/public/v1/order-verify/show/";

    private final BackendServer server;
    private final Store store;
    /** The users' credits: top-ups and other money moved outside the orders. */
    public final Balances balances = new Balances();
    /** The one-time codes sent to the users' phones. */
    public final Otp otp = new Otp();

    Accounts(BackendServer server) {
        this.server = server;
        this.store = server.store();
    }

    @Override
    public boolean handle(HttpExchange exchange, String path, String method, Map<String, String> query,
                          String language) throws IOException {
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
                case "api/public/v1/order-verify": body = statements(user, query); break;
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
        o.addProperty("balance", balances.of(user.id) + settled);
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

    private JsonObject statements(User user, Map<String, String> query) {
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
            s.addProperty("status_name", "Paid");
            s.addProperty("note", e.getValue().size() + " orders");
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
}

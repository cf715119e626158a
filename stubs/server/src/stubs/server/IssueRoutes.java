// Part of the backend stand-in (stubs/server): order issues (delivery / pickup failures, returns to confirm, overweight) and the actions on them.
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
 * The order issues of each user's orders, read from the data file's "issues" section
 * ({tracking_code, type 1 delivery failed / 2 return to confirm / 3 pickup failed / 4 overweight,
 * status 0 open / 1 being handled / 2 done / 3 failed, hours_ago, over_weight, total_weight, pvk}),
 * and the routes that list them and act on them. An action changes the issue and its order (status
 * and history); one the order's state does not allow is refused with a message. Also the help
 * center's notifications ("notifications" section: {user_id, view 0-3, hours_ago, data {type, ...}};
 * data naming a tracking_code gets the order's status_name and time_update), which can be hidden or
 * whose type can be unsubscribed, and the issue actions taken from a notification row.
 */
final class IssueRoutes implements BackendServer.Routes {

    static final int DELIVERY_FAILED = 1, RETURN = 2, PICKUP_FAILED = 3, OVERWEIGHT = 4;
    static final int PAGE = 10;

    /** One issue of an order. */
    static final class Issue {
        int id;
        Order order;
        int type;
        int status;
        long timeCreate;
        int overWeight;
        int totalWeight;
        long pvk;
    }

    /** One notification of the help center. */
    static final class Notice {
        int id;
        int userId;
        int view;
        long time;
        JsonObject data;
        boolean hidden;
    }

    final List<Notice> notices = new ArrayList<>();
    /** Per user, the notification types turned off. */
    final Map<Integer, java.util.Set<String>> unsubscribed = new java.util.HashMap<>();

    private final BackendServer server;
    private final Store store;
    final List<Issue> issues = new ArrayList<>();

    IssueRoutes(BackendServer server, Store store) {
        this.server = server;
        this.store = store;
        store.sections.add(this::load);
    }

    private synchronized void load(JsonObject root) {
        for (JsonElement e : root.has("notifications") ? root.getAsJsonArray("notifications") : new JsonArray()) {
            JsonObject j = e.getAsJsonObject();
            Notice notice = new Notice();
            notice.id = notices.size() + 1;
            notice.userId = BackendServer.integer(j, "user_id", 0);
            notice.view = BackendServer.integer(j, "view", 0);
            notice.time = Store.now() - BackendServer.integer(j, "hours_ago", 1) * 3600L;
            notice.data = j.getAsJsonObject("data");
            notices.add(notice);
        }
        for (JsonElement e : root.has("issues") ? root.getAsJsonArray("issues") : new JsonArray()) {
            JsonObject j = e.getAsJsonObject();
            Issue issue = new Issue();
            issue.order = store.order(BackendServer.text(j, "tracking_code"));
            if (issue.order == null) {
                throw new IllegalArgumentException("Issue for an unknown order: " + j);
            }
            issue.id = issues.size() + 1;
            issue.type = BackendServer.integer(j, "type", DELIVERY_FAILED);
            issue.status = BackendServer.integer(j, "status", 0);
            issue.timeCreate = Store.now() - BackendServer.integer(j, "hours_ago", 1) * 3600L;
            issue.overWeight = BackendServer.integer(j, "over_weight", 0);
            issue.totalWeight = BackendServer.integer(j, "total_weight", 0);
            issue.pvk = BackendServer.integer(j, "pvk", 30000);
            issues.add(issue);
        }
    }

    @Override
    public boolean handle(HttpExchange exchange, String path, String method, Map<String, String> query,
                          String language) throws IOException {
        switch (path) {
            case "api/v1/order-process/order-process":
                if (server.allow(exchange, method, "GET")) {
                    User user = server.signedIn(exchange, language);
                    if (user != null) {
                        server.send(exchange, 200, list(user, query, language));
                    }
                }
                return true;
            case "api/v1/order-process/change-order":
            case "api/v1/order-process/accept-over-weight":
            case "api/v1/order-process/create-journey":
                if (server.allow(exchange, method, "POST")) {
                    User user = server.signedIn(exchange, language);
                    if (user != null) {
                        Map<String, String> params = BackendServer.params(exchange, query);
                        String action = path.substring(path.lastIndexOf('/') + 1);
                        server.send(exchange, 200, act(user, action, params, language));
                    }
                }
                return true;
            case "api/public/v1/notification/notify":
                if (server.allow(exchange, method, "GET")) {
                    User user = server.signedIn(exchange, language);
                    if (user != null) {
                        server.send(exchange, 200, notifications(user, query, language));
                    }
                }
                return true;
            default:
                break;
        }
        boolean hide = path.startsWith(HIDE);
        boolean off = path.startsWith(UNSUBSCRIBE);
        boolean step = path.startsWith(ACCEPT_STATUS) || path.equals(ACCEPT_WEIGHT) || path.equals(PIPE_JOURNEY)
                || path.equals(JOURNEY_STATUS);
        if (path.equals("maps/api/staticmap")) {
            // The post office row's map picture: a plain one-colour PNG of the asked size (maps draw nothing here).
            String[] size = String.valueOf(query.get("size")).split("x");
            // Unlike the public static map service, which draws the area named by parameters such
            // as center, zoom and markers, this ignores every query parameter except size and
            // clamps each side to between 1 and 1024 pixels.
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(
                    Math.min(1024, Math.max(1, BackendServer.number(size[0], 400))),
                    Math.min(1024, Math.max(1, BackendServer.number(size.length > 1 ? size[1] : null, 200))),
                    java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(new java.awt.Color(0xE0E0E0));
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.dispose();
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", png);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            return true;
        }
        if (path.startsWith(ORDER_PROCESS)) {
            if (server.allow(exchange, method, "GET")) {
                User user = server.signedIn(exchange, language);
                if (user != null) {
                    // Written with its nulls: the screen reads "postman" even when no postman is assigned.
                    byte[] bytes = new com.google.gson.GsonBuilder().serializeNulls().create()
                            .toJson(orderProcess(user, path.substring(ORDER_PROCESS.length()), language))
                            .getBytes(java.nio.charset.StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                    exchange.sendResponseHeaders(200, bytes.length);
                    exchange.getResponseBody().write(bytes);
                }
            }
            return true;
        }
        if (!hide && !off && !step) {
            return false;
        }
        if (server.allow(exchange, method, "POST")) {
            User user = server.signedIn(exchange, language);
            if (user != null) {
                Map<String, String> params = BackendServer.params(exchange, query);
                server.send(exchange, 200, step ? notificationStep(user, path, params, language)
                        : hideOrUnsubscribe(user, BackendServer.number(path.substring(path.lastIndexOf('/') + 1), -1), off, language));
            }
        }
        return true;
    }

    static final String HIDE = "api/public/v1/notification/hide/";
    static final String UNSUBSCRIBE = "api/public/v1/notification/unsubscribe/";
    static final String ACCEPT_STATUS = "api/public/v1/accept-status-order/";
    static final String ACCEPT_WEIGHT = "api/public/v1/order-change/accept-orderweight";
    static final String ORDER_PROCESS = "api/public/v1/order/order-process/";
    static final String PIPE_JOURNEY = "api/public/v1/pipe-journey/create";
    static final String JOURNEY_STATUS = "api/public/v1/journey/acceptstatus";

    /** One of the user's orders as the issue-handling screen reads it, timed from its open issue. */
    private synchronized JsonObject orderProcess(User user, String code, String language) {
        Order o = store.orderOf(user.id, code);
        if (o == null) {
            return BackendServer.error(OrderStatus.Lang.pick(language, "Order " + code + " was not found",
                    "Không tìm thấy đơn hàng " + code));
        }
        Issue issue = openIssue(user, code);
        JsonObject j = new JsonObject();
        j.addProperty("id", o.id);
        JsonObject detail = new JsonObject();
        detail.addProperty("money_collect", o.moneyCollect);
        j.add("order_detail", detail);
        j.addProperty("order_status", o.status);
        j.addProperty("product_name", o.productName);
        j.addProperty("time_accept", o.timeCreate);
        j.addProperty("time_create", issue != null ? issue.timeCreate : o.timeCreate);
        j.addProperty("time_update", o.history.isEmpty() ? o.timeCreate : o.history.get(o.history.size() - 1).time);
        j.addProperty("to_address_id", o.id);
        j.addProperty("to_email", "");
        j.addProperty("to_name", o.toName);
        j.addProperty("to_phone", o.toPhone);
        j.addProperty("total_amount", o.moneyCollect);
        j.addProperty("total_weight", issue != null ? issue.totalWeight : 0);
        j.addProperty("tracking_code", o.trackingCode);
        j.addProperty("verify_id", o.verifyId);
        JsonObject address = new JsonObject();
        address.addProperty("address", o.toAddress);
        address.addProperty("province_name", o.provinceName);
        address.addProperty("city_name", o.cityName);
        j.add("to_order_address", address);
        JsonObject meta = new JsonObject();
        meta.addProperty("name", o.statusName(language));
        j.add("meta_status", meta);
        JsonArray journey = new JsonArray();
        for (Order.Event e : o.history) {
            JsonObject step = new JsonObject();
            step.addProperty("city_name", e.cityName);
            step.addProperty("note", OrderStatus.Lang.isVietnamese(language) ? e.noteVi : e.noteEn);
            journey.add(step);
        }
        j.add("pipe_journey", journey);
        j.addProperty("num_delivery", 1);
        j.addProperty("courier_id", 1);
        j.addProperty("status", o.status);
        j.addProperty("over_weight", issue != null ? issue.overWeight : 0);
        j.add("postman", com.google.gson.JsonNull.INSTANCE);
        return BackendServer.ok(j);
    }

    private boolean listed(Notice n, User user) {
        java.util.Set<String> off = unsubscribed.getOrDefault(user.id, java.util.Set.of());
        return n.userId == user.id && !n.hidden && !off.contains(BackendServer.text(n.data, "type"));
    }

    /** The user's listed notifications, newest first, a page of limit (10 by default). */
    private synchronized JsonObject notifications(User user, Map<String, String> query, String language) {
        List<Notice> found = new ArrayList<>();
        for (Notice n : notices) {
            if (listed(n, user)) {
                found.add(n);
            }
        }
        found.sort((a, b) -> Long.compare(b.time, a.time));
        int limit = Math.max(1, BackendServer.number(query.get("limit"), 10));
        int page = Math.max(1, BackendServer.number(query.get("page"), 1));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(found.size(), page * limit); i++) {
            Notice n = found.get(i);
            JsonObject j = new JsonObject();
            j.addProperty("id", n.id);
            j.addProperty("user_id", n.userId);
            j.addProperty("view", n.view);
            j.addProperty("time_create", n.time);
            JsonObject d = n.data.deepCopy();
            Order order = store.orderOf(user.id, BackendServer.text(d, "tracking_code"));
            if (order != null) {
                d.addProperty("status_name", order.statusName(language));
                d.addProperty("time_update", order.history.isEmpty() ? n.time : order.history.get(order.history.size() - 1).time);
            }
            j.add("data", d);
            data.add(j);
        }
        JsonObject body = BackendServer.ok(data);
        body.addProperty("total", found.size());
        body.addProperty("total_page", (found.size() + limit - 1) / limit);
        return body;
    }

    private Notice notice(User user, int id) {
        for (Notice n : notices) {
            if (n.id == id && n.userId == user.id) {
                return n;
            }
        }
        return null;
    }

    /** hide/{id}: that notification is no longer listed; unsubscribe/{id}: no notification of its type is. */
    private synchronized JsonObject hideOrUnsubscribe(User user, int id, boolean unsubscribe, String language) {
        Notice n = notice(user, id);
        if (n == null) {
            return BackendServer.error(OrderStatus.Lang.pick(language, "Notification " + id + " not found",
                    "Không tìm thấy thông báo " + id));
        }
        if (unsubscribe) {
            unsubscribed.computeIfAbsent(user.id, k -> new java.util.HashSet<>()).add(BackendServer.text(n.data, "type"));
        } else {
            n.hidden = true;
        }
        JsonObject body = BackendServer.ok(new JsonObject());
        body.addProperty("error_message", "");
        return body;
    }

    /**
     * A notification row's action (form fields tracking_code / TrackingCode, note, queue_id = the
     * notification): confirm-return, re-delivery, re-pickup, report-cancel or accept-orderweight on
     * the order's open issue; on success the notification's step becomes 1 (answered, waiting).
     * The issue-handling screen's pipe-journey/create (re-delivery) and journey/acceptstatus
     * (sc_code; status 61 return, 38 re-pickup, 28 cancel) take the same way.
     * Answers both "error" and "_error", with the refusal in "error_message" and "message".
     */
    private JsonObject notificationStep(User user, String path, Map<String, String> params, String language) {
        String code = BackendServer.trim(params.getOrDefault("tracking_code", params.getOrDefault("TrackingCode", params.get("sc_code"))));
        String action = path.substring(path.lastIndexOf('/') + 1);
        String status = BackendServer.trim(params.get("status"));
        String step = action.equals("confirm-return") ? "return" : action.equals("report-cancel") ? "cancel"
                : action.equals("accept-orderweight") ? "accept-weight" : path.equals(PIPE_JOURNEY) ? "re-delivery"
                : !path.equals(JOURNEY_STATUS) ? action
                : status.equals("61") ? "return" : status.equals("38") ? "re-pickup" : status.equals("28") ? "cancel" : "?";
        JsonObject body;
        synchronized (this) {
            Issue issue = openIssue(user, code);
            body = issue == null ? BackendServer.error(OrderStatus.Lang.pick(language,
                    "Order " + code + " has no open issue to handle", "Đơn hàng " + code + " không có sự cố cần xử lý"))
                    : apply(issue, step, BackendServer.trim(params.get("note")), language);
            Notice n = notice(user, BackendServer.number(params.get("queue_id"), -1));
            if (n != null && !body.get("error").getAsBoolean()) {
                n.view = 1;
            }
        }
        body.addProperty("_error", body.get("error").getAsBoolean());
        if (body.has("error_message")) {
            body.addProperty("message", body.get("error_message").getAsString());
        }
        return body;
    }

    private static List<Integer> numbers(String csv) {
        List<Integer> list = new ArrayList<>();
        for (String part : csv == null ? new String[0] : csv.split(",")) {
            int n = BackendServer.number(part, -1);
            if (n >= 0) {
                list.add(n);
            }
        }
        return list;
    }

    /** option: "0" or types, status: statuses (empty = all), search: part of a tracking code, page of {@link #PAGE}. */
    private synchronized JsonObject list(User user, Map<String, String> query, String language) {
        List<Integer> types = numbers(query.get("option"));
        types.remove(Integer.valueOf(0));
        List<Integer> statuses = numbers(query.get("status"));
        String search = BackendServer.trim(query.get("search")).toUpperCase(java.util.Locale.ROOT);
        List<Issue> found = new ArrayList<>();
        for (int i = issues.size() - 1; i >= 0; i--) {
            Issue issue = issues.get(i);
            if (issue.order.userId == user.id && (types.isEmpty() || types.contains(issue.type))
                    && (statuses.isEmpty() || statuses.contains(issue.status))
                    && issue.order.trackingCode.toUpperCase(java.util.Locale.ROOT).contains(search)) {
                found.add(issue);
            }
        }
        found.sort((a, b) -> Long.compare(b.timeCreate, a.timeCreate));
        int page = Math.max(1, BackendServer.number(query.get("page"), 1));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PAGE; i < Math.min(found.size(), page * PAGE); i++) {
            data.add(json(found.get(i), language));
        }
        JsonObject body = BackendServer.ok(data);
        body.addProperty("total", found.size());
        return body;
    }

    JsonObject json(Issue issue, String language) {
        Order o = issue.order;
        JsonObject j = new JsonObject();
        j.addProperty("id", issue.id);
        j.addProperty("order_id", o.id);
        j.addProperty("tracking_code", o.trackingCode);
        j.addProperty("time_create", issue.timeCreate);
        j.addProperty("type", issue.type);
        j.addProperty("status", issue.status);
        JsonObject detail = new JsonObject();
        detail.addProperty("sc_pvk", issue.pvk);
        j.add("order_detail", detail);
        JsonObject order = new JsonObject();
        order.addProperty("to_name", o.toName);
        order.addProperty("to_phone", o.toPhone);
        JsonObject address = new JsonObject();
        address.addProperty("address", o.toAddress);
        order.add("to_order_address", address);
        order.addProperty("courier_id", 1);
        order.addProperty("over_weight", issue.overWeight);
        order.addProperty("total_weight", issue.totalWeight);
        j.add("order", order);
        JsonArray history = new JsonArray();
        for (int i = o.history.size() - 1; i >= 0; i--) {
            Order.Event event = o.history.get(i);
            JsonObject step = new JsonObject();
            JsonObject meta = new JsonObject();
            meta.addProperty("name", event.statusName(language));
            step.add("meta_status", meta);
            step.addProperty("time_create", event.time);
            step.addProperty("city_name", event.cityName);
            step.addProperty("note", OrderStatus.Lang.isVietnamese(language) ? event.noteVi : event.noteEn);
            history.add(step);
        }
        j.add("order_status", history);
        return j;
    }

    /** The user's open issue of this order (tracking code, or order id as the journey screens send it). */
    synchronized Issue openIssue(User user, String code) {
        Order order = store.orderOf(user.id, code);
        if (order == null && BackendServer.number(code, 0) > 0) {
            Order byId = store.order(BackendServer.number(code, 0));
            order = byId != null && byId.userId == user.id ? byId : null;
        }
        for (Issue issue : issues) {
            if (issue.order == order && issue.status == 0) {
                return issue;
            }
        }
        return null;
    }

    /**
     * change-order (return for a delivery failure or a return to confirm, cancel for a pickup
     * failure), create-journey (deliver / pick up again with a note) and accept-over-weight.
     */
    private JsonObject act(User user, String action, Map<String, String> params, String language) {
        String code = BackendServer.trim(params.get("tracking_code"));
        String note = BackendServer.trim(params.get("note"));
        synchronized (this) {
            Issue issue = openIssue(user, code);
            if (issue == null) {
                return BackendServer.error(OrderStatus.Lang.pick(language,
                        "Order " + code + " has no open issue to handle",
                        "Đơn hàng " + code + " không có sự cố cần xử lý"));
            }
            String step = action.equals("change-order") ? (issue.type == PICKUP_FAILED ? "cancel" : "return")
                    : action.equals("create-journey") ? (issue.type == PICKUP_FAILED ? "re-pickup" : "re-delivery")
                    : "accept-weight";
            return apply(issue, step, note, language);
        }
    }

    /**
     * Applies one step to an issue's order: return (32 -> 50), re-delivery (32 -> 31), re-pickup
     * (24 -> 23), cancel (24 -> 28), accept-weight (an overweight issue: the new weight is the
     * order's). Refused with a message when the order is not in the state the step starts from.
     */
    synchronized JsonObject apply(Issue issue, String step, String note, String language) {
        Order order = issue.order;
        int from;
        int to;
        switch (step) {
            case "return": from = 32; to = 50; break;
            case "re-delivery": from = 32; to = 31; break;
            case "re-pickup": from = 24; to = 23; break;
            case "cancel": from = 24; to = 28; break;
            case "accept-weight": from = -1; to = -1; break;
            default:
                return BackendServer.error(OrderStatus.Lang.pick(language, "Unknown action: " + step,
                        "Thao tác không hợp lệ: " + step));
        }
        if (to < 0 ? issue.type != OVERWEIGHT : order.status != from) {
            String current = order.statusName(language);
            return BackendServer.error(OrderStatus.Lang.pick(language,
                    "Order " + order.trackingCode + " cannot be handled this way now (" + current + ")",
                    "Không thể xử lý đơn hàng " + order.trackingCode + " theo cách này lúc này (" + current + ")"));
        }
        synchronized (store) {
            if (to < 0) {
                issue.totalWeight += issue.overWeight;
                store.setStatus(order, order.status, OrderStatus.Lang.pick(language,
                        "The shop accepted the new weight: " + issue.totalWeight + " g",
                        "Shop đã chấp nhận khối lượng mới: " + issue.totalWeight + " g"), null);
                issue.status = 2;
            } else {
                store.setStatus(order, to, note.isEmpty() ? null : note, null);
                issue.status = 1;
            }
        }
        JsonObject body = BackendServer.ok(json(issue, language));
        body.addProperty("message", OrderStatus.Lang.pick(language, "Order " + order.trackingCode + " updated",
                "Đã cập nhật đơn hàng " + order.trackingCode));
        return body;
    }
}

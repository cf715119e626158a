// Part of the backend stand-in (stubs/server): support tickets (case types, tickets, replies, attachments, rating).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each user's support tickets, with replies and attached files, read from the data file's
 * "ticket_case_types" ({id, type_name, estimate_time}) and "tickets" ({user_id, title, content,
 * status, refer, type_id, days_ago, feedback [{staff: true|false, content}]}) sections. A ticket
 * created is then listed and shown; a reply, close, reopen or rating changes it; a file uploaded
 * (multipart part TicketFile) is kept and served back under files/ticket/.
 */
final class TicketRoutes implements BackendServer.Routes {

    static final String[] STATUSES = {"NEW_ISSUE", "ASSIGNED", "PENDING_FOR_CUSTOMER", "CUSTOMER_REPLY", "PROCESSED", "CLOSED"};
    static final String FILES = "files/ticket/";
    private static final String P = "api/public/v1/";

    static final class Feedback {
        int id;
        int userId;
        boolean staff;
        String content;
        long time;
        final List<String> files = new ArrayList<>();
    }

    static final class Ticket {
        int id;
        int userId;
        String title;
        String content;
        String status = "NEW_ISSUE";
        String refer = "";
        int typeId;
        long timeCreate;
        long timeUpdate;
        boolean rated;
        final List<String> files = new ArrayList<>();
        final List<Feedback> feedback = new ArrayList<>();
    }

    private final BackendServer server;
    private final Store store;
    private final JsonArray caseTypes = new JsonArray();
    final List<Ticket> tickets = new ArrayList<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private int nextFeedback = 1;

    TicketRoutes(BackendServer server, Store store) {
        this.server = server;
        this.store = store;
        store.sections.add(this::load);
    }

    private synchronized void load(JsonObject root) {
        for (JsonElement e : root.has("ticket_case_types") ? root.getAsJsonArray("ticket_case_types") : new JsonArray()) {
            JsonObject type = e.getAsJsonObject().deepCopy();
            type.addProperty("active", 1);
            caseTypes.add(type);
        }
        for (JsonElement e : root.has("tickets") ? root.getAsJsonArray("tickets") : new JsonArray()) {
            JsonObject j = e.getAsJsonObject();
            Ticket t = new Ticket();
            t.userId = BackendServer.integer(j, "user_id", 0);
            t.title = BackendServer.text(j, "title");
            t.content = BackendServer.text(j, "content");
            t.status = j.has("status") ? BackendServer.text(j, "status") : t.status;
            t.refer = j.has("refer") ? BackendServer.text(j, "refer") : "";
            t.typeId = BackendServer.integer(j, "type_id", 0);
            t.timeCreate = Store.now() - BackendServer.integer(j, "days_ago", 1) * 86400L;
            t.timeUpdate = t.timeCreate;
            add(t);
            for (JsonElement f : j.has("feedback") ? j.getAsJsonArray("feedback") : new JsonArray()) {
                JsonObject fj = f.getAsJsonObject();
                reply(t, fj.has("staff") && fj.get("staff").getAsBoolean(), BackendServer.text(fj, "content"));
            }
        }
    }

    private Ticket add(Ticket t) {
        t.id = tickets.size() + 1;
        tickets.add(t);
        return t;
    }

    private Feedback reply(Ticket t, boolean staff, String content) {
        Feedback f = new Feedback();
        f.id = nextFeedback++;
        f.userId = staff ? 0 : t.userId;
        f.staff = staff;
        f.content = content;
        f.time = Math.max(Store.now(), t.timeUpdate);
        t.feedback.add(f);
        t.timeUpdate = f.time;
        return f;
    }

    @Override
    public boolean handle(HttpExchange exchange, String path, String method, Map<String, String> query,
                          String language) throws IOException {
        if (path.startsWith(FILES)) {
            byte[] bytes;
            synchronized (this) {
                bytes = files.get(path.substring(FILES.length()));
            }
            if (bytes == null) {
                server.send(exchange, 404, BackendServer.error("Not found: " + path));
            } else {
                exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "image/jpeg");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
            return true;
        }
        String[] gets = {"ticket-request/listbyuser", "ticket-case-type", "ticket-request/show/"};
        String[] posts = {"ticket-request/create", "ticket-request/close-ticket/", "ticket-request/edit/",
                "ticket-request/rating/", "ticket-feedback/create/", "upload/ticket/"};
        String route = null;
        boolean get = false;
        for (String r : gets) {
            if (path.equals(P + r) || r.endsWith("/") && path.startsWith(P + r)) {
                route = r;
                get = true;
            }
        }
        for (String r : posts) {
            if (path.equals(P + r) || r.endsWith("/") && path.startsWith(P + r)) {
                route = r;
            }
        }
        if (route == null) {
            return false;
        }
        if (!server.allow(exchange, method, get ? "GET" : "POST")) {
            return true;
        }
        User user = server.signedIn(exchange, language);
        if (user == null) {
            return true;
        }
        int id = BackendServer.number(path.substring(path.lastIndexOf('/') + 1), 0);
        Object body;
        synchronized (this) {
            switch (route) {
                case "ticket-request/listbyuser":
                    body = list(user, query, language);
                    break;
                case "ticket-case-type":
                    body = BackendServer.ok(caseTypes);
                    ((JsonObject) body).addProperty("message", "");
                    break;
                case "upload/ticket/":
                    body = upload(exchange, user, id, query.get("type"), language);
                    break;
                default:
                    body = act(route, user, id, BackendServer.params(exchange, query), language);
            }
        }
        server.send(exchange, 200, body);
        return true;
    }

    private static String statusName(String status, String language) {
        String[] en = {"New", "Assigned", "Waiting for you", "Replied", "Processed", "Closed"};
        String[] vi = {"Mới", "Đã tiếp nhận", "Chờ bạn phản hồi", "Đã phản hồi", "Đã xử lý", "Đã đóng"};
        int i = java.util.Arrays.asList(STATUSES).indexOf(status);
        return i < 0 ? status : OrderStatus.Lang.pick(language, en[i], vi[i]);
    }

    private static JsonArray refer(Ticket t) {
        JsonArray refer = new JsonArray();
        if (!t.refer.isEmpty()) {
            JsonObject code = new JsonObject();
            code.addProperty("code", t.refer);
            refer.add(code);
        }
        return refer;
    }

    /** The user's tickets of the last time_start days, by status (ALL = every one), search in title or code, paged. */
    private JsonObject list(User user, Map<String, String> query, String language) {
        String status = BackendServer.trim(query.get("status")).toUpperCase(java.util.Locale.ROOT);
        String search = BackendServer.trim(query.get("search")).toLowerCase(java.util.Locale.ROOT);
        long since = Store.now() - BackendServer.number(query.get("time_start"), 90) * 86400L;
        JsonObject groups = new JsonObject();
        groups.addProperty("ALL", 0);
        for (String s : STATUSES) {
            groups.addProperty(s, 0);
        }
        List<Ticket> found = new ArrayList<>();
        for (int i = tickets.size() - 1; i >= 0; i--) {
            Ticket t = tickets.get(i);
            if (t.userId != user.id || t.timeUpdate < since || !(t.title + " " + t.refer).toLowerCase(java.util.Locale.ROOT).contains(search)) {
                continue;
            }
            groups.addProperty("ALL", groups.get("ALL").getAsInt() + 1);
            groups.addProperty(t.status, groups.get(t.status).getAsInt() + 1);
            if (status.isEmpty() || status.equals("ALL") || status.equals(t.status)) {
                found.add(t);
            }
        }
        int limit = Math.max(1, BackendServer.number(query.get("limit"), 15));
        int page = Math.max(1, BackendServer.number(query.get("page"), 1));
        JsonArray data = new JsonArray();
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        for (int i = (page - 1) * limit; i < Math.min(found.size(), page * limit); i++) {
            Ticket t = found.get(i);
            JsonObject j = new JsonObject();
            j.addProperty("id", t.id);
            j.addProperty("user_id", t.userId);
            j.addProperty("title", t.title);
            j.addProperty("status", t.status);
            j.addProperty("time_update_before", format.format(new Date(t.timeUpdate * 1000)));
            j.add("refer", refer(t));
            data.add(j);
        }
        JsonObject body = BackendServer.ok(data);
        body.addProperty("total", found.size());
        body.add("total_group", groups);
        return body;
    }

    private Ticket own(User user, int id) {
        for (Ticket t : tickets) {
            if (t.id == id && t.userId == user.id) {
                return t;
            }
        }
        return null;
    }

    private JsonObject refusal(String en, String vi, String language) {
        JsonObject body = BackendServer.error(OrderStatus.Lang.pick(language, en, vi));
        body.addProperty("message", body.get("error_message").getAsString());
        return body;
    }

    private JsonObject feedbackJson(Ticket t, Feedback f, User user) {
        JsonObject j = new JsonObject();
        j.addProperty("id", f.id);
        j.addProperty("ticket_id", t.id);
        j.addProperty("user_id", f.userId);
        j.addProperty("source", f.staff ? "web" : "mobile");
        j.addProperty("contact", f.staff ? "support" : user.email);
        j.addProperty("content", f.content);
        j.addProperty("time_create", f.time);
        j.addProperty("notification", 0);
        j.addProperty("fullname", f.staff ? "Support" : user.fullname);
        j.addProperty("avt", "");
        JsonArray attach = new JsonArray();
        for (String name : f.files) {
            JsonObject a = new JsonObject();
            a.addProperty("link_tmp", server.url() + FILES + name);
            attach.add(a);
        }
        j.add("attach", attach);
        return j;
    }

    private JsonObject act(String route, User user, int id, Map<String, String> params, String language) {
        if (route.equals("ticket-request/create")) {
            String title = BackendServer.trim(params.get("data[title]"));
            String content = BackendServer.trim(params.get("data[content]"));
            String code = BackendServer.trim(params.get("refer"));
            if (title.isEmpty() || content.isEmpty()) {
                return refusal("Please give the ticket a title and a content", "Vui lòng nhập tiêu đề và nội dung yêu cầu", language);
            }
            if (!code.isEmpty() && store.orderOf(user.id, code) == null) {
                return refusal("Order " + code + " was not found in your orders", "Không tìm thấy đơn hàng " + code + " của bạn", language);
            }
            Ticket t = new Ticket();
            t.userId = user.id;
            t.title = title;
            t.content = content;
            t.refer = code;
            t.typeId = BackendServer.number(params.get("type_id"), 0);
            t.timeCreate = Store.now();
            t.timeUpdate = t.timeCreate;
            add(t);
            JsonObject body = new JsonObject();
            body.addProperty("error", false);
            body.addProperty("message", OrderStatus.Lang.pick(language, "Ticket #" + t.id + " created", "Đã tạo yêu cầu #" + t.id));
            body.addProperty("data", t.id);
            return body;
        }
        Ticket t = own(user, id);
        if (t == null) {
            return refusal("Ticket #" + id + " was not found", "Không tìm thấy yêu cầu #" + id, language);
        }
        boolean closed = t.status.equals("CLOSED");
        switch (route) {
            case "ticket-request/show/": {
                JsonObject d = new JsonObject();
                d.addProperty("id", t.id);
                d.addProperty("status", t.status);
                d.addProperty("status_name", statusName(t.status, language));
                d.addProperty("title", t.title);
                d.addProperty("content", t.content);
                d.addProperty("time_create", t.timeCreate);
                d.add("refer", refer(t));
                d.addProperty("can_rating", closed && !t.rated);
                d.addProperty("ticket_refer_code", "");
                JsonArray attach = new JsonArray();
                for (String name : t.files) {
                    JsonObject a = new JsonObject();
                    a.addProperty("id", attach.size() + 1);
                    a.addProperty("name", name);
                    a.addProperty("refer_id", t.id);
                    a.addProperty("type", 1);
                    a.addProperty("thumb", server.url() + FILES + name);
                    a.addProperty("extension", name.substring(name.lastIndexOf('.') + 1));
                    a.addProperty("time_create", t.timeCreate);
                    attach.add(a);
                }
                d.add("attach", attach);
                JsonArray feedback = new JsonArray();
                for (Feedback f : t.feedback) {
                    feedback.add(feedbackJson(t, f, user));
                }
                d.add("feedback", feedback);
                JsonObject body = BackendServer.ok(d);
                body.addProperty("error_message", "");
                return body;
            }
            case "ticket-request/close-ticket/": {
                if (closed) {
                    return refusal("Ticket #" + t.id + " is already closed", "Yêu cầu #" + t.id + " đã được đóng", language);
                }
                t.status = "CLOSED";
                t.timeUpdate = Math.max(Store.now(), t.timeUpdate);
                JsonObject body = BackendServer.ok(new JsonObject());
                body.addProperty("message", "");
                body.addProperty("status_name", statusName(t.status, language));
                body.addProperty("can_rating", !t.rated);
                return body;
            }
            case "ticket-request/edit/": {
                String status = BackendServer.trim(params.get("status"));
                if (!java.util.Arrays.asList(STATUSES).contains(status) || status.equals("CLOSED")) {
                    return refusal("Unknown ticket status: " + status, "Trạng thái yêu cầu không hợp lệ: " + status, language);
                }
                t.status = status;
                t.timeUpdate = Math.max(Store.now(), t.timeUpdate);
                JsonObject body = BackendServer.ok(new JsonObject());
                body.addProperty("error_message", "");
                body.addProperty("status_name", statusName(t.status, language));
                return body;
            }
            case "ticket-request/rating/": {
                int rate = BackendServer.number(params.get("rate"), 0);
                if (!closed || t.rated || (rate != 1 && rate != 3)) {
                    return refusal("Ticket #" + t.id + " cannot be rated now", "Không thể đánh giá yêu cầu #" + t.id + " lúc này", language);
                }
                t.rated = true;
                JsonObject body = BackendServer.ok(new JsonObject());
                body.addProperty("error_message", "");
                return body;
            }
            default: {
                String content = BackendServer.trim(params.get("content"));
                if (closed || content.isEmpty()) {
                    return refusal(closed ? "Ticket #" + t.id + " is closed: reopen it to reply" : "Please write a reply",
                            closed ? "Yêu cầu #" + t.id + " đã đóng: vui lòng mở lại để phản hồi" : "Vui lòng nhập nội dung phản hồi", language);
                }
                Feedback f = reply(t, false, content);
                t.status = "CUSTOMER_REPLY";
                JsonObject body = BackendServer.ok(feedbackJson(t, f, user));
                body.addProperty("id", f.id);
                body.addProperty("message", "");
                return body;
            }
        }
    }

    /** The TicketFile part of a multipart body, kept for the ticket (type=request) or a reply of it (type=feedback). */
    private JsonObject upload(HttpExchange exchange, User user, int id, String type, String language) throws IOException {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        int b = contentType.indexOf("boundary=");
        String name = null;
        byte[] bytes = null;
        for (String part : b < 0 ? new String[0] : raw.split("--" + contentType.substring(b + 9).replace("\"", ""))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("name=\"TicketFile\"")) {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, head));
                name = m.find() ? m.group(1).replaceAll("[^A-Za-z0-9._-]", "_") : "file";
                bytes = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        Ticket ticket = null;
        Feedback reply = null;
        for (Ticket t : tickets) {
            for (Feedback f : t.feedback) {
                if ("feedback".equals(type) && f.id == id && t.userId == user.id) {
                    ticket = t;
                    reply = f;
                }
            }
        }
        if (!"feedback".equals(type)) {
            ticket = own(user, id);
        }
        if (ticket == null || bytes == null || bytes.length == 0) {
            return refusal(ticket == null ? "Nothing to attach the file to: " + type + " " + id : "No file was sent (part TicketFile)",
                    ticket == null ? "Không tìm thấy nơi đính kèm tệp: " + type + " " + id : "Không có tệp nào được gửi (TicketFile)", language);
        }
        String stored = (files.size() + 1) + "-" + name;
        files.put(stored, bytes);
        (reply != null ? reply.files : ticket.files).add(stored);
        JsonObject body = new JsonObject();
        body.addProperty("error", false);
        body.addProperty("error_message", "");
        body.addProperty("link", FILES + stored);
        return body;
    }
}

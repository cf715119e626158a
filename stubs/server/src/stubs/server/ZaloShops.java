// Part of the backend stand-in (stubs/server): not app code, the users' Zalo shops and Zalo's connect page.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Zalo shops connected to the users' accounts. Routes:
 * <ul>
 * <li>{@code GET/POST api/public/api/v1/connect/zalo}: the page where Zalo asks which shop to connect (form
 *     field {@code shop_name}; {@code cancel} refuses); it grants a uid and access token and returns to
 *     {@code api/public/api/v1/callback/zalo?uid=..&access_token=..} ({@code ?error=access_denied} when
 *     refused), which the app's browser reads.</li>
 * <li>{@code POST api/v1/zalo/add-store-zalo-mobile} {uid, access_token} (signed in): a granted pair becomes
 *     the user's shop, {"error":false,"data":{"store_id",..}}; any other pair is refused.</li>
 * <li>{@code GET api/v1/store}: {"data":{"zalo":[the user's shops]}}.</li>
 * <li>{@code POST api/v1/store/update-store} {store_id, inventory_config (one of the user's warehouses),
 *     free_fee_vc_from} and {@code api/v1/store/delete-store} {store_id}: {"error":..,"message":..}.</li>
 * </ul>
 * Data file section: {@code "zalo_shops": [{"user_id" or "user_email", "user_name", "uid", "expires_in",
 * "inventory_config", "free_fee_vc_from"}]}.
 */
final class ZaloShops implements BackendServer.Routes {

    static final String CONNECT = "api/public/api/v1/connect/zalo";
    static final String CALLBACK = "api/public/api/v1/callback/zalo";

    /** A connected shop. */
    static final class Shop {
        int id;
        int userId;
        String uid;
        String userName;
        String expiresIn;
        int inventoryConfig;
        long freeFeeVcFrom;
    }

    private final BackendServer server;
    private final Store store;
    private final List<Shop> shops = new ArrayList<>();
    /** Granted on the connect page and not yet used: access token to {uid, shop name}. */
    private final Map<String, String[]> granted = new LinkedHashMap<>();
    private int nextId = 1;

    ZaloShops(BackendServer server) {
        this.server = server;
        this.store = server.store();
        store.sections.add(this::load);
    }

    private synchronized void load(JsonObject root) {
        if (!root.has("zalo_shops")) {
            return;
        }
        for (JsonElement element : root.getAsJsonArray("zalo_shops")) {
            JsonObject o = element.getAsJsonObject();
            User user = o.has("user_email") ? store.findUser(o.get("user_email").getAsString())
                    : store.user(o.get("user_id").getAsInt());
            Shop shop = new Shop();
            shop.id = nextId++;
            shop.userId = user.id;
            shop.userName = BackendServer.text(o, "user_name");
            shop.uid = o.has("uid") ? o.get("uid").getAsString() : "zalo-" + shop.id;
            shop.expiresIn = o.has("expires_in") ? o.get("expires_in").getAsString() : expiry();
            shop.inventoryConfig = o.has("inventory_config") ? o.get("inventory_config").getAsInt() : 0;
            shop.freeFeeVcFrom = o.has("free_fee_vc_from") ? o.get("free_fee_vc_from").getAsLong() : 0;
            shops.add(shop);
        }
    }

    /** A new connection lasts 90 days. */
    private static String expiry() {
        return java.time.LocalDate.now().plusDays(90).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    @Override
    public boolean handle(HttpExchange exchange, String path, String method, Map<String, String> query,
                          String language) throws IOException {
        switch (path) {
            case CONNECT:
                connectPage(exchange, method, BackendServer.params(exchange, query));
                return true;
            case CALLBACK:
                page(exchange, 200, "<p>Zalo</p>");
                return true;
            case "api/v1/store":
            case "api/v1/zalo/add-store-zalo-mobile":
            case "api/v1/store/update-store":
            case "api/v1/store/delete-store":
                break;
            default:
                return false;
        }
        if (server.allow(exchange, method, path.equals("api/v1/store") ? "GET" : "POST")) {
            User user = server.signedIn(exchange, language);
            if (user != null) {
                Map<String, String> values = BackendServer.params(exchange, query);
                synchronized (this) {
                    server.send(exchange, 200, answer(user, path, values, language));
                }
            }
        }
        return true;
    }

    private JsonObject answer(User user, String path, Map<String, String> values, String language) {
        if (path.equals("api/v1/store")) {
            JsonArray zalo = new JsonArray();
            for (Shop shop : shops) {
                if (shop.userId == user.id) {
                    zalo.add(json(shop));
                }
            }
            JsonObject data = new JsonObject();
            data.add("zalo", zalo);
            return BackendServer.ok(data);
        }
        if (path.equals("api/v1/zalo/add-store-zalo-mobile")) {
            String[] grant = granted.get(BackendServer.trim(values.get("access_token")));
            if (grant == null || !grant[0].equals(values.get("uid"))) {
                return refusal(OrderStatus.Lang.pick(language, "The Zalo connection could not be verified, please connect again",
                        "Không xác thực được kết nối Zalo, vui lòng kết nối lại"));
            }
            granted.remove(values.get("access_token").trim());
            Shop shop = new Shop();
            shop.id = nextId++;
            shop.userId = user.id;
            shop.uid = grant[0];
            shop.userName = grant[1];
            shop.expiresIn = expiry();
            shops.add(shop);
            JsonObject data = new JsonObject();
            data.addProperty("store_id", shop.id);
            data.addProperty("shop_name", shop.userName);
            data.addProperty("expires_in", 90L * 24 * 3600);
            return BackendServer.ok(data);
        }
        Shop shop = null;
        for (Shop s : shops) {
            if (s.userId == user.id && String.valueOf(s.id).equals(BackendServer.trim(values.get("store_id")))) {
                shop = s;
            }
        }
        if (shop == null) {
            return refusal(OrderStatus.Lang.pick(language, "This shop does not exist", "Cửa hàng không tồn tại"));
        }
        JsonObject body = new JsonObject();
        body.addProperty("error", false);
        if (path.equals("api/v1/store/delete-store")) {
            shops.remove(shop);
            body.addProperty("data", shop.id);
            body.addProperty("message", OrderStatus.Lang.pick(language, "The shop " + shop.userName + " is removed",
                    "Đã xóa cửa hàng " + shop.userName));
            return body;
        }
        int warehouse = BackendServer.number(values.get("inventory_config"), 0);
        boolean own = false;
        for (Warehouses.Warehouse w : server.warehouses.of(user.id)) {
            own |= w.id == warehouse && w.active == 1;
        }
        long free = Math.round(Warehouses.decimal(values.get("free_fee_vc_from")));
        if (!own || free < 0) {
            return refusal(own ? OrderStatus.Lang.pick(language, "The free shipping amount cannot be negative",
                    "Số tiền miễn phí vận chuyển không được âm")
                    : OrderStatus.Lang.pick(language, "Please choose one of your warehouses", "Vui lòng chọn một kho hàng của bạn"));
        }
        shop.inventoryConfig = warehouse;
        shop.freeFeeVcFrom = free;
        body.addProperty("message", OrderStatus.Lang.pick(language, "The shop's settings are saved", "Đã lưu cấu hình cửa hàng"));
        return body;
    }

    /** The connect page: a form for the shop's name; its answer goes back to the callback. */
    private void connectPage(HttpExchange exchange, String method, Map<String, String> values) throws IOException {
        if (!method.equals("POST")) {
            page(exchange, 200, "<form method=\"post\"><p>Zalo: connect a shop</p>"
                    + "<input name=\"shop_name\"><button>Connect</button>"
                    + "<button name=\"cancel\" value=\"1\">Cancel</button></form>");
            return;
        }
        String shopName = BackendServer.trim(values.get("shop_name"));
        String back = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + CALLBACK;
        if (values.containsKey("cancel") || shopName.isEmpty()) {
            back += "?error=access_denied";
        } else {
            String uid = "zalo-" + UUID.randomUUID().toString().substring(0, 8);
            String token = UUID.randomUUID().toString();
            synchronized (this) {
                granted.put(token, new String[]{uid, shopName});
            }
            back += "?uid=" + uid + "&access_token=" + URLEncoder.encode(token, StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Location", back);
        page(exchange, 302, "<a href=\"" + back + "\">Zalo</a>");
    }

    private static void page(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject refusal(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", true);
        body.addProperty("message", message);
        body.addProperty("error_message", message);
        return body;
    }

    /** A shop in the keys of ZaloShopListResponse.ZaloShop. */
    private static JsonObject json(Shop shop) {
        JsonObject o = new JsonObject();
        o.addProperty("id", shop.id);
        o.addProperty("user_id", shop.userId);
        o.addProperty("user_name", shop.userName);
        o.addProperty("store_name", shop.userName);
        o.addProperty("user_id_zalo", shop.uid);
        o.addProperty("platform", "zalo");
        o.addProperty("expires_in", shop.expiresIn);
        o.addProperty("inventory_config", shop.inventoryConfig);
        o.addProperty("free_fee_vc_from", shop.freeFeeVcFrom);
        return o;
    }
}

// Part of the backend stand-in (stubs/server): the money routes (payout account, top-up, gateway pages, linked cards).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The money routes, computed from the banks of the data file's "banks" section and what each user
 * did here: the payout account (bank, holder, number, ID-card images kept and served back), the
 * NganLuong e-mail, cash-in records, linked cards and the balance ({@link User#balance}).
 * <pre>
 * "banks": [{"code": "VCB", "name": "Vietcombank", // optional, for the sign-in's bank_cash_in (the
 *            // courier's receiving accounts): "address", "account_name", "account_number", "logo"}]
 * "linked_cards": [{"user_email": "..", "card_number": "411111******1111", "bank_code": "VCB",
 *                   "payment_method": "VISA", "expire_month": "12", "expire_year": "28", "active": 1}]
 * </pre>
 * Payment gateways are plain pages here: the NganLuong checkout page ({@code nl/checkout}) links back
 * to the app's return and cancel URLs; the Alepay link page ({@code alepay/link}) returns to the
 * app's callback URL with the card it links. A payment stays unpaid until a test calls
 * {@link #markPaid} (or {@link #cardPays}).
 */
public final class MoneyRoutes implements BackendServer.Routes {

    /** One cash-in record: type 1 gateway top-up, 2 bank-transfer declaration, 3 stored-card charge. */
    public static final class CashIn {
        public String orderCode;
        public int userId;
        public int type;
        public long amount;
        public boolean paid;
        public boolean credited;
        public String token;
        public Map<String, String> details = new LinkedHashMap<>();
    }

    public static final class Card {
        public int id;
        public int userId;
        public String cardNumber, bankCode, paymentMethod, expireMonth, expireYear;
        public int active;
        public boolean pays;
    }

    /** A user's payout account and NganLuong e-mail. */
    public static final class Payout {
        public String bankCode, accountName, accountNumber, before = "", after = "", atm = "", emailNl;
        public int priority;
    }

    private final BackendServer server;
    private final List<JsonObject> banks = new ArrayList<>();
    private final Map<Integer, Payout> payouts = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<CashIn> cashIns = new ArrayList<>();
    private final List<Card> cards = new ArrayList<>();
    private final Map<String, String> linkCallbacks = new HashMap<>();
    private final Random random = new Random();
    private int next = 1;

    MoneyRoutes(BackendServer server) {
        this.server = server;
        server.store().sections.add(this::load);
    }

    private synchronized void load(JsonObject root) {
        if (root.has("banks")) {
            for (JsonElement e : root.getAsJsonArray("banks")) {
                banks.add(e.getAsJsonObject());
            }
        }
        if (root.has("linked_cards")) {
            for (JsonElement e : root.getAsJsonArray("linked_cards")) {
                JsonObject c = e.getAsJsonObject();
                User owner = server.store().findUser(BackendServer.text(c, "user_email"));
                addCard(owner.id, BackendServer.text(c, "card_number"), BackendServer.text(c, "bank_code"),
                        BackendServer.text(c, "payment_method"), BackendServer.text(c, "expire_month"),
                        BackendServer.text(c, "expire_year")).active = BackendServer.integer(c, "active", 0);
            }
        }
    }

    // ------------------------------------------------------------ for tests

    /** The gateway has received the money of this cash-in order: its verify call now credits it. */
    public synchronized void markPaid(String orderCode) {
        cashIn(orderCode).paid = true;
    }

    /** Charges to this card now go through. */
    public synchronized void cardPays(int cardId) {
        for (Card card : cards) {
            if (card.id == cardId) {
                card.pays = true;
            }
        }
    }

    public synchronized List<CashIn> cashIns(int userId) {
        List<CashIn> list = new ArrayList<>();
        for (CashIn c : cashIns) {
            if (c.userId == userId) {
                list.add(c);
            }
        }
        return list;
    }

    public synchronized CashIn cashIn(String orderCode) {
        for (CashIn c : cashIns) {
            if (c.orderCode.equals(orderCode)) {
                return c;
            }
        }
        return null;
    }

    public synchronized Payout payout(int userId) {
        return payouts.get(userId);
    }

    public synchronized List<Card> cards(int userId) {
        List<Card> list = new ArrayList<>();
        for (Card c : cards) {
            if (c.userId == userId) {
                list.add(c);
            }
        }
        return list;
    }

    /** The sign-in's bank_cash_in: the banks that have a receiving account. */
    public synchronized JsonArray bankCashIn() {
        JsonArray list = new JsonArray();
        for (JsonObject b : banks) {
            if (b.has("account_number")) {
                JsonObject o = new JsonObject();
                o.addProperty("bank_name", BackendServer.text(b, "name"));
                o.addProperty("bank_short_name", BackendServer.text(b, "code"));
                o.addProperty("bank_address", BackendServer.text(b, "address"));
                o.addProperty("account_name", BackendServer.text(b, "account_name"));
                o.addProperty("account_number", BackendServer.text(b, "account_number"));
                o.addProperty("bank_logo", BackendServer.text(b, "logo"));
                list.add(o);
            }
        }
        return list;
    }

    // ------------------------------------------------------------ routes

    @Override
    public boolean handle(HttpExchange exchange, String path, String method, Map<String, String> query,
                          String language) throws IOException {
        if (path.startsWith("uploads/")) {
            byte[] image;
            synchronized (this) {
                image = images.get("/" + path);
            }
            if (image == null) {
                return false;
            }
            raw(exchange, "image/jpeg", image);
            return true;
        }
        switch (path) {
            case "result":
            case "cancel":
            case "nl/checkout":
            case "alepay/link":
                page(exchange, path, query, language);
                return true;
            case "api/public/v1/user-info/show":
            case "api/public/v1/user-info/create":
            case "api/public/v1/bank-config/list-bank":
            case "api/public/v1/bank-config/show":
            case "api/public/v1/bank-config/create":
            case "api/public/v1/bank-config/upload-scan-img":
            case "api/base/list-bank":
            case "api/v1/vimo-config/show":
            case "api/v1/vimo-config/create":
            case "api/v1/vimo-config/upload-scan-img":
            case "api/v1/user-cash-in/create":
            case "api/public/v1/user-cash-in/create":
            case "api/public/v1/user-cash-in/create-nl-new":
            case "api/v1/check_transaction_nl":
            case "api/v1/user-info/linked-info":
            case "api/v1/user-info/linked-info2":
            case "api/v1/user-info/alepay-linked":
            case "api/v1/user-info/succeed-linked":
                break;
            default:
                return false;
        }
        User user = server.signedIn(exchange, language);
        if (user == null) {
            return true;
        }
        Object answer;
        synchronized (this) {
            answer = answer(exchange, user, path, query, language);
        }
        server.send(exchange, 200, answer);
        return true;
    }

    private Object answer(HttpExchange exchange, User user, String path, Map<String, String> query, String language)
            throws IOException {
        Payout payout = payouts.computeIfAbsent(user.id, id -> new Payout());
        switch (path) {
            case "api/public/v1/user-info/show": {
                JsonObject o = new JsonObject();
                o.addProperty("id", user.id);
                o.addProperty("user_id", user.id);
                o.addProperty("priority_payment", payout.priority);
                o.addProperty("freeze_money", frozen(user.id));
                o.addProperty("email_nl", payout.emailNl);
                return BackendServer.ok(o);
            }
            case "api/public/v1/user-info/create": {
                Map<String, String> p = BackendServer.params(exchange, query);
                String email = BackendServer.trim(p.get("email_nl"));
                String refused = otpRefused(user, "3", p.get("code"), language);
                if (refused == null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    refused = pick(language, "Please enter a valid NganLuong e-mail", "Vui lòng nhập e-mail Ngân Lượng hợp lệ");
                }
                if (refused != null) {
                    return message(true, refused);
                }
                payout.emailNl = email;
                payout.priority = 1;
                return message(false, pick(language, "NganLuong e-mail linked", "Đã liên kết e-mail Ngân Lượng"));
            }
            case "api/public/v1/bank-config/list-bank":
            case "api/base/list-bank": {
                JsonArray list = new JsonArray();
                for (JsonObject b : banks) {
                    JsonObject o = new JsonObject();
                    o.addProperty("code", BackendServer.text(b, "code"));
                    o.addProperty("name", BackendServer.text(b, "name"));
                    list.add(o);
                }
                return BackendServer.ok(list);
            }
            case "api/public/v1/bank-config/show":
            case "api/v1/vimo-config/show": {
                if (payout.accountNumber == null) {
                    return BackendServer.error(pick(language, "No payout bank account yet",
                            "Chưa có tài khoản ngân hàng nhận tiền"));
                }
                JsonObject o = new JsonObject();
                o.addProperty("account_name", payout.accountName);
                o.addProperty("account_number", payout.accountNumber);
                o.addProperty("bank_code", payout.bankCode);
                o.addProperty("atm_image", payout.atm);
                o.addProperty("cmnd_before_image", payout.before);
                o.addProperty("cmnd_after_image", payout.after);
                return BackendServer.ok(o);
            }
            case "api/public/v1/bank-config/create":
            case "api/v1/vimo-config/create": {
                // The second payout form (vimo-config) sends the front of the ID card alone, without an OTP.
                boolean vimo = path.startsWith("api/v1/vimo-config/");
                Map<String, String> p = BackendServer.params(exchange, query);
                String refused = vimo ? null : otpRefused(user, "4", p.get("code"), language);
                String before = BackendServer.trim(p.get("cmnd_before_image"));
                String after = vimo ? payout.after : BackendServer.trim(p.get("cmnd_after_image"));
                if (refused == null && bank(p.get("bank_code")) == null) {
                    refused = pick(language, "Unknown bank", "Ngân hàng không hợp lệ");
                } else if (refused == null && (BackendServer.trim(p.get("account_name")).isEmpty()
                        || BackendServer.trim(p.get("account_number")).isEmpty())) {
                    refused = pick(language, "Please enter the account holder and number", "Vui lòng nhập chủ tài khoản và số tài khoản");
                } else if (refused == null && (!images.containsKey("/" + before) || !vimo && !images.containsKey("/" + after))) {
                    refused = pick(language, "Please upload both sides of your ID card", "Vui lòng tải lên hai mặt CMND");
                }
                if (refused != null) {
                    return message(true, refused);
                }
                payout.bankCode = p.get("bank_code");
                payout.accountName = p.get("account_name").trim();
                payout.accountNumber = p.get("account_number").trim();
                payout.before = before;
                payout.after = after;
                payout.priority = 0;
                return message(false, pick(language, "Payout bank account saved", "Đã lưu tài khoản ngân hàng"));
            }
            case "api/public/v1/bank-config/upload-scan-img":
            case "api/v1/vimo-config/upload-scan-img": {
                byte[] file = Multipart.file(exchange, "file");
                if (file == null || file.length == 0) {
                    return uploadError(pick(language, "No image received", "Không nhận được ảnh"));
                }
                String stored = "/uploads/scan/" + user.id + "/" + (next++) + ".jpg";
                images.put(stored, file);
                JsonObject o = new JsonObject();
                o.addProperty("error", false);
                // The second payout form places the answer after the server URL as it is.
                o.addProperty("data", path.startsWith("api/v1/vimo-config/") ? stored.substring(1) : stored);
                return o;
            }
            case "api/v1/user-cash-in/create":
                return cardCharge(user, BackendServer.params(exchange, query), language);
            case "api/public/v1/user-cash-in/create":
                return cashInCreate(user, BackendServer.params(exchange, query), language);
            case "api/public/v1/user-cash-in/create-nl-new":
                return checkout(user, BackendServer.params(exchange, query), language);
            case "api/v1/check_transaction_nl": {
                Map<String, String> p = BackendServer.params(exchange, query);
                CashIn c = cashIn(BackendServer.trim(p.get("order_code")));
                if (c == null || c.userId != user.id || c.token == null || !c.token.equals(p.get("token_code"))) {
                    return message(true, pick(language, "Unknown transaction", "Giao dịch không tồn tại"));
                }
                if (!c.paid) {
                    return message(true, pick(language, "The payment has not been received", "Chưa nhận được thanh toán"));
                }
                credit(user, c);
                return message(false, pick(language, "Your balance was topped up", "Nạp tiền thành công"));
            }
            case "api/v1/user-info/linked-info":
            case "api/v1/user-info/linked-info2": {
                JsonArray list = new JsonArray();
                for (Card c : cards(user.id)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", c.id);
                    o.addProperty("active", c.active);
                    o.addProperty("card_number", c.cardNumber);
                    o.addProperty("bank_code", c.bankCode);
                    o.addProperty("payment_method", c.paymentMethod);
                    o.addProperty("card_expire_month", c.expireMonth);
                    o.addProperty("card_expire_year", c.expireYear);
                    list.add(o);
                }
                return BackendServer.ok(list);
            }
            case "api/v1/user-info/alepay-linked": {
                Map<String, String> p = BackendServer.params(exchange, query);
                String callback = BackendServer.trim(p.get("callback_url"));
                if (callback.isEmpty()) {
                    return message(true, pick(language, "No callback URL", "Thiếu địa chỉ trả về"));
                }
                String token = "AL" + (next++) + random.nextInt(100000);
                linkCallbacks.put(token, user.id + " " + callback);
                JsonObject o = message(false, "");
                o.addProperty("data", server.url() + "alepay/link?token=" + token);
                return o;
            }
            default: { // api/v1/user-info/succeed-linked
                Map<String, String> p = BackendServer.params(exchange, query);
                String data = BackendServer.trim(p.get("data"));
                if (data.isEmpty() || !checksum(data).equals(p.get("checksum"))) {
                    return message(true, pick(language, "The card link could not be verified", "Không xác thực được liên kết thẻ"));
                }
                JsonObject c = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(data), StandardCharsets.UTF_8))
                        .getAsJsonObject();
                if (BackendServer.integer(c, "user_id", -1) != user.id) {
                    return message(true, pick(language, "The card link could not be verified", "Không xác thực được liên kết thẻ"));
                }
                for (Card known : cards(user.id)) {
                    if (known.cardNumber.equals(BackendServer.text(c, "card_number"))) {
                        return message(true, pick(language, "This card is already linked", "Thẻ này đã được liên kết"));
                    }
                }
                addCard(user.id, BackendServer.text(c, "card_number"), BackendServer.text(c, "bank_code"),
                        BackendServer.text(c, "payment_method"), BackendServer.text(c, "card_expire_month"),
                        BackendServer.text(c, "card_expire_year")).active = cards(user.id).isEmpty() ? 1 : 0;
                return message(false, pick(language, "Card linked", "Liên kết thẻ thành công"));
            }
        }
    }

    /** Stored-card charge {amount, transfer_time, type 3, linked_id}: credited only when the card pays. */
    private Object cardCharge(User user, Map<String, String> p, String language) {
        long amount = amount(p.get("amount"));
        if (amount <= 0) {
            return message(true, pick(language, "Please enter the amount", "Vui lòng nhập số tiền"));
        }
        Card card = null;
        for (Card c : cards(user.id)) {
            if (String.valueOf(c.id).equals(BackendServer.trim(p.get("linked_id")))) {
                card = c;
            }
        }
        if (card == null) {
            return message(true, pick(language, "Unknown card", "Thẻ không hợp lệ"));
        }
        CashIn c = newCashIn(user, 3, amount);
        c.details.put("linked_id", String.valueOf(card.id));
        if (!card.pays) {
            return message(true, pick(language, "The card payment was not completed", "Thanh toán thẻ chưa thành công"));
        }
        c.paid = true;
        credit(user, c);
        return message(false, pick(language, "Your balance was topped up", "Nạp tiền thành công"));
    }

    /** A gateway top-up order (JSON {type 1, amount}) or a bank-transfer declaration (form, type 2). */
    private Object cashInCreate(User user, Map<String, String> p, String language) {
        long amount = amount(p.get("amount"));
        int type = BackendServer.number(p.get("type"), -1);
        if (amount <= 0) {
            return message(true, pick(language, "Please enter the amount", "Vui lòng nhập số tiền"));
        }
        if (type == 2) {
            String bank = BackendServer.trim(p.get("transfer_bank"));
            boolean known = false;
            for (JsonElement b : bankCashIn()) {
                known |= bank.equalsIgnoreCase(BackendServer.text(b.getAsJsonObject(), "bank_short_name"))
                        || bank.equalsIgnoreCase(BackendServer.text(b.getAsJsonObject(), "bank_name"));
            }
            if (!known) {
                return message(true, pick(language, "Unknown bank", "Ngân hàng không hợp lệ"));
            }
            if (BackendServer.trim(p.get("transfer_code")).isEmpty()) {
                return message(true, pick(language, "Please enter the transfer code", "Vui lòng nhập mã giao dịch"));
            }
            CashIn c = newCashIn(user, 2, amount);
            for (String key : new String[]{"card_name", "card_number", "transfer_bank", "transfer_body", "transfer_code", "transfer_time"}) {
                c.details.put(key, p.get(key));
            }
            return message(false, pick(language, "Your transfer was declared and will be checked",
                    "Đã ghi nhận chuyển khoản, chúng tôi sẽ kiểm tra"));
        }
        if (type != 1) {
            return message(true, pick(language, "Unknown top-up type", "Loại nạp tiền không hợp lệ"));
        }
        CashIn c = newCashIn(user, 1, amount);
        JsonObject o = new JsonObject();
        o.addProperty("order_code", c.orderCode);
        o.addProperty("price", c.amount);
        JsonObject body = BackendServer.ok(o);
        body.addProperty("message", "");
        return body;
    }

    /** NganLuong SetExpressCheckout: answers the checkout page's URL for the order. */
    private Object checkout(User user, Map<String, String> p, String language) {
        CashIn c = cashIn(BackendServer.trim(p.get("order_code")));
        if (c == null || c.userId != user.id || c.type != 1) {
            return message(true, pick(language, "Unknown top-up order", "Đơn nạp tiền không tồn tại"));
        }
        if (amount(p.get("total_amount")) != c.amount) {
            return message(true, pick(language, "The amount does not match the order", "Số tiền không khớp với đơn"));
        }
        for (String key : new String[]{"return_url", "cancel_url", "payment_method", "bank_code"}) {
            c.details.put(key, BackendServer.trim(p.get(key)));
        }
        c.token = c.orderCode + "-" + random.nextInt(1_000_000);
        JsonObject o = new JsonObject();
        o.addProperty("error_code", "00");
        o.addProperty("token", c.token);
        o.addProperty("checkout_url", server.url() + "nl/checkout?token=" + c.token);
        JsonObject body = BackendServer.ok(o);
        body.addProperty("message", "");
        return body;
    }

    /** The gateway pages: NganLuong checkout, Alepay card link (a form), and the app's return pages. */
    private void page(HttpExchange exchange, String path, Map<String, String> query, String language) throws IOException {
        String html;
        synchronized (this) {
            String token = BackendServer.trim(query.get("token"));
            if (path.equals("nl/checkout")) {
                CashIn c = null;
                for (CashIn each : cashIns) {
                    if (token.equals(each.token)) {
                        c = each;
                    }
                }
                html = c == null ? "<p>Unknown checkout</p>"
                        : "<h1>NganLuong checkout</h1><p>Order " + c.orderCode + ": " + c.amount + " VND ("
                        + c.details.get("payment_method") + " " + c.details.get("bank_code") + ")</p>"
                        + "<a id=\"pay\" href=\"" + c.details.get("return_url") + "?error_code=00&token=" + c.token + "\">Pay</a> "
                        + "<a id=\"cancel\" href=\"" + c.details.get("cancel_url") + "?token=" + c.token + "\">Cancel</a>";
            } else if (path.equals("alepay/link")) {
                String link = linkCallbacks.get(token);
                if (link == null) {
                    html = "<p>Unknown link request</p>";
                } else if (query.containsKey("card_number")) {
                    JsonObject card = new JsonObject();
                    card.addProperty("user_id", Integer.parseInt(link.substring(0, link.indexOf(' '))));
                    for (String key : new String[]{"card_number", "bank_code", "payment_method", "card_expire_month", "card_expire_year"}) {
                        card.addProperty(key, query.get(key));
                    }
                    String number = BackendServer.trim(query.get("card_number"));
                    card.addProperty("card_number", number.length() > 10
                            ? number.substring(0, 6) + "******" + number.substring(number.length() - 4) : number);
                    String data = Base64.getUrlEncoder().withoutPadding().encodeToString(card.toString().getBytes(StandardCharsets.UTF_8));
                    linkCallbacks.remove(token);
                    exchange.getResponseHeaders().set("Location", link.substring(link.indexOf(' ') + 1)
                            + "?data=" + data + "&checksum=" + URLEncoder.encode(checksum(data), StandardCharsets.UTF_8));
                    exchange.sendResponseHeaders(302, -1);
                    return;
                } else {
                    html = "<h1>Alepay: link a card</h1><form action=\"alepay/link\" method=\"get\">"
                            + "<input type=\"hidden\" name=\"token\" value=\"" + token + "\">"
                            + "<input name=\"card_number\"><input name=\"bank_code\"><input name=\"payment_method\">"
                            + "<input name=\"card_expire_month\"><input name=\"card_expire_year\"><button>Link</button></form>";
                }
            } else {
                html = "<p>" + (path.equals("result") ? "Payment finished" : "Payment cancelled") + "</p>";
            }
        }
        raw(exchange, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------ helpers

    private CashIn newCashIn(User user, int type, long amount) {
        CashIn c = new CashIn();
        c.orderCode = "CI" + user.id + String.format("%05d", next++);
        c.userId = user.id;
        c.type = type;
        c.amount = amount;
        cashIns.add(c);
        return c;
    }

    private Card addCard(int userId, String number, String bankCode, String method, String month, String year) {
        Card c = new Card();
        c.id = next++;
        c.userId = userId;
        c.cardNumber = number;
        c.bankCode = bankCode;
        c.paymentMethod = method;
        c.expireMonth = month;
        c.expireYear = year;
        cards.add(c);
        return c;
    }

    private static void credit(User user, CashIn c) {
        if (!c.credited) {
            c.credited = true;
            user.balance += c.amount;
        }
    }

    /** Declared bank transfers not checked yet. */
    private long frozen(int userId) {
        long sum = 0;
        for (CashIn c : cashIns(userId)) {
            sum += c.type == 2 && !c.credited ? c.amount : 0;
        }
        return sum;
    }

    private JsonObject bank(String code) {
        for (JsonObject b : banks) {
            if (code != null && code.equals(BackendServer.text(b, "code"))) {
                return b;
            }
        }
        return null;
    }

    /** The OTP check of a payout change when the user has two-step security on; null when it passes. */
    private String otpRefused(User user, String type, String code, String language) {
        if (user.layersSecurity != 1) {
            return null;
        }
        if (!server.accounts.otp.check(user.id, type, code)) {
            return pick(language, "The confirmation code is wrong", "Mã xác nhận không đúng");
        }
        return null;
    }

    private String checksum(String data) {
        return Integer.toHexString((data + "|" + System.identityHashCode(this)).hashCode());
    }

    private static long amount(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim().replaceAll("\\.0+$", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject message(boolean error, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("message", message);
        if (error) {
            o.addProperty("error_message", message);
        }
        return o;
    }

    private static JsonObject uploadError(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", true);
        o.addProperty("data", "");
        o.addProperty("error_message", message);
        return o;
    }

    private static String pick(String language, String en, String vi) {
        return OrderStatus.Lang.pick(language, en, vi);
    }

    private static void raw(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The one file part of a multipart/form-data body. */
    static final class Multipart {
        static byte[] file(HttpExchange exchange, String name) throws IOException {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            int at = type == null ? -1 : type.indexOf("boundary=");
            if (at < 0) {
                return null;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.substring(at + 9).replace("\"", "").trim();
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (head > 0 && part.substring(0, head).contains("name=\"" + name + "\"")) {
                    String content = part.substring(head + 4);
                    return content.substring(0, Math.max(0, content.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
                }
            }
            return null;
        }
    }
}

// Part of the backend stand-in (stubs/server): not app code, a small in-memory replacement of the app's server.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in's in-memory data: users (with password check), access tokens, and each user's
 * orders. Every method is synchronized, so a test may change the store while the server answers.
 *
 * <h2>Data file</h2>
 * A plain JSON object (keys not listed are ignored, e.g. "_comment"):
 * <pre>
 * {"users": [{"id": 1, "email": "a@example.com", "password": "secret", "fullname": "..", "phone": "..",
 *             // optional: "address", "ward", "city_id", "district_id", "hotline", "refer_code",
 *             //           "avatar", "layers_security", "active", "country_id", "ward_id", "identifier",
 *             //           "profile_id" (Facebook), "profile_gg_id" (Google), "profile_line_id" (LINE),
 *             //           "token": a fixed access token issued for this user at load time
 *             // "password" may be left out for a social-only account (no password then matches)
 *            }],
 *  "orders": [{"user_id": 1,                 // or "user_email": "a@example.com"
 *              "tracking_code": "SV..",       // optional (made up when absent)
 *              "status": 12,                  // a code of OrderStatus (12 waiting, 21 approved, ...)
 *              // optional: "id", "group_status" (overrides the status table), "status_name",
 *              //           "service_id", "courier", "to_name", "to_phone", "city_name",
 *              //           "money_collect", "product_name", "verify_id", "to_country_id", "domain",
 *              //           "time_create" (epoch seconds) or "days_ago" (number, relative to load time;
 *              //           default 0 = now);
 *              //           detail: "to_address", "province_name", "zip_code", "from_city_name",
 *              //           "checking", "fragile" (0/1), fees "sc_pvc", "sc_cod", "sc_pbh",
 *              //           "sc_discount_pvc", "sc_discount_cod" (absent = derived, see Order),
 *              //           "items": [{"product_name", "bsin", "description", "quantity"}]
 *              // The status history is derived from the status (Store.deriveHistory).
 *             }],
 *  "social_profiles": [{"provider": "facebook",     // or "google" / "line"
 *                       "profile_id": "..", "access_token": "..", // optional: "fullname", "email"
 *                      }]}
 * </pre>
 * Loading adds to what the store holds; an e-mail (or social id) already held is an error.
 *
 * <p>Social profiles stand for what Facebook / Google would say about a sign-in: when one is known
 * for a profile id, a social call must bring its access token, and its name and e-mail are what the
 * app is given to complete a new account. Without one, any token is taken (nothing to check it against).
 */
public final class Store {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Lifetime of a token issued by a sign-in, in seconds (default 30 days). */
    public volatile long tokenTtlSeconds = 30L * 24 * 3600;

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, SocialProfile> socialProfiles = new LinkedHashMap<>();
    private int nextUserId = 1;
    private int nextOrderId = 1;

    /**
     * Names a city id (the owner's city_id) for the sender side of a derived status history; set by
     * {@link BackendServer} to its address data. Null or a null answer: no city.
     */
    public volatile java.util.function.IntFunction<String> cityNames;

    /** A signed-in device: who it is and until when the token holds. */
    public static final class Session {
        public final String token;
        public final int userId;
        /** Epoch seconds. */
        public final long expiresAt;
        public final String androidToken;
        public final String appVersion;
        public final String osVersion;
        public final String deviceName;

        Session(String token, int userId, long expiresAt, String androidToken, String appVersion,
                String osVersion, String deviceName) {
            this.token = token;
            this.userId = userId;
            this.expiresAt = expiresAt;
            this.androidToken = androidToken;
            this.appVersion = appVersion;
            this.osVersion = osVersion;
            this.deviceName = deviceName;
        }
    }

    /** Providers of social sign-in, as used by {@link #findUserBySocial} and the data file. */
    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE = "google";
    public static final String LINE = "line";

    /** What a social provider says about one of its profiles (see the class comment). */
    public static final class SocialProfile {
        public final String provider;
        public final String profileId;
        public final String accessToken;
        public final String fullname;
        public final String email;

        public SocialProfile(String provider, String profileId, String accessToken, String fullname, String email) {
            this.provider = provider;
            this.profileId = profileId;
            this.accessToken = accessToken;
            this.fullname = fullname;
            this.email = email;
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---------------------------------------------------------------- users and tokens

    /** Adds a user with the given password; assigns an id when {@code user.id} is 0. */
    public synchronized User addUser(User user, String password) {
        if (user.email == null || user.email.trim().isEmpty()) {
            throw new IllegalArgumentException("A user needs an e-mail");
        }
        user.email = user.email.trim();
        if (findUser(user.email) != null) {
            throw new IllegalArgumentException("E-mail already held: " + user.email);
        }
        for (String provider : new String[]{FACEBOOK, GOOGLE, LINE}) {
            String socialId = socialId(user, provider);
            if (socialId != null && findUserBySocial(provider, socialId) != null) {
                throw new IllegalArgumentException("The " + provider + " id is already held: " + socialId);
            }
        }
        if (user.id == 0) {
            user.id = nextUserId;
        } else if (users.containsKey(user.id)) {
            throw new IllegalArgumentException("User id already held: " + user.id);
        }
        nextUserId = Math.max(nextUserId, user.id + 1);
        user.setPassword(password);
        users.put(user.id, user);
        return user;
    }

    public synchronized User addUser(String email, String password, String fullname, String phone) {
        return addUser(new User(email, fullname, phone), password);
    }

    public synchronized User user(int id) {
        return users.get(id);
    }

    /** The user with this e-mail (compared without case and surrounding spaces), or null. */
    public synchronized User findUser(String email) {
        if (email == null) {
            return null;
        }
        String wanted = email.trim().toLowerCase(Locale.ROOT);
        for (User u : users.values()) {
            if (u.email.toLowerCase(Locale.ROOT).equals(wanted)) {
                return u;
            }
        }
        return null;
    }

    /** The user with this social id (provider FACEBOOK, GOOGLE or LINE), or null. */
    public synchronized User findUserBySocial(String provider, String profileId) {
        if (profileId == null || profileId.trim().isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (profileId.trim().equals(socialId(u, provider))) {
                return u;
            }
        }
        return null;
    }

    static String socialId(User user, String provider) {
        if (provider == null) {
            throw new IllegalArgumentException("No provider (facebook, google or line)");
        }
        switch (provider) {
            case FACEBOOK: return user.facebookId;
            case GOOGLE: return user.googleId;
            case LINE: return user.lineId;
            default: throw new IllegalArgumentException("Unknown provider " + provider);
        }
    }

    static void setSocialId(User user, String provider, String profileId) {
        socialId(user, provider);
        switch (provider) {
            case FACEBOOK: user.facebookId = profileId; break;
            case GOOGLE: user.googleId = profileId; break;
            case LINE: user.lineId = profileId; break;
            default: throw new IllegalArgumentException("Unknown provider " + provider);
        }
    }

    /** Adds an account that signs in with a social id only (no password). */
    public synchronized User addSocialUser(String provider, String profileId, String email, String fullname, String phone) {
        if (profileId == null || profileId.trim().isEmpty()) {
            throw new IllegalArgumentException("A social user needs a profile id");
        }
        User user = new User(email, fullname, phone);
        setSocialId(user, provider, profileId.trim());
        return addUser(user, null);
    }

    /** Signs in with a social id: a fresh token for a known one, else null. */
    public synchronized Session socialCheckin(String provider, String profileId, String androidToken, String appVersion,
                                              String osVersion, String deviceName) {
        User user = findUserBySocial(provider, profileId);
        if (user == null) {
            return null;
        }
        return newSession(user.id, newToken(), androidToken, appVersion, osVersion, deviceName);
    }

    /** The user who holds this refer (invite) code, compared without case, or null. */
    public synchronized User findUserByReferCode(String code) {
        if (code == null || code.trim().isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (u.referCode != null && u.referCode.equalsIgnoreCase(code.trim())) {
                return u;
            }
        }
        return null;
    }

    /** A refer code no user holds yet, made from the user's name and id (e.g. "NVA0007"). */
    synchronized String newReferCode(User user) {
        StringBuilder initials = new StringBuilder();
        for (String word : Addresses.normalize(user.fullname).split(" ")) {
            if (!word.isEmpty() && initials.length() < 4) {
                initials.append(Character.toUpperCase(word.charAt(0)));
            }
        }
        if (initials.length() == 0) {
            initials.append("SV");
        }
        String code = initials + String.format(Locale.ROOT, "%04d", user.id);
        for (int n = 2; findUserByReferCode(code) != null; n++) {
            code = initials + String.format(Locale.ROOT, "%04d", user.id) + n;
        }
        return code;
    }

    /**
     * Adds a signed-up user (see {@link #addUser(User, String)}; a null password for a social
     * sign-up) and gives it a refer code of its own when it has none.
     */
    public synchronized User register(User user, String password) {
        addUser(user, password);
        if (user.referCode == null || user.referCode.isEmpty()) {
            user.referCode = newReferCode(user);
        }
        return user;
    }

    /** Records what a social provider says about a profile (see the class comment). */
    public synchronized SocialProfile addSocialProfile(String provider, String profileId, String accessToken,
                                                       String fullname, String email) {
        socialId(new User(), provider); // checks the provider name
        SocialProfile profile = new SocialProfile(provider, profileId, accessToken, fullname, email);
        socialProfiles.put(provider + "/" + profileId, profile);
        return profile;
    }

    public synchronized SocialProfile socialProfile(String provider, String profileId) {
        return profileId == null ? null : socialProfiles.get(provider + "/" + profileId.trim());
    }

    /** Starts a session for a user (after a sign-up) and returns it. */
    public synchronized Session startSession(int userId, String androidToken, String appVersion, String osVersion,
                                             String deviceName) {
        if (!users.containsKey(userId)) {
            throw new IllegalArgumentException("No user " + userId);
        }
        return newSession(userId, newToken(), androidToken, appVersion, osVersion, deviceName);
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    /** Signs in: a fresh token for a known e-mail with the right password, else null. */
    public synchronized Session checkin(String email, String password, String androidToken, String appVersion,
                                        String osVersion, String deviceName) {
        User user = findUser(email);
        if (user == null || !user.checkPassword(password)) {
            return null;
        }
        return newSession(user.id, newToken(), androidToken, appVersion, osVersion, deviceName);
    }

    /** Signs in and returns just the token (null when the e-mail or password is wrong). */
    public synchronized String login(String email, String password) {
        Session session = checkin(email, password, null, null, null, null);
        return session == null ? null : session.token;
    }

    /** Issues a fresh token for a user without a password (for tests). */
    public synchronized String issueToken(int userId) {
        return issueToken(userId, newToken());
    }

    /** Registers the given token for a user (for tests and data files that want a fixed token). */
    public synchronized String issueToken(int userId, String token) {
        if (!users.containsKey(userId)) {
            throw new IllegalArgumentException("No user " + userId);
        }
        return newSession(userId, token, null, null, null, null).token;
    }

    private Session newSession(int userId, String token, String androidToken, String appVersion,
                               String osVersion, String deviceName) {
        Session session = new Session(token, userId, now() + tokenTtlSeconds, androidToken, appVersion,
                osVersion, deviceName);
        sessions.put(token, session);
        return session;
    }

    /** Ends a token; later calls with it get 403. */
    public synchronized void revokeToken(String token) {
        sessions.remove(token);
    }

    /** The session of a token that is known and not expired, or null (an expired one is dropped). */
    public synchronized Session session(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        Session session = sessions.get(token);
        if (session != null && session.expiresAt <= now()) {
            sessions.remove(token);
            return null;
        }
        if (session != null && !users.containsKey(session.userId)) {
            return null;
        }
        return session;
    }

    /** The user a token belongs to, or null when the token is missing, unknown or expired. */
    public synchronized User userForToken(String token) {
        Session session = session(token);
        return session == null ? null : users.get(session.userId);
    }

    private static String newToken() {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    // ---------------------------------------------------------------- orders

    /** Adds an order; assigns an id, a tracking code and a creation time when they are unset. */
    public synchronized Order addOrder(Order order) {
        if (!users.containsKey(order.userId)) {
            throw new IllegalArgumentException("Order for unknown user " + order.userId);
        }
        if (order.groupStatus == null && !OrderStatus.isKnownStatus(order.status)) {
            throw new IllegalArgumentException("Unknown status " + order.status + " (give group_status)");
        }
        if (OrderStatus.tabOf(order.group()) == null) {
            throw new IllegalArgumentException("Unknown group_status " + order.group());
        }
        if (order.id == 0) {
            order.id = nextOrderId;
        } else if (orders.containsKey(order.id)) {
            throw new IllegalArgumentException("Order id already held: " + order.id);
        }
        nextOrderId = Math.max(nextOrderId, order.id + 1);
        if (order.trackingCode == null || order.trackingCode.isEmpty()) {
            order.trackingCode = String.format(Locale.ROOT, "SV%09d", order.id);
        }
        if (order.timeCreate == 0) {
            order.timeCreate = now();
        }
        if (order.fromCityName == null) {
            User owner = users.get(order.userId);
            java.util.function.IntFunction<String> names = cityNames;
            order.fromCityName = owner.cityId == null || names == null ? null : names.apply(owner.cityId);
        }
        if (order.history.isEmpty()) {
            deriveHistory(order);
        }
        orders.put(order.id, order);
        return order;
    }

    /**
     * Fills an order's history from its status: the creation entry at timeCreate, then one entry per
     * status on the usual way to the current one ({@link OrderStatus#pathTo}), spread evenly after
     * the creation (at most 6 hours apart) and never later than now.
     */
    static void deriveHistory(Order order) {
        List<Integer> path = OrderStatus.pathTo(order.status);
        if (!OrderStatus.isKnownStatus(order.status) && order.status != 12) {
            path = new ArrayList<>(List.of(order.status));
        }
        String[] created = OrderStatus.noteOf(0);
        order.history.add(new Order.Event(Order.Event.CREATED, order.timeCreate, order.fromCityName, created[0], created[1]));
        long available = Math.max(0, now() - order.timeCreate);
        long step = path.isEmpty() ? 0 : Math.min(6 * 3600L, available / (path.size() + 1));
        for (int i = 0; i < path.size(); i++) {
            int status = path.get(i);
            String[] note = OrderStatus.noteOf(status);
            order.history.add(new Order.Event(status, order.timeCreate + (i + 1) * step, cityFor(order, status),
                    note[0], note[1]));
        }
    }

    private static String cityFor(Order order, int status) {
        return OrderStatus.atReceiver(status) ? order.cityName : order.fromCityName;
    }

    /** The order with this tracking code (any case, surrounding spaces ignored), or null. */
    public synchronized Order order(String trackingCode) {
        if (trackingCode == null || trackingCode.trim().isEmpty()) {
            return null;
        }
        String wanted = trackingCode.trim();
        for (Order o : orders.values()) {
            if (o.trackingCode != null && o.trackingCode.equalsIgnoreCase(wanted)) {
                return o;
            }
        }
        return null;
    }

    /** The user's order with this tracking code, or null (also for another user's order). */
    public synchronized Order orderOf(int userId, String trackingCode) {
        Order o = order(trackingCode);
        return o != null && o.userId == userId ? o : null;
    }

    /**
     * Moves an order to a status (any known one; no rule is checked) and appends a history entry
     * now, with the given note (null = the status's usual note) and city (null = the sender's or
     * receiver's city, as fits the status). Clears the order's status name and group overrides.
     */
    public synchronized Order setStatus(Order order, int status, String note, String cityName) {
        if (!OrderStatus.isKnownStatus(status)) {
            throw new IllegalArgumentException("Unknown status " + status);
        }
        order.status = status;
        order.statusName = null;
        order.groupStatus = null;
        long time = now();
        if (!order.history.isEmpty()) {
            time = Math.max(time, order.history.get(order.history.size() - 1).time);
        }
        String[] usual = OrderStatus.noteOf(status);
        order.history.add(new Order.Event(status, time, cityName != null ? cityName : cityFor(order, status),
                note != null ? note : usual[0], note != null ? note : usual[1]));
        return order;
    }

    /** {@link #setStatus(Order, int, String, String)} by tracking code; null when no order has it. */
    public synchronized Order setStatus(String trackingCode, int status) {
        Order order = order(trackingCode);
        return order == null ? null : setStatus(order, status, null, null);
    }

    /**
     * A change asked for by the order's shop (order-change/edit): applied, with a history entry,
     * only when {@link OrderStatus#shopMayChange} allows it for the order's current group. Returns
     * whether it was applied. Checked and applied under the store's lock.
     */
    public synchronized boolean shopChange(Order order, int status) {
        if (!OrderStatus.shopMayChange(order.group(), status)) {
            return false;
        }
        setStatus(order, status, null, null);
        return true;
    }

    public synchronized Order addOrder(int userId, String trackingCode, int status, String toName, String toPhone) {
        return addOrder(new Order(userId, trackingCode, status, toName, toPhone));
    }

    public synchronized Order order(int id) {
        return orders.get(id);
    }

    /** The user's orders, newest first. */
    public synchronized List<Order> ordersOf(int userId) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.userId == userId) {
                list.add(o);
            }
        }
        list.sort(NEWEST_FIRST);
        return list;
    }

    static final Comparator<Order> NEWEST_FIRST =
            Comparator.comparingLong((Order o) -> o.timeCreate).reversed().thenComparingInt(o -> -o.id);

    /** The first and last creation time of the user's orders (epoch seconds), or 0 without orders. */
    synchronized long[] orderTimes(int userId) {
        long first = 0;
        long last = 0;
        for (Order o : orders.values()) {
            if (o.userId == userId) {
                first = first == 0 ? o.timeCreate : Math.min(first, o.timeCreate);
                last = Math.max(last, o.timeCreate);
            }
        }
        return new long[]{first, last};
    }

    /** Drops every user, order and token. */
    public synchronized void clear() {
        users.clear();
        orders.clear();
        sessions.clear();
        socialProfiles.clear();
        nextUserId = 1;
        nextOrderId = 1;
    }

    // ---------------------------------------------------------------- order list query

    /** One page of an order list answer. */
    public static final class OrderPage {
        public final List<Order> orders;
        /** Orders matching every filter. */
        public final int total;
        public final int totalPage;
        /** Per count_group key: orders matching every filter but the group. */
        public final Map<String, Integer> countGroup;

        OrderPage(List<Order> orders, int total, int totalPage, Map<String, Integer> countGroup) {
            this.orders = orders;
            this.total = total;
            this.totalPage = totalPage;
            this.countGroup = countGroup;
        }
    }

    /**
     * The user's orders, newest first, filtered and paged.
     *
     * @param tabs      tab names to keep (empty = all groups)
     * @param statuses  status codes to keep (empty = all)
     * @param search    kept when tracking code, receiver name or phone contains it (any case); null/empty = all
     * @param daysBack  kept when created within that many days; null or &lt;= 0 = no limit
     * @param limit     page size (&gt;= 1)
     * @param page      1-based page
     */
    public synchronized OrderPage queryOrders(int userId, Set<String> tabs, Set<Integer> statuses, String search,
                                              Integer daysBack, int limit, int page) {
        long since = daysBack == null || daysBack <= 0 ? Long.MIN_VALUE : now() - daysBack * 86400L;
        String needle = search == null ? "" : search.trim().toUpperCase(Locale.ROOT);

        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String key : OrderStatus.COUNT_KEYS.values()) {
            counts.put(key, 0);
        }
        int all = 0;
        List<Order> matching = new ArrayList<>();
        for (Order o : ordersOf(userId)) {
            if (o.timeCreate < since) {
                continue;
            }
            if (!statuses.isEmpty() && !statuses.contains(o.status)) {
                continue;
            }
            if (!needle.isEmpty() && !contains(o.trackingCode, needle) && !contains(o.toName, needle)
                    && !contains(o.toPhone, needle)) {
                continue;
            }
            String tab = o.tab();
            counts.merge(OrderStatus.COUNT_KEYS.get(tab), 1, Integer::sum);
            all++;
            if (tabs.isEmpty() || tabs.contains(tab)) {
                matching.add(o);
            }
        }
        counts.put(OrderStatus.ALL_COUNT_KEY, all);

        int total = matching.size();
        int totalPage = (total + limit - 1) / limit;
        int from = (int) Math.min((long) (page - 1) * limit, total);
        int to = Math.min(from + limit, total);
        return new OrderPage(new ArrayList<>(matching.subList(from, to)), total, totalPage, counts);
    }

    private static boolean contains(String value, String upperNeedle) {
        return value != null && value.toUpperCase(Locale.ROOT).contains(upperNeedle);
    }

    // ---------------------------------------------------------------- data file

    public void load(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            load(reader);
        }
    }

    /** Loads a data file from the class path (e.g. "/stubs/server/demo.json"). */
    public void loadResource(String name) throws IOException {
        InputStream in = Store.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("No resource " + name);
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            load(reader);
        }
    }

    public void loadJson(String json) {
        load(new StringReader(json));
    }

    /** The data file's other sections, read by the route groups that serve them (each registers its reader here). */
    public final List<java.util.function.Consumer<JsonObject>> sections = new ArrayList<>();

    public synchronized void load(Reader reader) {
        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
        JsonArray userList = root.has("users") ? root.getAsJsonArray("users") : new JsonArray();
        for (JsonElement element : userList) {
            JsonObject u = element.getAsJsonObject();
            User user = new User(str(u, "email"), str(u, "fullname"), str(u, "phone"));
            user.id = num(u, "id", 0).intValue();
            user.address = str(u, "address");
            user.ward = str(u, "ward");
            user.cityId = u.has("city_id") ? num(u, "city_id", 0).intValue() : null;
            user.districtId = u.has("district_id") ? num(u, "district_id", 0).intValue() : null;
            user.hotline = str(u, "hotline");
            user.referCode = str(u, "refer_code");
            user.avatar = str(u, "avatar");
            user.layersSecurity = num(u, "layers_security", 0).intValue();
            user.active = num(u, "active", 1).intValue();
            user.countryId = u.has("country_id") ? num(u, "country_id", 0).intValue() : null;
            user.wardId = u.has("ward_id") ? num(u, "ward_id", 0).intValue() : null;
            user.identifier = str(u, "identifier");
            user.facebookId = str(u, "profile_id");
            user.googleId = str(u, "profile_gg_id");
            user.lineId = str(u, "profile_line_id");
            addUser(user, str(u, "password"));
            String token = str(u, "token");
            if (token != null && !token.isEmpty()) {
                issueToken(user.id, token);
            }
        }
        JsonArray profileList = root.has("social_profiles") ? root.getAsJsonArray("social_profiles") : new JsonArray();
        for (JsonElement element : profileList) {
            JsonObject p = element.getAsJsonObject();
            addSocialProfile(str(p, "provider"), str(p, "profile_id"), str(p, "access_token"), str(p, "fullname"),
                    str(p, "email"));
        }
        JsonArray orderList = root.has("orders") ? root.getAsJsonArray("orders") : new JsonArray();
        long loadTime = now();
        for (JsonElement element : orderList) {
            JsonObject j = element.getAsJsonObject();
            Order o = new Order();
            if (j.has("user_id")) {
                o.userId = num(j, "user_id", 0).intValue();
            } else {
                User owner = findUser(str(j, "user_email"));
                if (owner == null) {
                    throw new IllegalArgumentException("Order without a known user_id / user_email: " + j);
                }
                o.userId = owner.id;
            }
            o.id = num(j, "id", 0).intValue();
            o.trackingCode = str(j, "tracking_code");
            o.serviceId = num(j, "service_id", o.serviceId).intValue();
            o.status = num(j, "status", o.status).intValue();
            o.statusName = str(j, "status_name");
            o.groupStatus = j.has("group_status") ? num(j, "group_status", 0).intValue() : null;
            if (j.has("courier")) {
                o.courier = str(j, "courier");
            }
            if (j.has("time_create")) {
                o.timeCreate = num(j, "time_create", 0).longValue();
            } else {
                o.timeCreate = loadTime - Math.round(num(j, "days_ago", 0).doubleValue() * 86400);
            }
            o.toName = str(j, "to_name");
            o.toPhone = str(j, "to_phone");
            if (j.has("city_name")) {
                o.cityName = str(j, "city_name");
            }
            o.moneyCollect = num(j, "money_collect", 0).longValue();
            if (j.has("product_name")) {
                o.productName = str(j, "product_name");
            }
            o.verifyId = num(j, "verify_id", 0).intValue();
            o.toCountryId = num(j, "to_country_id", o.toCountryId).intValue();
            if (j.has("domain")) {
                o.domain = str(j, "domain");
            }
            if (j.has("to_address")) {
                o.toAddress = str(j, "to_address");
            }
            if (j.has("province_name")) {
                o.provinceName = str(j, "province_name");
            }
            if (j.has("zip_code")) {
                o.zipCode = str(j, "zip_code");
            }
            o.fromCityName = str(j, "from_city_name");
            o.checking = num(j, "checking", 0).intValue();
            o.fragile = num(j, "fragile", 0).intValue();
            o.scPvc = j.has("sc_pvc") ? num(j, "sc_pvc", 0).longValue() : null;
            o.scCod = j.has("sc_cod") ? num(j, "sc_cod", 0).longValue() : null;
            o.scPbh = j.has("sc_pbh") ? num(j, "sc_pbh", 0).longValue() : null;
            o.scDiscountPvc = j.has("sc_discount_pvc") ? num(j, "sc_discount_pvc", 0).longValue() : null;
            o.scDiscountCod = j.has("sc_discount_cod") ? num(j, "sc_discount_cod", 0).longValue() : null;
            if (j.has("items") && j.get("items").isJsonArray()) {
                for (JsonElement e : j.getAsJsonArray("items")) {
                    JsonObject i = e.getAsJsonObject();
                    o.items.add(new Order.Item(str(i, "product_name"), str(i, "bsin"), str(i, "description"),
                            num(i, "quantity", 1).intValue()));
                }
            }
            addOrder(o);
        }
        // After the users and orders, so that a section may name them.
        for (java.util.function.Consumer<JsonObject> section : sections) {
            section.accept(root);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Number num(JsonObject o, String key, Number fallback) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsNumber();
    }
}

package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend (the courier's server, which cannot be had here): a small
 * in-memory HTTP server on 127.0.0.1 that serves the paths the app calls, with real behaviour.
 * Start it with {@link #start(int)} (or {@link #start(int, Path)} with a data file) from a test, or
 * from the command line:
 * {@code BackendServer <port> [--data FILE]... [--addresses FILE]... [--version V] [--min-version V] [--option N] [--link URL]}.
 *
 * <p>Routes:
 * <ul>
 * <li>{@code GET api/v1/mobile/app-version?os=android}: the version fields below.</li>
 * <li>{@code POST api/v1/mobile/checkin} (JSON body of LoginRequest): signs in against the
 *     {@link Store}; {"error":false,"data":user with a fresh api_access_token} or, for an unknown
 *     e-mail / wrong password, HTTP 200 {"error":true,"error_message":..}.</li>
 * <li>{@code GET api/public/v1/user/show}: the signed-in user's profile (UserInfoResponse keys).</li>
 * <li>{@code GET api/public/v1/order?time_start&limit&page&group_status&status&search}: the
 *     signed-in user's orders, filtered and paged, with count_group, total and total_page.</li>
 * <li>{@code GET api/public/v1/order/show/{code}}: one of the signed-in user's orders in the keys of
 *     OrderDetailResponse, with its status history (order_status, newest first).</li>
 * <li>{@code GET} (as the app sends it) or {@code POST api/public/v1/order-change/edit} {id, status}:
 *     approve (21) / cancel (22 waiting, 28 at pickup) when the order's state allows it.</li>
 * <li>{@code GET api/public/v1/order/print/{code}?size=A5}: the shipping label as a PDF ({@link LabelPdf});
 *     no token needed (the app's download sends none).</li>
 * <li>{@code POST api/v1/mobile/register-new} and {@code POST api/v1/mobile/register} (JSON body of
 *     RegisterRequest, location nested): creates the user; {"error":false,"message":..,"data":user
 *     with a fresh api_access_token}, or {"error":true,"error_message":..} (duplicate e-mail or
 *     social id, missing fields, unknown invite code or address ids) in the LANGUAGE header's
 *     language (English without one).</li>
 * <li>{@code POST api/v1/mobile/profile-fb} / {@code checkin-fb} (profile_id) and
 *     {@code POST api/v1/mobile/checkin-gg} (profile_gg_id) (JSON body of SocialRequest): a known
 *     social id signs in ({"error":false,"isNew":false,"data":user with a fresh token}); an unknown
 *     one answers {"error":false,"isNew":true,"data":{the id, email/fullname when known}}.</li>
 * <li>{@code GET api/public/v1/user/user-line}: the signed-in user's LINE link.</li>
 * <li>Address data ({@link Addresses}, always loaded at start): {@code GET
 *     maps/api/place/autocomplete/json}, {@code maps/api/place/details/json},
 *     {@code maps/api/geocode/json} (Google's shapes), {@code app/search/address},
 *     {@code api/v1/mobile/city-global/{countryId}}, {@code api/v1/mobile/ward},
 *     {@code api/v1/mobile/country}.</li>
 * </ul>
 * Signed-in routes read the token exactly as the app sends it: the bare token (no "Bearer") in the
 * "Authorization" header. A missing, unknown or expired token gets HTTP 403, which the app turns
 * into sign-out plus the "session expired" dialog.
 */
public final class BackendServer {

    /** The example data file shipped with the stand-in, relative to the project directory. */
    public static final String DEMO_DATA = "stubs/server/data/demo.json";

    private static final String CITY_GLOBAL = "api/v1/mobile/city-global/";
    private static final String ORDER_SHOW = "api/public/v1/order/show/";
    private static final String ORDER_PRINT = "api/public/v1/order/print/";
    private static final String ORDER_CHANGE = "api/public/v1/order-change/edit";

    /** Page size used when a request has no valid limit, and the largest page served. */
    static final int DEFAULT_LIMIT = 20;
    static final int MAX_LIMIT = 500;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Store store = new Store();
    private final Addresses addresses = new Addresses();

    /**
     * A group of routes of one area, in a class of its own in this package: {@link #handle} answers
     * the paths it serves and returns true, else returns false and the next group is asked.
     */
    interface Routes {
        boolean handle(HttpExchange exchange, String path, String method, Map<String, String> query,
                       String language) throws IOException;
    }

    /** The users' pickup addresses. */
    final Warehouses warehouses;

    /** The money area: payout accounts, top-ups, linked cards. */
    public final MoneyRoutes money;

    /** The account area: balances, statements, profile, password and the OTPs sent. */
    public final Accounts accounts;

    /** The route groups asked, in order, for a path this class does not serve itself. */
    private final java.util.List<Routes> routes = new java.util.ArrayList<>();

    /** What GET api/v1/mobile/app-version answers for android; set by arguments or by a test. */
    public volatile String version = "1.0.0";
    public volatile String minVersion = "1.0.0";
    public volatile int option = 0;
    public volatile String link = "market://details?id=com.peacesoft.syrivan";

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        // Each area's route group registers here.
        routes.add(money = new MoneyRoutes(this));
        routes.add(warehouses = new Warehouses(this));
        routes.add(accounts = new Accounts(this));
        routes.add(new IssueRoutes(this, store));
        routes.add(new TicketRoutes(this, store));
        routes.add(new Couriers(this));
        routes.add(new ZaloShops(this));
        routes.add(new LineLinks(this));
        store.cityNames = id -> {
            Addresses.City city = addresses.city(id);
            return city == null ? null : city.name;
        };
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port), with the address data of {@link Addresses#loadDefault()}. */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        try {
            if (!server.addresses.loadDefault()) {
                System.err.println("Backend stand-in: no address data found (" + Addresses.DEFAULT_FILE + ")");
            }
        } catch (IOException | RuntimeException e) {
            server.stop();
            throw e;
        }
        return server;
    }

    /** Starts the server and loads a data file (see {@link Store} for the format). */
    public static BackendServer start(int port, Path dataFile) throws IOException {
        BackendServer server = start(port);
        try {
            server.load(dataFile);
        } catch (IOException | RuntimeException e) {
            server.stop();
            throw e;
        }
        return server;
    }

    /** The base URL the app is pointed at, ending in '/'. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The users, tokens and orders this server answers from. */
    private final java.util.Map<String, Integer> hits = new java.util.concurrent.ConcurrentHashMap<>();

    /** How many requests reached this path so far. */
    public int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    public Store store() {
        return store;
    }

    /** The address reference data (countries, cities, districts, wards, places) this server answers from. */
    public Addresses addresses() {
        return addresses;
    }

    /** Adds the address data of a file (format: see {@link Addresses}) to what is loaded. */
    public BackendServer loadAddresses(Path file) throws IOException {
        addresses.load(file);
        return this;
    }

    /** Adds an account that signs in with a social id only: provider {@link Store#FACEBOOK}, GOOGLE or LINE. */
    public User addSocialUser(String provider, String profileId, String email, String fullname, String phone) {
        return store.addSocialUser(provider, profileId, email, fullname, phone);
    }

    /** Records what Facebook / Google would say about a profile (its token, name and e-mail). */
    public Store.SocialProfile addSocialProfile(String provider, String profileId, String accessToken,
                                                String fullname, String email) {
        return store.addSocialProfile(provider, profileId, accessToken, fullname, email);
    }

    /** The user with this e-mail, or null. */
    public User findUser(String email) {
        return store.findUser(email);
    }

    /** Adds the users and orders of a data file to the store. */
    public BackendServer load(Path dataFile) throws IOException {
        store.load(dataFile);
        return this;
    }

    /** Adds the users and orders of a data file on the class path to the store. */
    public BackendServer loadResource(String name) throws IOException {
        store.loadResource(name);
        return this;
    }

    /** Loads {@link #DEMO_DATA}: user 1 shop@example.com / secret123 with 25 orders, user 2 with 3. */
    public BackendServer loadDemo() throws IOException {
        return load(Paths.get(DEMO_DATA));
    }

    public User addUser(String email, String password, String fullname, String phone) {
        return store.addUser(email, password, fullname, phone);
    }

    public Order addOrder(Order order) {
        return store.addOrder(order);
    }

    /** Signs in as the app does and returns the access token, or null for a wrong e-mail/password. */
    public String login(String email, String password) {
        return store.login(email, password);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            hits.merge(path, 1, Integer::sum);
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            String language = exchange.getRequestHeaders().getFirst("LANGUAGE");
            switch (path) {
                case "api/v1/mobile/app-version":
                    if (allow(exchange, method, "GET")) {
                        send(exchange, 200, appVersion(query.get("os")));
                    }
                    break;
                case "api/v1/mobile/checkin":
                    if (allow(exchange, method, "POST")) {
                        checkin(exchange, language);
                    }
                    break;
                case "api/public/v1/user/show":
                    if (allow(exchange, method, "GET")) {
                        User user = signedIn(exchange, language);
                        if (user != null) {
                            send(exchange, 200, ok(userInfo(user)));
                        }
                    }
                    break;
                case "api/public/v1/order":
                    if (allow(exchange, method, "GET")) {
                        User user = signedIn(exchange, language);
                        if (user != null) {
                            send(exchange, 200, orderList(user, query, language));
                        }
                    }
                    break;
                case "api/v1/mobile/register-new":
                case "api/v1/mobile/register":
                    if (allow(exchange, method, "POST")) {
                        register(exchange, language);
                    }
                    break;
                case "api/v1/mobile/profile-fb":
                case "api/v1/mobile/checkin-fb":
                    if (allow(exchange, method, "POST")) {
                        social(exchange, language, Store.FACEBOOK, "profile_id");
                    }
                    break;
                case "api/v1/mobile/checkin-gg":
                    if (allow(exchange, method, "POST")) {
                        social(exchange, language, Store.GOOGLE, "profile_gg_id");
                    }
                    break;
                case "api/public/v1/user/user-line":
                    if (allow(exchange, method, "GET")) {
                        User user = signedIn(exchange, language);
                        if (user != null) {
                            send(exchange, 200, lineCheck(user));
                        }
                    }
                    break;
                case "maps/api/place/autocomplete/json":
                    if (allow(exchange, method, "GET")) {
                        send(exchange, 200, addresses.autocomplete(query));
                    }
                    break;
                case "maps/api/place/details/json":
                    if (allow(exchange, method, "GET")) {
                        send(exchange, 200, addresses.placeDetails(query));
                    }
                    break;
                case "maps/api/geocode/json":
                    if (allow(exchange, method, "GET")) {
                        send(exchange, 200, addresses.geocode(query));
                    }
                    break;
                case "app/search/address":
                    if (allow(exchange, method, "GET")) {
                        send(exchange, 200, addresses.searchAddress(query, language));
                    }
                    break;
                case "api/v1/mobile/ward":
                    if (allow(exchange, method, "GET")) {
                        send(exchange, 200, addresses.wards(query, language));
                    }
                    break;
                case "api/v1/mobile/district-ward":
                    if (allow(exchange, method, "GET")) {
                        send(exchange, 200, addresses.districtsWithWards());
                    }
                    break;
                case "api/v1/mobile/country":
                    if (allow(exchange, method, "GET")) {
                        send(exchange, 200, addresses.countries(query));
                    }
                    break;
                case ORDER_CHANGE:
                    // The app's SyrivanJsonRequest sends GET with the params in the query string
                    // (and a JSON body Volley drops); POST with a JSON or form body is taken too.
                    if (method.equals("GET") || allow(exchange, method, "POST")) {
                        User user = signedIn(exchange, language);
                        if (user != null) {
                            send(exchange, 200, orderChange(user, params(exchange, query), language));
                        }
                    }
                    break;
                default:
                    if (path.startsWith(ORDER_SHOW) && path.length() > ORDER_SHOW.length()) {
                        if (allow(exchange, method, "GET")) {
                            User user = signedIn(exchange, language);
                            if (user != null) {
                                send(exchange, 200, orderShow(user, path.substring(ORDER_SHOW.length()), language));
                            }
                        }
                        break;
                    }
                    if (path.startsWith(ORDER_PRINT) && path.length() > ORDER_PRINT.length()) {
                        if (allow(exchange, method, "GET")) {
                            orderPrint(exchange, path.substring(ORDER_PRINT.length()), query, language);
                        }
                        break;
                    }
                    if (path.startsWith(CITY_GLOBAL) && path.length() > CITY_GLOBAL.length()) {
                        if (allow(exchange, method, "GET")) {
                            send(exchange, 200, addresses.cityGlobal(path.substring(CITY_GLOBAL.length()), query, language));
                        }
                        break;
                    }
                    for (Routes group : routes) {
                        if (group.handle(exchange, path, method, query, language)) {
                            return;
                        }
                    }
                    send(exchange, 404, error("Not found: " + method + " " + path));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, error("Server error: " + e));
        } finally {
            exchange.close();
        }
    }

    boolean allow(HttpExchange exchange, String method, String allowed) throws IOException {
        if (method.equals(allowed)) {
            return true;
        }
        exchange.getResponseHeaders().set("Allow", allowed);
        send(exchange, 405, error("Method not allowed: " + method));
        return false;
    }

    /**
     * The user of the request's token, taken as the app sends it: the bare token in the
     * "Authorization" header. Otherwise answers 403 and returns null.
     */
    User signedIn(HttpExchange exchange, String language) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        User user = store.userForToken(token);
        if (user == null) {
            send(exchange, 403, error(OrderStatus.Lang.pick(language,
                    "Your session has expired, please sign in again",
                    "Phiên đăng nhập đã hết hạn, vui lòng đăng nhập lại")));
        }
        return user;
    }

    private Object appVersion(String os) {
        if (!"android".equals(os)) {
            return error("Unknown os: " + os);
        }
        JsonObject body = new JsonObject();
        body.addProperty("version", version);
        body.addProperty("min_version", minVersion);
        body.addProperty("option", option);
        body.addProperty("link", link);
        return body;
    }

    // ---------------------------------------------------------------- sign-in and user

    /** The request body as a JSON object, or null after answering 400. */
    JsonObject jsonBody(HttpExchange exchange) throws IOException {
        JsonObject body;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement parsed = JsonParser.parseString(text);
            body = parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            body = null;
        }
        if (body == null) {
            send(exchange, 400, error("The body must be a JSON object"));
        }
        return body;
    }

    private void checkin(HttpExchange exchange, String language) throws IOException {
        JsonObject body = jsonBody(exchange);
        if (body == null) {
            return;
        }
        String email = text(body, "email");
        String password = text(body, "password");
        if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
            send(exchange, 200, error(OrderStatus.Lang.pick(language,
                    "Please enter your e-mail and password",
                    "Vui lòng nhập email và mật khẩu")));
            return;
        }
        if (store.findUser(email) == null) {
            send(exchange, 200, error(OrderStatus.Lang.pick(language,
                    "No account is registered with this e-mail",
                    "Email này chưa được đăng ký tài khoản")));
            return;
        }
        Store.Session session = store.checkin(email, password, text(body, "android_token"),
                text(body, "app_version"), text(body, "os_version"), text(body, "device_name"));
        if (session == null) {
            send(exchange, 200, error(OrderStatus.Lang.pick(language,
                    "The password is incorrect",
                    "Mật khẩu không đúng")));
            return;
        }
        send(exchange, 200, ok(userJson(store.user(session.userId), session)));
    }

    // ---------------------------------------------------------------- sign-up

    private static final java.util.regex.Pattern EMAIL =
            java.util.regex.Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /**
     * POST api/v1/mobile/register-new and api/v1/mobile/register (RegisterRequest): checks the form,
     * creates the user and signs it in. A social sign-up (profile_id = Facebook, profile_gg_id =
     * Google) needs no password; an e-mail one does. Location ids of 0 mean "not chosen"; chosen ones
     * must exist and belong together (the city to the country, the district to the city, the ward to
     * the district) when the address data knows the country.
     */
    private void register(HttpExchange exchange, String language) throws IOException {
        JsonObject body = jsonBody(exchange);
        if (body == null) {
            return;
        }
        String fullname = trim(text(body, "fullname"));
        String email = trim(text(body, "email"));
        String phone = trim(text(body, "phone"));
        String password = text(body, "password");
        String referCode = trim(text(body, "refer_code"));
        String facebookId = trim(text(body, "profile_id"));
        String googleId = trim(text(body, "profile_gg_id"));
        String provider = !facebookId.isEmpty() ? Store.FACEBOOK : !googleId.isEmpty() ? Store.GOOGLE : null;
        String socialId = Store.FACEBOOK.equals(provider) ? facebookId : googleId;
        JsonObject location = body.has("location") && body.get("location").isJsonObject()
                ? body.getAsJsonObject("location") : body;
        int countryId = integer(location, "country_id", 0);
        int cityId = integer(location, "city_id", 0);
        int districtId = integer(location, "district_id", 0);
        int wardId = integer(location, "ward_id", 0);

        String problem = null;
        if (fullname.isEmpty()) {
            problem = OrderStatus.Lang.pick(language, "Please enter your full name", "Vui lòng nhập họ tên");
        } else if (email.isEmpty()) {
            problem = OrderStatus.Lang.pick(language, "Please enter your e-mail", "Vui lòng nhập email");
        } else if (!EMAIL.matcher(email).matches()) {
            problem = OrderStatus.Lang.pick(language, "The e-mail address is not valid", "Địa chỉ email không hợp lệ");
        } else if (phone.isEmpty()) {
            problem = OrderStatus.Lang.pick(language, "Please enter your phone number", "Vui lòng nhập số điện thoại");
        } else if (!phone.replaceAll("[\\s.-]", "").matches("\\+?[0-9]{9,15}")) {
            problem = OrderStatus.Lang.pick(language, "The phone number is not valid", "Số điện thoại không hợp lệ");
        } else if (provider == null && (password == null || password.trim().isEmpty())) {
            problem = OrderStatus.Lang.pick(language, "Please enter a password", "Vui lòng nhập mật khẩu");
        } else if (store.findUser(email) != null) {
            problem = OrderStatus.Lang.pick(language, "This e-mail is already registered",
                    "Email này đã được đăng ký");
        } else if (provider != null && store.findUserBySocial(provider, socialId) != null) {
            problem = OrderStatus.Lang.pick(language, "This " + providerName(provider) + " account is already registered",
                    "Tài khoản " + providerName(provider) + " này đã được đăng ký");
        } else if (provider != null && !tokenAccepted(provider, socialId, text(body, "access_token"))) {
            problem = tokenRejected(language, provider);
        } else if (!referCode.isEmpty() && store.findUserByReferCode(referCode) == null) {
            problem = OrderStatus.Lang.pick(language, "The invite code does not exist", "Mã giới thiệu không tồn tại");
        } else {
            problem = locationProblem(language, countryId, cityId, districtId, wardId);
        }
        if (problem != null) {
            send(exchange, 200, error(problem));
            return;
        }

        User user = new User(email, fullname, phone);
        user.address = trim(text(body, "address"));
        user.identifier = text(body, "identifier");
        user.androidToken = text(body, "android_token");
        user.countryId = countryId == 0 ? null : countryId;
        user.cityId = cityId == 0 ? null : cityId;
        user.districtId = districtId == 0 ? null : districtId;
        user.wardId = wardId == 0 ? null : wardId;
        Addresses.Ward ward = wardId == 0 ? null : addresses.ward(wardId);
        user.ward = ward == null ? null : ward.name;
        User referrer = store.findUserByReferCode(referCode);
        user.referredBy = referrer == null ? null : referrer.id;
        if (provider != null) {
            Store.setSocialId(user, provider, socialId);
        }
        try {
            store.register(user, provider == null ? password.trim() : (password == null || password.trim().isEmpty() ? null : password.trim()));
        } catch (IllegalArgumentException e) {
            // Another request took the e-mail or social id in the meantime.
            send(exchange, 200, error(OrderStatus.Lang.pick(language, "This e-mail is already registered",
                    "Email này đã được đăng ký")));
            return;
        }
        Store.Session session = store.startSession(user.id, user.androidToken, text(body, "app_version"),
                text(body, "os_version"), text(body, "device_name"));
        JsonObject answer = ok(userJson(user, session));
        answer.addProperty("message", OrderStatus.Lang.pick(language, "Your account has been created",
                "Đăng ký tài khoản thành công"));
        send(exchange, 200, answer);
    }

    /** Null when the ids fit together (0 = not chosen), else what is wrong. */
    private String locationProblem(String language, int countryId, int cityId, int districtId, int wardId) {
        if (countryId != 0 && addresses.country(countryId) == null) {
            return OrderStatus.Lang.pick(language, "The chosen country does not exist", "Quốc gia đã chọn không tồn tại");
        }
        int country = countryId == 0 ? Addresses.VIET_NAM : countryId;
        if (addresses.cities(country).isEmpty()) {
            return null; // no address data for this country: nothing to check against
        }
        Addresses.City city = cityId == 0 ? null : addresses.city(cityId);
        if (cityId != 0 && (city == null || city.countryId != country)) {
            return OrderStatus.Lang.pick(language, "The chosen province/city does not exist",
                    "Tỉnh/thành phố đã chọn không tồn tại");
        }
        Addresses.District district = districtId == 0 ? null : addresses.district(districtId);
        if (districtId != 0 && (district == null || (city != null && district.city != city)
                || district.city.countryId != country)) {
            return OrderStatus.Lang.pick(language, "The chosen district is not in the chosen province/city",
                    "Quận/huyện đã chọn không thuộc tỉnh/thành phố đã chọn");
        }
        Addresses.Ward ward = wardId == 0 ? null : addresses.ward(wardId);
        if (wardId != 0 && (ward == null || district == null || ward.district != district)) {
            return OrderStatus.Lang.pick(language, "The chosen ward is not in the chosen district",
                    "Phường/xã đã chọn không thuộc quận/huyện đã chọn");
        }
        return null;
    }

    private static String providerName(String provider) {
        switch (provider) {
            case Store.FACEBOOK: return "Facebook";
            case Store.GOOGLE: return "Google";
            default: return "LINE";
        }
    }

    /** A known social profile must come with its access token; an unknown one cannot be checked. */
    private boolean tokenAccepted(String provider, String profileId, String accessToken) {
        Store.SocialProfile profile = store.socialProfile(provider, profileId);
        return profile == null || profile.accessToken == null || profile.accessToken.equals(accessToken);
    }

    private static String tokenRejected(String language, String provider) {
        return OrderStatus.Lang.pick(language,
                "The " + providerName(provider) + " sign-in could not be verified, please sign in again",
                "Không xác thực được đăng nhập " + providerName(provider) + ", vui lòng đăng nhập lại");
    }

    // ---------------------------------------------------------------- social sign-in

    /**
     * POST api/v1/mobile/profile-fb / checkin-fb (profile_id) and checkin-gg (profile_gg_id): a known
     * social id signs in like checkin; an unknown one is a new account for the app to complete with
     * RegisterActivity: {"error":false,"isNew":true,"data":{idKey, email, fullname when known}}.
     * isNew is always sent, as WelcomeActivity unboxes it.
     */
    private void social(HttpExchange exchange, String language, String provider, String idKey) throws IOException {
        JsonObject body = jsonBody(exchange);
        if (body == null) {
            return;
        }
        String profileId = trim(text(body, idKey));
        JsonObject answer;
        if (profileId.isEmpty()) {
            answer = error(OrderStatus.Lang.pick(language,
                    "The " + providerName(provider) + " account is missing, please sign in again",
                    "Thiếu tài khoản " + providerName(provider) + ", vui lòng đăng nhập lại"));
        } else if (!tokenAccepted(provider, profileId, text(body, "access_token"))) {
            answer = error(tokenRejected(language, provider));
        } else {
            Store.Session session = store.socialCheckin(provider, profileId, text(body, "android_token"),
                    text(body, "app_version"), text(body, "os_version"), text(body, "device_name"));
            if (session != null) {
                answer = ok(userJson(store.user(session.userId), session));
            } else {
                Store.SocialProfile profile = store.socialProfile(provider, profileId);
                JsonObject data = new JsonObject();
                data.addProperty(idKey, profileId);
                String email = firstText(body, "email");
                String fullname = firstText(body, "fullname", "name");
                if (email == null && profile != null) {
                    email = profile.email;
                }
                if (fullname == null && profile != null) {
                    fullname = profile.fullname;
                }
                if (email != null) {
                    data.addProperty("email", email);
                }
                if (fullname != null) {
                    data.addProperty("fullname", fullname);
                }
                data.addProperty("new_user", 1);
                answer = ok(data);
                answer.addProperty("isNew", true);
                send(exchange, 200, answer);
                return;
            }
        }
        answer.addProperty("isNew", false);
        send(exchange, 200, answer);
    }

    /** GET api/public/v1/user/user-line (LineCheckResponse, not wrapped): the user's LINE link. */
    private static JsonObject lineCheck(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("error", false);
        o.addProperty("connected", user.lineId != null);
        o.addProperty("profile_line_id", user.lineId);
        JsonObject data = new JsonObject();
        data.addProperty("connected", user.lineId != null);
        data.addProperty("profile_line_id", user.lineId);
        o.add("data", data);
        return o;
    }

    static String firstText(JsonObject body, String... keys) {
        for (String key : keys) {
            String value = trim(text(body, key));
            if (!value.isEmpty()) {
                return value;
            }
        }
        return null;
    }

    static String trim(String value) {
        return value == null ? "" : value.trim();
    }

    static int integer(JsonObject o, String key, int fallback) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) {
            return fallback;
        }
        try {
            return e.getAsInt();
        } catch (NumberFormatException ex) {
            return fallback;
        }
    }

    /** The user in the keys of the app's UserResponse, with the session's token. */
    private JsonObject userJson(User user, Store.Session session) {
        long[] times = store.orderTimes(user.id);
        JsonObject o = new JsonObject();
        o.addProperty("id", user.id);
        o.addProperty("fullname", user.fullname);
        o.addProperty("email", user.email);
        o.addProperty("phone", user.phone);
        o.addProperty("new_user", times[0] == 0 ? 1 : 0);
        if (user.avatar != null) {
            o.addProperty("avatar", user.avatar);
        }
        // Both are unboxed into ints by UserSession.saveUser, so they are always sent.
        o.addProperty("layers_security", user.layersSecurity);
        o.addProperty("first_order_time", times[0]);
        o.addProperty("last_order_time", times[1]);
        o.addProperty("active", user.active);
        if (user.hotline != null) {
            o.addProperty("hotline", user.hotline);
        }
        if (user.referCode != null) {
            o.addProperty("refer_code", user.referCode);
        }
        o.addProperty("share_discount", user.shareDiscount);
        if (user.lineId != null) {
            o.addProperty("profile_line_id", user.lineId);
        }
        o.add("bank_cash_in", money.bankCashIn());
        o.addProperty("api_access_token", session.token);
        o.addProperty("api_access_token_expire", session.expiresAt);
        return o;
    }

    /** The user in the keys of the app's UserInfoResponse. */
    static JsonObject userInfo(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("id", user.id);
        o.addProperty("fullname", user.fullname);
        o.addProperty("email", user.email);
        o.addProperty("phone", user.phone);
        o.addProperty("address", user.address);
        o.addProperty("ward", user.ward);
        o.addProperty("city_id", user.cityId);
        o.addProperty("district_id", user.districtId);
        o.addProperty("ward_id", user.wardId);
        o.addProperty("country_id", user.countryId);
        return o;
    }

    // ---------------------------------------------------------------- orders

    /**
     * GET api/public/v1/order. time_start: days back (the app sends its 7/14/30/90-day filter);
     * limit/page: page size and 1-based page; group_status: a tab (WAITING_ACCEPT, PICKING,
     * DELIVERING, DELIVERED, RETURN, CANCEL; empty = all; also a count key or a group number;
     * comma-separated for several); status: comma-separated status codes; search: part of the
     * tracking code, receiver name or phone, any case. count_group counts the orders matching
     * everything but group_status, so each tab's count is what that tab lists.
     */
    private Object orderList(User user, Map<String, String> query, String language) {
        Set<String> tabs = new LinkedHashSet<>();
        for (String part : split(query.get("group_status"))) {
            String tab = OrderStatus.parseTab(part);
            if (tab == null) {
                return error("Unknown group_status: " + part);
            }
            if (!tab.isEmpty()) {
                tabs.add(tab);
            }
        }
        Set<Integer> statuses = new LinkedHashSet<>();
        for (String part : split(query.get("status"))) {
            try {
                statuses.add(Integer.parseInt(part));
            } catch (NumberFormatException e) {
                return error("Unknown status: " + part);
            }
        }
        int limit = number(query.get("limit"), DEFAULT_LIMIT);
        limit = limit < 1 ? DEFAULT_LIMIT : Math.min(limit, MAX_LIMIT);
        int page = Math.max(1, number(query.get("page"), 1));
        Integer daysBack = query.containsKey("time_start") && !query.get("time_start").trim().isEmpty()
                ? number(query.get("time_start"), 0) : null;

        Store.OrderPage result = store.queryOrders(user.id, tabs, statuses, query.get("search"), daysBack, limit, page);
        JsonArray data = new JsonArray();
        for (Order order : result.orders) {
            data.add(order.toJson(language));
        }
        JsonObject countGroup = new JsonObject();
        for (Map.Entry<String, Integer> e : result.countGroup.entrySet()) {
            countGroup.addProperty(e.getKey(), e.getValue());
        }
        JsonObject body = new JsonObject();
        body.addProperty("error", false);
        body.add("data", data);
        body.add("count_group", countGroup);
        body.addProperty("total", result.total);
        body.addProperty("total_page", result.totalPage);
        return body;
    }

    /**
     * The order a scanned or typed code names: the code itself, or, for a scanned link (the app's
     * QR scanner passes the raw text), its last path segment or its code / order_code /
     * tracking_code query value. Only the user's own orders.
     */
    Order findOwnOrder(User user, String code) {
        String raw = code == null ? "" : code.trim();
        Order order = store.orderOf(user.id, raw);
        if (order != null || raw.isEmpty()) {
            return order;
        }
        int q = raw.indexOf('?');
        if (q >= 0) {
            Map<String, String> values = parse(raw.substring(q + 1));
            for (String key : new String[]{"code", "order_code", "tracking_code"}) {
                order = store.orderOf(user.id, values.get(key));
                if (order != null) {
                    return order;
                }
            }
            raw = raw.substring(0, q);
        }
        String[] segments = raw.split("/+");
        return segments.length == 0 ? null : store.orderOf(user.id, segments[segments.length - 1]);
    }

    private static String orderNotFound(String language, String code) {
        return OrderStatus.Lang.pick(language, "Order " + code + " was not found",
                "Không tìm thấy đơn hàng " + code);
    }

    /**
     * GET api/public/v1/order/show/{code} (time_start is accepted and not needed): the signed-in
     * user's order in the keys of OrderDetailResponse, with order_status the history newest first.
     * An unknown code or another user's order: {"error":true,"error_message":..,"message":..}
     * (OrderDetailObserver shows "message").
     */
    private Object orderShow(User user, String code, String language) {
        Order order = findOwnOrder(user, code);
        if (order == null) {
            JsonObject body = error(orderNotFound(language, code.trim()));
            body.add("message", body.get("error_message"));
            return body;
        }
        Addresses.Country country = addresses.country(order.toCountryId);
        String countryName = country == null ? (order.toCountryId == Addresses.VIET_NAM ? "Viet Nam" : "")
                : (OrderStatus.Lang.isVietnamese(language) && country.nameLocal != null ? country.nameLocal : country.name);
        synchronized (store) {
            return ok(order.toDetailJson(language, countryName));
        }
    }

    /** Query parameters, overlaid with those of a JSON object or form body when there is one. */
    static Map<String, String> params(HttpExchange exchange, Map<String, String> query) throws IOException {
        Map<String, String> values = new LinkedHashMap<>(query);
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            try {
                JsonObject body = JsonParser.parseString(text).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                    if (e.getValue().isJsonPrimitive()) {
                        values.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            } catch (RuntimeException e) {
                // not JSON after all: only the query counts
            }
        } else if (!text.isEmpty()) {
            values.putAll(parse(text));
        }
        return values;
    }

    /**
     * GET (as the app sends it) or POST api/public/v1/order-change/edit {id, status}: the shop
     * approves (21) or cancels (22 waiting, 28 at pickup) one of its orders. id is the order id; a
     * tracking code is taken too, in id or in tracking_code / order_code (a detail opened from a
     * scan has no id). Applied only when {@link OrderStatus#shopMayChange} allows it, with a history
     * entry; answers {"error":false,"message":..,"data":the order in the list's keys}.
     */
    private Object orderChange(User user, Map<String, String> params, String language) {
        String idText = trim(params.get("id"));
        String statusText = trim(params.get("status"));
        int status = number(statusText, -1);
        if (statusText.isEmpty() || status < 0) {
            return error(OrderStatus.Lang.pick(language, "Please give the order and the new status",
                    "Vui lòng gửi mã đơn hàng và trạng thái mới"));
        }
        Order order = null;
        int id = number(idText, 0);
        if (id > 0) {
            Order byId = store.order(id);
            order = byId != null && byId.userId == user.id ? byId : null;
        } else if (!idText.isEmpty() && !idText.equals("0")) {
            order = store.orderOf(user.id, idText);
        }
        for (String key : new String[]{"tracking_code", "order_code", "code", "TrackingCode"}) {
            if (order == null && params.containsKey(key)) {
                order = store.orderOf(user.id, params.get(key));
            }
        }
        if (order == null) {
            String named = !idText.isEmpty() && !idText.equals("0") ? idText
                    : trim(params.getOrDefault("tracking_code", params.getOrDefault("order_code", params.get("code"))));
            return error(orderNotFound(language, named.isEmpty() ? "?" : named));
        }
        if (status != OrderStatus.APPROVE && status != OrderStatus.CANCEL_WAITING && status != OrderStatus.CANCEL_PICKUP) {
            return error(OrderStatus.Lang.pick(language,
                    "A shop can only approve (21) or cancel (22, 28) an order, not set status " + status,
                    "Shop chỉ có thể duyệt (21) hoặc hủy (22, 28) đơn hàng, không thể chuyển sang trạng thái " + status));
        }
        synchronized (store) {
            String current = order.statusName(language);
            if (!store.shopChange(order, status)) {
                return error(refusal(language, order, status, current));
            }
            JsonObject body = ok(order.toJson(language));
            body.addProperty("message", status == OrderStatus.APPROVE
                    ? OrderStatus.Lang.pick(language, "Order " + order.trackingCode + " has been approved",
                            "Đã duyệt đơn hàng " + order.trackingCode)
                    : OrderStatus.Lang.pick(language, "Order " + order.trackingCode + " has been cancelled",
                            "Đã hủy đơn hàng " + order.trackingCode));
            return body;
        }
    }

    private static String refusal(String language, Order order, int status, String current) {
        String code = order.trackingCode;
        int group = order.group();
        if (status == OrderStatus.APPROVE) {
            return OrderStatus.Lang.pick(language,
                    "Order " + code + " cannot be approved: it is no longer waiting for approval (" + current + ")",
                    "Không thể duyệt đơn hàng " + code + ": đơn hàng không còn ở trạng thái chờ duyệt (" + current + ")");
        }
        if (status == OrderStatus.CANCEL_WAITING && group >= 13 && group <= 15) {
            return OrderStatus.Lang.pick(language,
                    "Order " + code + " is already approved (" + current + "): cancel the pickup instead",
                    "Đơn hàng " + code + " đã được duyệt (" + current + "): vui lòng hủy lấy hàng");
        }
        if (status == OrderStatus.CANCEL_PICKUP && group == 12) {
            return OrderStatus.Lang.pick(language,
                    "Order " + code + " is still waiting for approval: cancel the order instead of the pickup",
                    "Đơn hàng " + code + " đang chờ duyệt: vui lòng hủy đơn thay vì hủy lấy hàng");
        }
        return OrderStatus.Lang.pick(language,
                "Order " + code + " can no longer be cancelled (" + current + ")",
                "Không thể hủy đơn hàng " + code + " ở trạng thái hiện tại (" + current + ")");
    }

    /**
     * GET api/public/v1/order/print/{code}?size=A5|A4 (A5 when absent): the order's shipping label,
     * application/pdf. The app's PdfDownloadTask sends no token, so anyone who knows the tracking
     * code gets it (as with the tracking link). Unknown code: 404; cancelled order: 409; unknown
     * size: 400 (JSON errors).
     */
    private void orderPrint(HttpExchange exchange, String code, Map<String, String> query, String language)
            throws IOException {
        int[] page = LabelPdf.pageSize(query.get("size"));
        if (page == null) {
            send(exchange, 400, error(OrderStatus.Lang.pick(language, "Unknown label size: " + query.get("size") + " (A5 or A4)",
                    "Khổ giấy không hợp lệ: " + query.get("size") + " (A5 hoặc A4)")));
            return;
        }
        String wanted = code.trim().replaceFirst("(?i)\\.pdf$", "");
        byte[] pdf;
        synchronized (store) {
            Order order = store.order(wanted);
            if (order == null) {
                send(exchange, 404, error(orderNotFound(language, wanted)));
                return;
            }
            if (OrderStatus.CANCEL.equals(order.tab())) {
                send(exchange, 409, error(OrderStatus.Lang.pick(language,
                        "Order " + order.trackingCode + " is cancelled: there is no label to print",
                        "Đơn hàng " + order.trackingCode + " đã bị hủy: không có nhãn để in")));
                return;
            }
            pdf = LabelPdf.render(order, store.user(order.userId), page);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/pdf");
        exchange.getResponseHeaders().set("Content-Disposition", "inline; filename=\"" + LabelPdf.ascii(wanted) + "_"
                + (page == LabelPdf.A4 ? "A4" : "A5") + ".pdf\"");
        exchange.sendResponseHeaders(200, pdf.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(pdf);
        }
    }

    private static String[] split(String value) {
        if (value == null || value.trim().isEmpty()) {
            return new String[0];
        }
        return value.trim().split("\\s*,\\s*");
    }

    static int number(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static JsonObject ok(JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("error", false);
        body.add("data", data);
        return body;
    }

    static JsonObject error(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", true);
        body.addProperty("error_message", message);
        return body;
    }

    void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parse(String raw) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(Integer.parseInt(args[0]));
        for (int i = 1; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--data": server.load(Paths.get(args[i + 1])); break;
                case "--addresses": server.loadAddresses(Paths.get(args[i + 1])); break;
                case "--version": server.version = args[i + 1]; break;
                case "--min-version": server.minVersion = args[i + 1]; break;
                case "--option": server.option = Integer.parseInt(args[i + 1]); break;
                case "--link": server.link = args[i + 1]; break;
                default:
                    server.stop();
                    throw new IllegalArgumentException("Unknown argument " + args[i]);
            }
        }
        System.out.println("Backend stand-in on " + server.url() + " (" + server.store.users().size()
                + " users; " + server.addresses + ")");
    }
}

package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend (the courier's server, which cannot be had here): a small
 * in-memory HTTP server on 127.0.0.1 that serves the paths the app calls, with real behaviour.
 * Start it with {@link #start(int)} from a test, or from the command line:
 * {@code BackendServer <port> [--version V] [--min-version V] [--option N] [--link URL]}.
 */
public final class BackendServer {

    private final HttpServer http;
    private final Gson gson = new Gson();

    /** What GET api/v1/mobile/app-version answers for android; set by arguments or by a test. */
    public volatile String version = "1.0.0";
    public volatile String minVersion = "1.0.0";
    public volatile int option = 0;
    public volatile String link = "market://details?id=com.peacesoft.syrivan";

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    /** The base URL the app is pointed at, ending in '/'. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String route = exchange.getRequestMethod() + " " + path;
        Object answer;
        if (route.equals("GET api/v1/mobile/app-version")) {
            answer = appVersion(query.get("os"));
        } else {
            send(exchange, 404, error("Not found: " + route));
            return;
        }
        send(exchange, 200, answer);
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

    private static JsonObject error(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", true);
        body.addProperty("error_message", message);
        return body;
    }

    private void send(HttpExchange exchange, int status, Object body) throws IOException {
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
                case "--version": server.version = args[i + 1]; break;
                case "--min-version": server.minVersion = args[i + 1]; break;
                case "--option": server.option = Integer.parseInt(args[i + 1]); break;
                case "--link": server.link = args[i + 1]; break;
                default: throw new IllegalArgumentException("Unknown argument " + args[i]);
            }
        }
        System.out.println("Backend stand-in on " + server.url());
    }
}

// Part of the backend stand-in (stubs/server): not app code, linking a LINE account to a user's account.
package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

/**
 * {@code POST api/public/v1/user/connect-line} (signed in), JSON {profile_line_id, access_token} links that
 * LINE account (its token must match a known LINE profile's; one LINE account links to one user), and
 * {profile_line_id, action "remove"} removes the link. Answers {"error":..,"message":..,"data":{profile_line_id}};
 * the link shows in {@code GET api/public/v1/user/user-line}.
 */
final class LineLinks implements BackendServer.Routes {

    private final BackendServer server;
    private final Store store;

    LineLinks(BackendServer server) {
        this.server = server;
        this.store = server.store();
    }

    @Override
    public boolean handle(HttpExchange exchange, String path, String method, Map<String, String> query,
                          String language) throws IOException {
        if (!path.equals("api/public/v1/user/connect-line")) {
            return false;
        }
        if (server.allow(exchange, method, "POST")) {
            User user = server.signedIn(exchange, language);
            if (user != null) {
                Map<String, String> values = BackendServer.params(exchange, query);
                synchronized (store) {
                    server.send(exchange, 200, link(user, values, language));
                }
            }
        }
        return true;
    }

    private JsonObject link(User user, Map<String, String> values, String language) {
        String lineId = BackendServer.trim(values.get("profile_line_id"));
        String message;
        if ("remove".equals(values.get("action"))) {
            if (user.lineId == null || !user.lineId.equals(lineId)) {
                return refusal(OrderStatus.Lang.pick(language, "This LINE account is not linked to your account",
                        "Tài khoản LINE này chưa được liên kết với tài khoản của bạn"));
            }
            user.lineId = null;
            message = OrderStatus.Lang.pick(language, "The LINE account is unlinked", "Đã hủy liên kết tài khoản LINE");
        } else {
            Store.SocialProfile profile = store.socialProfile(Store.LINE, lineId);
            User owner = store.findUserBySocial(Store.LINE, lineId);
            if (lineId.isEmpty() || (profile != null && !profile.accessToken.equals(values.get("access_token")))) {
                return refusal(OrderStatus.Lang.pick(language, "The LINE sign-in could not be verified, please sign in again",
                        "Không xác thực được đăng nhập LINE, vui lòng đăng nhập lại"));
            }
            if (owner != null && owner != user) {
                return refusal(OrderStatus.Lang.pick(language, "This LINE account is already linked to another account",
                        "Tài khoản LINE này đã được liên kết với một tài khoản khác"));
            }
            user.lineId = lineId;
            message = OrderStatus.Lang.pick(language, "The LINE account is linked", "Đã liên kết tài khoản LINE");
        }
        JsonObject data = new JsonObject();
        data.addProperty("profile_line_id", user.lineId);
        data.addProperty("name", user.fullname);
        JsonObject body = BackendServer.ok(data);
        body.addProperty("message", message);
        return body;
    }

    private static JsonObject refusal(String message) {
        JsonObject body = BackendServer.error(message);
        body.addProperty("message", message);
        return body;
    }
}

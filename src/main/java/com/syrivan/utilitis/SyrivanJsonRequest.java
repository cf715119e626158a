package com.syrivan.utilitis;

import com.syrivan.AppController;
import com.syrivan.Utils.UserSession;
import com.syrivan.config.AppConstants;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests against AppConstants.getServerUrl(). The constructor overload decides between the
 * query-string form and the body-only form.
 */
public final class SyrivanJsonRequest extends com.a.a.a.h {

    private com.a.a.p.b_2<JSONObject> successListener;
    private com.a.a.p.a_2 errorListener;

    @Override
    public final void b(com.a.a.u error) {
        errorListener.a(error);
    }

    @Override
    protected final void a(Object response) {
        JSONObject resp = (JSONObject) response;

        try {
            // optBoolean defaults to true, so a body without an "error" key is treated as an error
            // response.
            if (!resp.optBoolean("error", true)) {
                successListener.a(resp);
            } else {
                // An error body still counts as success when it carries "_embedded", "version" or
                // "response_code". Otherwise the message comes from error_message, then
                // validation_messages, then message, in that order.
                if (resp.has("_embedded") || resp.has("version") || resp.has("response_code")) {
                    successListener.a(resp);
                } else if (resp.has("error_message")) {
                    errorListener.a(new com.a.a.u(resp.optString("error_message", "")));
                } else if (resp.has("validation_messages")) {
                    // A validation_messages value that is not an object makes jData null. The
                    // resulting NullPointerException is caught below and reported with that
                    // exception's message.
                    JSONObject jData = resp.optJSONObject("validation_messages");
                    errorListener.a(new com.a.a.u(jData.optString("messages", "")));
                } else {
                    errorListener.a(new com.a.a.u(resp.optString("message", "")));
                }

            }
        } catch (Exception e) {
            // This also catches exceptions thrown by successListener.a, so a failing success
            // handler is reported to errorListener.
            errorListener.a(new com.a.a.u(e.getMessage()));
        }
    }

    public SyrivanJsonRequest(String endpoint, Map<String, Object> params, com.a.a.p.b_2<JSONObject> successListener, com.a.a.p.a_2 errorListener) {
        // Passes 0 to the superclass, and params go into both the query string and the JSON body.
        super(0, AppConstants.getServerUrl() + endpoint + "?" + AppUtils.buildQueryString(params), new JSONObject(params), successListener, errorListener);
        this.successListener = successListener;
        this.errorListener = errorListener;
        new StringBuilder("Method: 0, Url:").append(AppConstants.getServerUrl()).append(endpoint).append("?").append(AppUtils.buildQueryString(params));
        j = new com.a.a.d_2(timeoutMs);
    }

    /**
     * The byte argument is never read; it only selects this overload. It passes 1 to the
     * superclass and sends params without a query string.
     */
    public SyrivanJsonRequest(String endpoint, Map<String, Object> params, com.a.a.p.b_2<JSONObject> successListener, com.a.a.p.a_2 errorListener, byte v) {
        super(1, prependBaseUrl(endpoint), new JSONObject(params), successListener, errorListener);
        this.successListener = successListener;
        this.errorListener = errorListener;
        this.params = params;
        new StringBuilder("Method: 0, Url:").append(prependBaseUrl(endpoint));
        j = new com.a.a.d_2(timeoutMs);
    }

    private static String prependBaseUrl(String endpoint) {
        // Any endpoint containing "http" anywhere is used as-is. Otherwise getServerUrl() is
        // prepended, so "/orders" becomes getServerUrl() + "/orders".
        return endpoint.contains("http") ? endpoint : AppConstants.getServerUrl() + endpoint;
    }

    @Override
    public final Map<String, String> d() throws com.a.a.a_2 {
        Map<String, String> params = new HashMap<String, String>();
        // The language comes from AppConstants here, while SyrivanEmbeddedRequest takes it from
        // LocaleHelper.
        params.put("LANGUAGE", AppConstants.getLanguageCode());
        UserSession sessionStore = AppController.getInstance().sessionStore;
        String userToken = UserSession.getAccessToken();
        // The raw access token is stored with no prefix added.
        params.put("Authorization", userToken);
        params.put("Content-Type", "application/json");

        return params;
    }

    @Override
    protected final com.a.a.p a(com.a.a.j response) {
        try {
            String jsonString = new String(response.b, com.a.a.a.e_2.a(response.c, "utf-8"));
            return com.a.a.p.a(new JSONObject(jsonString), com.a.a.a.e_2.a(response));
        } catch (UnsupportedEncodingException e) {
            return com.a.a.p.a(new com.a.a.l(e));
        } catch (JSONException je) {
            return com.a.a.p.a(new com.a.a.l(je));
        }
    }

    private Map<String, Object> params;

    private int timeoutMs = 30000;
}

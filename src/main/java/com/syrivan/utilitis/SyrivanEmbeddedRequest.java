package com.syrivan.utilitis;

import com.syrivan.AppController;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.Utils.UserSession;
import com.syrivan.config.AppConstants;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Targets AppConstants.getApiUrl() instead of the server URL, and applies a narrower success test
 * than SyrivanJsonRequest.
 */
public final class SyrivanEmbeddedRequest extends com.a.a.a.h {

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
            // A missing "error" key defaults to true, so such bodies are handled as errors unless
            // rescued below.
            if (!resp.optBoolean("error", true)) {
                successListener.a(resp);
            } else {
                // Only "_embedded" rescues an error body here. A body with "version" or
                // "response_code" goes to the error listener, unlike in SyrivanJsonRequest.
                if (resp.has("_embedded")) {
                    successListener.a(resp);
                } else if (resp.has("error_message")) {
                    errorListener.a(new com.a.a.u(resp.optString("error_message", "")));
                } else if (resp.has("validation_messages")) {
                    JSONObject jData = resp.optJSONObject("validation_messages");
                    // When validation_messages is not an object, jData is null, and the
                    // NullPointerException is caught and reported below.
                    errorListener.a(new com.a.a.u(jData.optString("messages", "")));
                } else {
                    errorListener.a(new com.a.a.u(resp.optString("message", "")));
                }
            }
        } catch (Exception e) {
            // Exceptions thrown by successListener.a also land here and reach errorListener.
            errorListener.a(new com.a.a.u(e.getMessage()));
        }
    }

    public SyrivanEmbeddedRequest(String endpoint, Map<String, Object> params, com.a.a.p.b_2<JSONObject> successListener, com.a.a.p.a_2 errorListener) {
        // Passes 0 to the superclass and puts params into both the query string and the body. The
        // timeout value given is 20000.
        super(0, AppConstants.getApiUrl() + endpoint + "?" + AppUtils.buildQueryString(params), new JSONObject(params), successListener, errorListener);
        this.successListener = successListener;
        this.errorListener = errorListener;
        new StringBuilder("Method: 0, Url:").append(AppConstants.getApiUrl()).append(endpoint).append("?").append(AppUtils.buildQueryString(params));
        j = new com.a.a.d_2(20000);
    }

    /**
     * The byte argument only selects this overload. getApiUrl() is always prepended, even to an
     * absolute endpoint, because this class has no "http" check.
     */
    public SyrivanEmbeddedRequest(String endpoint, Map<String, Object> params, com.a.a.p.b_2<JSONObject> successListener, com.a.a.p.a_2 errorListener, byte v) {
        super(1, AppConstants.getApiUrl() + endpoint, new JSONObject(params), successListener, errorListener);
        this.successListener = successListener;
        this.errorListener = errorListener;
        this.params = params;
        new StringBuilder("Method: 1, Url:").append(AppConstants.getApiUrl()).append(endpoint);
        j = new com.a.a.d_2(20000);
    }

    @Override
    public final Map<String, String> d() throws com.a.a.a_2 {
        Map<String, String> params = new HashMap<String, String>();
        // The language comes from LocaleHelper, not AppConstants.
        params.put("LANGUAGE", LocaleHelper.getLanguage());
        UserSession sessionStore = AppController.getInstance().sessionStore;
        String userToken = UserSession.getAccessToken();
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

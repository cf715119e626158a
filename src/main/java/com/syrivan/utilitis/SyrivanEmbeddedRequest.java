/*
 * Builds Volley JSON requests whose four-argument constructor sends a GET with params in the query
 * string. The five-argument constructor sends a POST with params only in the JSON body. Every
 * request carries LANGUAGE, Authorization and Content-Type headers. parseNetworkResponse turns the
 * raw bytes into a JSONObject or a ParseError, and deliverResponse then sorts each parsed body
 * into the stored success or error listener by its flags and keys.
 */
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
public final class SyrivanEmbeddedRequest extends com.android.volley.toolbox.JsonObjectRequest {

    private com.android.volley.Response.Listener<JSONObject> successListener;
    private com.android.volley.Response.ErrorListener errorListener;

    @Override
    public final void deliverError(com.android.volley.VolleyError error) {
        errorListener.onErrorResponse(error);
    }

    @Override
    protected final void deliverResponse(JSONObject response) {
        JSONObject resp = (JSONObject) response;

        try {
            // Success requires an "error" key that is explicitly false; a missing "error" defaults
            // to true. For example, {"error":false} goes to successListener, while {"data":1}
            // takes the fallback checks.
            if (!resp.optBoolean("error", true)) {
                successListener.onResponse(resp);
            } else {
                // Only "_embedded" rescues an error body here. A body with "version" or
                // "response_code" goes to the error listener, unlike in SyrivanJsonRequest.
                if (resp.has("_embedded")) {
                    successListener.onResponse(resp);
                } else if (resp.has("error_message")) {
                    errorListener.onErrorResponse(new com.android.volley.VolleyError(resp.optString("error_message", "")));
                } else if (resp.has("validation_messages")) {
                    JSONObject jData = resp.optJSONObject("validation_messages");
                    errorListener.onErrorResponse(new com.android.volley.VolleyError(jData.optString("messages", "")));
                } else {
                    errorListener.onErrorResponse(new com.android.volley.VolleyError(resp.optString("message", "")));
                }
            }
        } catch (Exception e) {
            // Exceptions thrown by successListener.onResponse also land here and reach errorListener.
            errorListener.onErrorResponse(new com.android.volley.VolleyError(e.getMessage()));
        }
    }

    public SyrivanEmbeddedRequest(String endpoint, Map<String, Object> params, com.android.volley.Response.Listener<JSONObject> successListener, com.android.volley.Response.ErrorListener errorListener) {
        // Method 0 is GET. params go into the URL query and are also passed to the superclass as
        // the JSON body.
        super(0, AppConstants.getApiUrl() + endpoint + "?" + AppUtils.buildQueryString(params), new JSONObject(params), successListener, errorListener);
        this.successListener = successListener;
        this.errorListener = errorListener;
        new StringBuilder("Method: 0, Url:").append(AppConstants.getApiUrl()).append(endpoint).append("?").append(AppUtils.buildQueryString(params));
        // Each attempt times out after 20000 ms, using default retry count and backoff.
        setRetryPolicy(new com.android.volley.DefaultRetryPolicy(20000, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public SyrivanEmbeddedRequest(String endpoint, Map<String, Object> params, com.android.volley.Response.Listener<JSONObject> successListener, com.android.volley.Response.ErrorListener errorListener, byte v) {
        // Method 1 is POST. The URL has no query string and params travel only in the JSON body.
        // The byte argument is never read and only selects this overload.
        super(1, AppConstants.getApiUrl() + endpoint, new JSONObject(params), successListener, errorListener);
        this.successListener = successListener;
        this.errorListener = errorListener;
        this.params = params;
        new StringBuilder("Method: 1, Url:").append(AppConstants.getApiUrl()).append(endpoint);
        setRetryPolicy(new com.android.volley.DefaultRetryPolicy(20000, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public final Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        params.put("LANGUAGE", LocaleHelper.getLanguage());
        UserSession sessionStore = AppController.getInstance().sessionStore;
        // The token from the static UserSession.getAccessToken() is sent as-is, with no scheme
        // prefix added here.
        String userToken = UserSession.getAccessToken();
        params.put("Authorization", userToken);
        params.put("Content-Type", "application/json");

        return params;
    }

    @Override
    protected final com.android.volley.Response parseNetworkResponse(com.android.volley.NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header and defaults to UTF-8. A body that is
            // not a JSON object, such as an array, becomes a ParseError delivered to deliverError.
            String jsonString = new String(response.data, com.android.volley.toolbox.HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return com.android.volley.Response.success(new JSONObject(jsonString), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return com.android.volley.Response.error(new com.android.volley.ParseError(e));
        } catch (JSONException je) {
            return com.android.volley.Response.error(new com.android.volley.ParseError(je));
        }
    }

    private Map<String, Object> params;

    private int timeoutMs = 30000;
}

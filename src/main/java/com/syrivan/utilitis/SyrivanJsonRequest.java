/*
 * Builds Volley JSON requests against AppConstants.getServerUrl(). The four-argument constructor
 * sends a GET with params in the query string. The five-argument constructor sends a POST with
 * params in the JSON body to a relative path or a full URL. Every request carries LANGUAGE,
 * Authorization and Content-Type headers. Responses are parsed to a JSONObject, then
 * deliverResponse sorts them into the stored success or error listener by the "error" flag and a
 * set of rescue keys.
 */
package com.syrivan.utilitis;

import com.syrivan.AppController;
import com.syrivan.Utils.UserSession;
import com.syrivan.config.AppConstants;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SyrivanJsonRequest extends com.android.volley.toolbox.JsonObjectRequest {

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
            // Success requires "error" to be present and false; a missing key defaults to true and
            // takes the checks below.
            if (!resp.optBoolean("error", true)) {
                successListener.onResponse(resp);
            } else {
                // A body with "error" set or absent still counts as success when it has
                // "_embedded", "version" or "response_code". For example,
                // {"error":true,"response_code":404} reaches successListener, so success handlers
                // must inspect the body.
                if (resp.has("_embedded") || resp.has("version") || resp.has("response_code")) {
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
            // This also catches exceptions thrown by successListener.onResponse, so a failing success
            // handler is reported to errorListener.
            errorListener.onErrorResponse(new com.android.volley.VolleyError(e.getMessage()));
        }
    }

    public SyrivanJsonRequest(String endpoint, Map<String, Object> params, com.android.volley.Response.Listener<JSONObject> successListener, com.android.volley.Response.ErrorListener errorListener) {
        // Method 0 is GET. params go into the query string after the server URL and endpoint, and
        // are also passed as the JSON body.
        super(0, AppConstants.getServerUrl() + endpoint + "?" + AppUtils.buildQueryString(params), new JSONObject(params), successListener, errorListener);
        this.successListener = successListener;
        this.errorListener = errorListener;
        new StringBuilder("Method: 0, Url:").append(AppConstants.getServerUrl()).append(endpoint).append("?").append(AppUtils.buildQueryString(params));
        // timeoutMs already holds 30000 here, because field initialisers run after super() returns
        // and before the rest of the constructor. Each attempt therefore gets 30 s, unlike the 20
        // s in the other request classes.
        setRetryPolicy(new com.android.volley.DefaultRetryPolicy(timeoutMs, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public SyrivanJsonRequest(String endpoint, Map<String, Object> params, com.android.volley.Response.Listener<JSONObject> successListener, com.android.volley.Response.ErrorListener errorListener, byte v) {
        // Method 1 is POST. prependBaseUrl is static because it is called inside the super(...)
        // argument list, where instance members cannot be used. The byte argument only selects
        // this overload.
        super(1, prependBaseUrl(endpoint), new JSONObject(params), successListener, errorListener);
        this.successListener = successListener;
        this.errorListener = errorListener;
        this.params = params;
        new StringBuilder("Method: 0, Url:").append(prependBaseUrl(endpoint));
        setRetryPolicy(new com.android.volley.DefaultRetryPolicy(timeoutMs, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private static String prependBaseUrl(String endpoint) {
        // Any endpoint starting with "http://" or "https://" is used as-is. Otherwise getServerUrl() is
        // prepended, so "/orders" becomes getServerUrl() + "/orders".
        return endpoint.startsWith("http://") || endpoint.startsWith("https://") ? endpoint : AppConstants.getServerUrl() + endpoint;
    }

    @Override
    public final Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        // The language comes from AppConstants here, while SyrivanEmbeddedRequest takes it from
        // LocaleHelper.
        params.put("LANGUAGE", AppConstants.getLanguageCode());
        UserSession sessionStore = AppController.getInstance().sessionStore;
        // The token from UserSession.getAccessToken() is sent unchanged as the Authorization
        // value.
        String userToken = UserSession.getAccessToken();
        params.put("Authorization", userToken);
        params.put("Content-Type", "application/json");

        return params;
    }

    @Override
    protected final com.android.volley.Response parseNetworkResponse(com.android.volley.NetworkResponse response) {
        try {
            // The charset is read from the response headers and defaults to UTF-8. A charset or
            // JSON failure becomes a ParseError delivered through deliverError.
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

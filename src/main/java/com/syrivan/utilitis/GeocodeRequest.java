/*
 * A Volley GET request to a geocoding endpoint given as a full URL, with params appended as a
 * query string and also handed to the superclass as a JSON body. parseNetworkResponse turns the
 * raw bytes into a JSONObject, and deliverResponse then routes each parsed body to the success or
 * error listener by its content. Both listeners are kept in fields so that these overrides can
 * call them directly.
 */
package com.syrivan.utilitis;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class GeocodeRequest extends com.android.volley.toolbox.JsonObjectRequest {

    private com.android.volley.Response.Listener<JSONObject> successListener;
    private com.android.volley.Response.ErrorListener errorListener;

    public GeocodeRequest(final String endpoint, final Map<String, Object> params, com.android.volley.Response.Listener<JSONObject> successListener, com.android.volley.Response.ErrorListener errorListener) {
        // Method 0 is Volley's GET. endpoint is used verbatim, with no base URL prepended, and is
        // followed by "?" and the built query string.
        super(0, endpoint + "?" + AppUtils.buildQueryString(params), new JSONObject(params), successListener, errorListener);
        this.successListener = successListener;
        this.errorListener = errorListener;
        new StringBuilder("Method: 0, Url:").append(endpoint).append("?").append(AppUtils.buildQueryString(params));
        new StringBuilder("Params: ").append(params.toString());
        // Each attempt times out after 20000 ms, using Volley's default retry count and backoff
        // multiplier.
        setRetryPolicy(new com.android.volley.DefaultRetryPolicy(20000, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public final void deliverError(com.android.volley.VolleyError error) {
        errorListener.onErrorResponse(error);
    }

    @Override
    protected final void deliverResponse(JSONObject response) {
        JSONObject resp = (JSONObject) response;
        try {
            // Any "status" that contains "OK" as a substring counts as success. A missing status
            // reads as the default and falls through to the next test.
            String status = resp.optString("status", "");
            if (status.contains("OK")) {
                successListener.onResponse(resp);
            } else {
                // A body without an OK status still goes to successListener when it has an "error"
                // or "version" key, so that handler must check the status itself. Only the
                // remaining bodies become a VolleyError built from "error_message".
                if (resp.has("error") || resp.has("version")) {
                    successListener.onResponse(resp);
                } else {
                    errorListener.onErrorResponse(new com.android.volley.VolleyError(resp.optString("error_message", "")));
                }
            }
        } catch (Exception e) {
            // This catch also covers exceptions thrown inside successListener.onResponse, which are
            // rerouted to errorListener.
            errorListener.onErrorResponse(new com.android.volley.VolleyError(e.getMessage()));
        }
    }

    @Override
    public final Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        Map<String, String> params = new HashMap();
        // The User-Agent carries the app version from AppUtils.getAppVersionName(). Content-Type
        // is sent as an explicit header.
        params.put("User-Agent", "GoogleGeoApiClientJava/" + AppUtils.getAppVersionName());
        params.put("Content-Type", "application/json");

        return params;
    }

    @Override
    protected final com.android.volley.Response parseNetworkResponse(com.android.volley.NetworkResponse response) {
        try {
            String jsonString = new String(response.data, com.android.volley.toolbox.HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // Charset and JSON parse failures are returned through Response.error instead of being
            // thrown.
            return com.android.volley.Response.success(new JSONObject(jsonString), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // The charset comes from the response headers and defaults to UTF-8. A ParseError here
            // reaches deliverError rather than deliverResponse.
            return com.android.volley.Response.error(new com.android.volley.ParseError(e));
        } catch (JSONException je) {
            return com.android.volley.Response.error(new com.android.volley.ParseError(je));
        }
    }

    private int timeoutMs = 30000;
}

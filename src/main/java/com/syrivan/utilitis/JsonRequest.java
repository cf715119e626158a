/*
 * Sends a GET request (Volley method 0) to the base URL plus path and query string, and turns the
 * server's JSON envelope into success or error callbacks. parseNetworkResponse decodes the body in
 * the response charset, utf-8 by default, into a JSONObject. deliverResponse then checks the
 * envelope's error flag and either calls the success listener or wraps the server message in a
 * VolleyError for the error listener. getHeaders adds the language, the session access token and
 * the JSON content type to every call.
 */
package com.syrivan.utilitis;

import com.syrivan.AppController;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.Utils.UserSession;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonRequest extends com.android.volley.toolbox.JsonObjectRequest {
    private com.android.volley.Response.Listener<JSONObject> successListener;
    private com.android.volley.Response.ErrorListener errorListener;
    private int timeoutMs = 30000;

    /**
     * A missing "error" key counts as an error because optBoolean defaults to true; such a body
     * still succeeds if it has "_embedded". Otherwise the message is taken from error_message,
     * then validation_messages.messages, then message. Any exception along the way is reported as
     * a VolleyError carrying its text.
     */
    @Override
    protected final void deliverResponse(JSONObject response) {
        JSONObject jsonResponse = (JSONObject) response;
        try {
            // If there is no error, call success listener
            boolean hasError = jsonResponse.optBoolean("error", true);
            if (!hasError) {
                successListener.onResponse(jsonResponse);
            } else if (jsonResponse.has("_embedded")) {
                // For cases have embedded array in this request
                successListener.onResponse(jsonResponse);
            } else if (jsonResponse.has("error_message")){
                errorListener.onErrorResponse(new com.android.volley.VolleyError(jsonResponse.optString("error_message", "")));
            } else if (jsonResponse.has("validation_messages")){
                JSONObject messageJSON = jsonResponse.optJSONObject("validation_messages");
                errorListener.onErrorResponse(new com.android.volley.VolleyError(messageJSON.optString("messages", "")));
            } else {
                errorListener.onErrorResponse(new com.android.volley.VolleyError(jsonResponse.optString("message", "")));
            }
        } catch (Exception ex) {
            errorListener.onErrorResponse(new com.android.volley.VolleyError(ex.getMessage()));
        }
    }

    public JsonRequest(String url, Map<String, Object> params, com.android.volley.Response.Listener<JSONObject> listener, com.android.volley.Response.ErrorListener errorListener) {
        // The base URL comes from the syrivan.server.url system property, with a fallback default.
        // params go into the query string and are also passed as the JSON request body.
        super(0, System.getProperty("syrivan.server.url", "https://api.service.example/") + url + "?" + AppUtils.buildQueryString(params), new JSONObject(params), listener, errorListener);
        this.successListener = listener;
        this.errorListener = errorListener;

        new StringBuilder("Method: 0, Url:https://api.service.example/").append(url).append("?").append(AppUtils.buildQueryString(params));
        // Change time out
        com.android.volley.DefaultRetryPolicy retryPolicy = new com.android.volley.DefaultRetryPolicy(20000, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        setRetryPolicy(retryPolicy);
    }

    @Override
    public final Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        Map<String, String> headers = new HashMap<>();

        //Localization
        headers.put("LANGUAGE", LocaleHelper.getLanguage());

        // add headers <key,value>
        UserSession sessionStore = AppController.getInstance().sessionStore;
        // Headers are built when the request is sent, so the token current at that moment is used.
        String token = sessionStore.getAccessToken();
        headers.put("Authorization", token);
        headers.put("Content-Type", "application/json");

        return headers;
    }

    @Override
    public final void deliverError(com.android.volley.VolleyError error) {
        // Transport failures go straight to the stored error listener, the same one
        // deliverResponse uses for envelope errors.
        errorListener.onErrorResponse(error);
    }

    @Override
    protected final com.android.volley.Response parseNetworkResponse(com.android.volley.NetworkResponse response) {
        try {
            byte[] data = response.data;
            Map<String, String> responseHeaders = response.headers;

            String jsonString = new String(data, com.android.volley.toolbox.HttpHeaderParser.parseCharset(responseHeaders, "utf-8"));

            // Parsing the cache headers lets Volley cache by the server's caching headers. An
            // unsupported charset or a body that is not JSON becomes a ParseError, which reaches
            // deliverError.
            return com.android.volley.Response.success(new JSONObject(jsonString), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return com.android.volley.Response.error(new com.android.volley.ParseError(e));
        } catch (JSONException je) {
            return com.android.volley.Response.error(new com.android.volley.ParseError(je));
        }
    }
}

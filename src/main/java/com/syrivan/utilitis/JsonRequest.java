package com.syrivan.utilitis;

import com.syrivan.AppController;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.Utils.UserSession;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Params are sent twice: once in the query string and once as the JSON body handed to the
 * superclass.
 */
public final class JsonRequest extends com.a.a.a.h {
    private com.a.a.p.b_2<JSONObject> successListener;
    private com.a.a.p.a_2 errorListener;
    private int timeoutMs = 30000;

    @Override
    protected final void a(Object response) {
        JSONObject jsonResponse = (JSONObject) response;
        try {
            // If there is no error, call success listener
            boolean hasError = jsonResponse.optBoolean("error", true);
            if (!hasError) {
                successListener.a(jsonResponse);
            } else if (jsonResponse.has("_embedded")) {
                // For cases have embedded array in this request
                successListener.a(jsonResponse);
            } else if (jsonResponse.has("error_message")){
                errorListener.a(new com.a.a.u(jsonResponse.optString("error_message", "")));
            } else if (jsonResponse.has("validation_messages")){
                JSONObject messageJSON = jsonResponse.optJSONObject("validation_messages");
                errorListener.a(new com.a.a.u(messageJSON.optString("messages", "")));
            } else {
                errorListener.a(new com.a.a.u(jsonResponse.optString("message", "")));
            }
        } catch (Exception ex) {
            // Anything thrown while reading the response, such as a non-object
            // "validation_messages", is reported to the error listener with the exception's own
            // message.
            errorListener.a(new com.a.a.u(ex.getMessage()));
        }
    }

    public JsonRequest(String url, Map<String, Object> params, com.a.a.p.b_2<JSONObject> listener, com.a.a.p.a_2 errorListener) {
        // Every param value must be non-null, because buildQueryString calls toString on each one.
        super(0, "https://api.service.example/" + url + "?" + AppUtils.buildQueryString(params), new JSONObject(params), listener, errorListener);
        this.successListener = listener;
        this.errorListener = errorListener;

        new StringBuilder("Method: 0, Url:https://api.service.example/").append(url).append("?").append(AppUtils.buildQueryString(params));
        // Change time out
        com.a.a.d_2 retryPolicy = new com.a.a.d_2(20000);
        j = retryPolicy;
    }

    @Override
    public final Map<String, String> d() throws com.a.a.a_2 {
        Map<String, String> headers = new HashMap<>();

        //Localization
        headers.put("LANGUAGE", LocaleHelper.getLanguage());

        // add headers <key,value>
        UserSession sessionStore = AppController.getInstance().sessionStore;
        String token = sessionStore.getAccessToken();
        headers.put("Authorization", token);
        headers.put("Content-Type", "application/json");

        return headers;
    }

    @Override
    public final void b(com.a.a.u error) {
        errorListener.a(error);
    }

    @Override
    protected final com.a.a.p a(com.a.a.j response) {
        try {
            byte[] data = response.b;
            Map<String, String> responseHeaders = response.c;

            String jsonString = new String(data, com.a.a.a.e_2.a(responseHeaders, "utf-8"));

            return com.a.a.p.a(new JSONObject(jsonString), com.a.a.a.e_2.a(response));
        } catch (UnsupportedEncodingException e) {
            return com.a.a.p.a(new com.a.a.l(e));
        } catch (JSONException je) {
            return com.a.a.p.a(new com.a.a.l(je));
        }
    }
}

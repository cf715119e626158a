package com.syrivan.utilitis;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends params twice: encoded into the URL query string and as a JSONObject passed to the
 * superclass.
 */
public final class GeocodeRequest extends com.a.a.a.h {

    private com.a.a.p.b_2<JSONObject> successListener;
    private com.a.a.p.a_2 errorListener;

    public GeocodeRequest(final String endpoint, final Map<String, Object> params, com.a.a.p.b_2<JSONObject> successListener, com.a.a.p.a_2 errorListener) {
        // "?" is always appended, so an endpoint that already carries a query would end up with
        // two.
        super(0, endpoint + "?" + AppUtils.buildQueryString(params), new JSONObject(params), successListener, errorListener);
        this.successListener = successListener;
        this.errorListener = errorListener;
        new StringBuilder("Method: 0, Url:").append(endpoint).append("?").append(AppUtils.buildQueryString(params));
        new StringBuilder("Params: ").append(params.toString());
        j = new com.a.a.d_2(20000);
    }

    @Override
    public final void b(com.a.a.u error) {
        errorListener.a(error);
    }

    @Override
    protected final void a(Object response) {
        JSONObject resp = (JSONObject) response;
        try {
            // A missing status is read as "". The test is a substring match, so any status
            // containing "OK" counts as success.
            String status = resp.optString("status", "");
            if (status.contains("OK")) {
                successListener.a(resp);
            } else {
                // Bodies with an "error" or "version" key also go to the success listener, so
                // callers must inspect them. Anything else reaches the error listener with
                // error_message, or "" if it is absent.
                if (resp.has("error") || resp.has("version")) {
                    successListener.a(resp);
                } else {
                    errorListener.a(new com.a.a.u(resp.optString("error_message", "")));
                }
            }
        } catch (Exception e) {
            // This catch also covers exceptions thrown inside successListener.a, which are
            // rerouted to errorListener.
            errorListener.a(new com.a.a.u(e.getMessage()));
        }
    }

    @Override
    public final Map<String, String> d() throws com.a.a.a_2 {
        Map<String, String> params = new HashMap();
        params.put("User-Agent", "GoogleGeoApiClientJava/" + AppUtils.getAppVersionName());
        params.put("Content-Type", "application/json");

        return params;
    }

    @Override
    protected final com.a.a.p a(com.a.a.j response) {
        try {
            String jsonString = new String(response.b, com.a.a.a.e_2.a(response.c, "utf-8"));
            // Charset and JSON parse failures are returned through com.a.a.p.a instead of being
            // thrown.
            return com.a.a.p.a(new JSONObject(jsonString), com.a.a.a.e_2.a(response));
        } catch (UnsupportedEncodingException e) {
            return com.a.a.p.a(new com.a.a.l(e));
        } catch (JSONException je) {
            return com.a.a.p.a(new com.a.a.l(je));
        }
    }

    private int timeoutMs = 30000;
}

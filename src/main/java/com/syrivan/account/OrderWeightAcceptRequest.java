/*
 * Form POST that accepts an order-weight change. The headers carry the session access token and
 * the lowercased language, and the body carries the tracking code under TrackingCode and the queue
 * id.
 */
package com.syrivan.account;

import android.util.Log;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.Utils.UserSession;

import java.util.HashMap;
import java.util.Map;

final class OrderWeightAcceptRequest extends StringRequest {
    final CenterHelpFragment fragment;
    final String trackingCode;
    final int queueId;

    OrderWeightAcceptRequest(CenterHelpFragment f, String url, Response.Listener listener, Response.ErrorListener errorListener, String trackingCode, int queueId) {
        // Method 1 is Volley's POST, so getParams becomes the form body.
        super(1, url, listener, errorListener);
        fragment = f;
        this.trackingCode = trackingCode;
        this.queueId = queueId;
    }

    @Override
    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        HashMap<String, String> headersSys = new HashMap<>();
        headersSys.put("Authorization", UserSession.getAccessToken());
        headersSys.put("LANGUAGE", LocaleHelper.getLanguage().toLowerCase());
        return headersSys;

    }

    @Override
    protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
        Map<String, String> params = new HashMap<>();

        Log.d("params", "parameters");
        params.put("TrackingCode", trackingCode);
        // queueId is held as an int here and is converted to its decimal text for the form.
        params.put("queue_id", String.valueOf(queueId));
        return params;
    }

}

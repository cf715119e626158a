/*
 * Carries the payment info GET with session headers: fillPaymentInfo builds it with both listeners
 * and queues it, and the outcome arrives only through those listeners.
 */
package com.syrivan.view;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.Utils.UserSession;

import java.util.HashMap;
import java.util.Map;

/**
 * String GET request for payment info. The raw response body is passed to the success listener as
 * a String.
 */
final class PaymentInfoRequest extends StringRequest {
    final CauHinhThanhToanActivity activity;

    PaymentInfoRequest(CauHinhThanhToanActivity activity, String url, Response.Listener successListener, Response.ErrorListener errorListener) {
        super(Method.GET, url, successListener, errorListener);
        this.activity = activity;
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        // Token and language are read when Volley asks for headers, not when the request is
        // constructed.
        Map<String, String> params = new HashMap<String, String>();
        params.put("Authorization", UserSession.getAccessToken());
        // Lower-cased, as in the Retrofit calls of the account screen.
        params.put("LANGUAGE", LocaleHelper.getLanguage().toLowerCase());
        return params;
    }

    @Override
    protected final Map<String, String> getParams() throws AuthFailureError {
        Log.d("params", "parameters");
        Map<String, String> params = new HashMap<String, String>();
        return params;
    }
}

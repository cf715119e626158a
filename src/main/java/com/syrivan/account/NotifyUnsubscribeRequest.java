/*
 * Form POST to the unsubscribe URL, whose path already ends with the id value. The headers carry
 * the session access token and the lowercased language, and the body has no parameters.
 */
package com.syrivan.account;

import android.util.Log;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.Utils.UserSession;

import java.util.HashMap;
import java.util.Map;

final class NotifyUnsubscribeRequest extends StringRequest {
    final CenterHelpFragment fragment;

    NotifyUnsubscribeRequest(CenterHelpFragment f, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        // Method 1 is Volley's POST.
        super(1, url, listener, errorListener);
        fragment = f;
    }

    @Override
    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        HashMap<String, String> headersSys = new HashMap<String, String>();
        headersSys.put("Authorization", UserSession.getAccessToken());
        headersSys.put("LANGUAGE", LocaleHelper.getLanguage().toLowerCase());
        return headersSys;

    }

    @Override
    protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();

        Log.d("params", "parameters");
        // The empty map sends an empty form body.
        return params;
    }

}

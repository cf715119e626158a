package com.syrivan.account;

import android.util.Log;

import com.a.a.a.k;
import com.a.a.p;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.Utils.UserSession;

import java.util.HashMap;
import java.util.Map;

/**
 * Unsubscribe request. The path segment carries the value and the body map is empty.
 */
final class NotifyUnsubscribeRequest extends k {
    final CenterHelpFragment fragment;

    NotifyUnsubscribeRequest(CenterHelpFragment f, String url, p.b_2 listener, p.a_2 errorListener) {
        super(1, url, listener, errorListener);
        fragment = f;
    }

    /**
     * Returns Authorization from UserSession and LANGUAGE in lower case, so "EN" is sent as "en".
     */
    @Override
    public Map<String, String> d() throws com.a.a.a_2 {
        HashMap<String, String> headersSys = new HashMap<String, String>();
        headersSys.put("Authorization", UserSession.getAccessToken());
        headersSys.put("LANGUAGE", LocaleHelper.getLanguage().toLowerCase());
        return headersSys;

    }

    /**
     * Empty map, because this request carries no fields of its own.
     */
    @Override
    protected Map<String, String> g() throws com.a.a.a_2 {
        Map<String, String> params = new HashMap<String, String>();

        Log.d("params", "parameters");
        return params;
    }

}

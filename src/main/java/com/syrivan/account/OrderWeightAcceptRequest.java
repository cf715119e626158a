package com.syrivan.account;

import android.util.Log;

import com.a.a.a.k;
import com.a.a.p;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.Utils.UserSession;

import java.util.HashMap;
import java.util.Map;

/**
 * Order weight accept request carrying the tracking code and the queue id.
 */
final class OrderWeightAcceptRequest extends k {
    final CenterHelpFragment fragment;
    final String trackingCode;
    final int queueId;

    OrderWeightAcceptRequest(CenterHelpFragment f, String url, p.b_2 listener, p.a_2 errorListener, String trackingCode, int queueId) {
        super(1, url, listener, errorListener);
        fragment = f;
        this.trackingCode = trackingCode;
        this.queueId = queueId;
    }

    /**
     * Returns Authorization from UserSession and LANGUAGE in lower case, so "EN" is sent as "en".
     */
    @Override
    public Map<String, String> d() throws com.a.a.a_2 {
        HashMap<String, String> headersSys = new HashMap<>();
        headersSys.put("Authorization", UserSession.getAccessToken());
        headersSys.put("LANGUAGE", LocaleHelper.getLanguage().toLowerCase());
        return headersSys;

    }

    /**
     * Unlike the other requests in this package, the tracking key here is TrackingCode. queue_id
     * is sent as decimal text, so 42 becomes "42".
     */
    @Override
    protected Map<String, String> g() throws com.a.a.a_2 {
        Map<String, String> params = new HashMap<>();

        Log.d("params", "parameters");
        params.put("TrackingCode", trackingCode);
        params.put("queue_id", String.valueOf(queueId));
        return params;
    }

}

/*
 * Posts an unsubscribe request whose URL ends with the position value given at construction, using
 * a 25-second timeout. It then dismisses the fragment's dialog without waiting;
 * NotifyUnsubscribeListener and its error listener handle the outcome.
 */
package com.syrivan.account;

import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.syrivan.AppController;

public final class UnsubscribeClickListener implements View.OnClickListener {
    final CenterHelpFragment fragment;
    final int position;

    public UnsubscribeClickListener(CenterHelpFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // For example, position 4 gives a URL ending in unsubscribe/4.
        String url = System.getProperty("syrivan.server.url", "https://services.delivery.example/") + "api/public/v1/notification/unsubscribe/" + String.valueOf(position);
        NotifyUnsubscribeRequest rs = new NotifyUnsubscribeRequest(fragment, url, new NotifyUnsubscribeListener(fragment), new NotifyUnsubscribeErrorListener(fragment));
        rs.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(rs, "api/v1/mobile/register-new");
        fragment.dialog.dismiss();
    }
}

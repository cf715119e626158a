/*
 * Handles the accept button of the order-weight dialog: it closes the dialog, shows the fragment's
 * prefs, and posts an accept request for one tracking code and integer queue id.
 * OrderWeightAcceptListener updates the row at position on success, and
 * OrderWeightAcceptErrorListener reports failures; both dismiss prefs.
 */
package com.syrivan.account;

import android.app.Dialog;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.syrivan.AppController;

public final class OrderWeightAcceptClickListener implements View.OnClickListener {
    final CenterHelpFragment fragment;
    final Dialog dialog;
    final String trackingCode;
    final int queueId;
    final int position;

    public OrderWeightAcceptClickListener(CenterHelpFragment fragment, Dialog dialog, String trackingCode, int queueId, int position) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.trackingCode = trackingCode;
        this.queueId = queueId;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        fragment.prefs.show();
        OrderWeightAcceptRequest rs = new OrderWeightAcceptRequest(fragment, System.getProperty("syrivan.server.url", "https://services.delivery.example/") + "api/public/v1/order-change/accept-orderweight", new OrderWeightAcceptListener(fragment,position), new OrderWeightAcceptErrorListener(fragment),trackingCode,queueId);
        // Each attempt waits 25 seconds, with Volley's default retry count and backoff multiplier.
        rs.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(rs, "api/v1/mobile/register-new");
    }
}

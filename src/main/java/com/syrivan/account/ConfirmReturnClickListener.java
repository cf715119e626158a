/*
 * Handles the confirm button of the return dialog: it closes the dialog, shows the fragment's
 * prefs, and posts a confirm-return request for one tracking code and queue id.
 * ConfirmReturnListener then updates the list row at position, and ConfirmReturnErrorListener
 * reports failures; both dismiss prefs.
 */
package com.syrivan.account;

import android.app.Dialog;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.syrivan.AppController;

public final class ConfirmReturnClickListener implements View.OnClickListener {
    final CenterHelpFragment fragment;
    final Dialog dialog;
    final String trackingCode;
    final int position;
    final String queueId;

    public ConfirmReturnClickListener(CenterHelpFragment fragment, Dialog dialog, String trackingCode, int position, String queueId) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.trackingCode = trackingCode;
        this.position = position;
        this.queueId = queueId;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        fragment.prefs.show();
        ConfirmReturnRequest rs = new ConfirmReturnRequest(fragment, System.getProperty("syrivan.server.url", "https://services.delivery.example/") + "api/public/v1/accept-status-order/confirm-return", new ConfirmReturnListener(fragment, position), new ConfirmReturnErrorListener(fragment), trackingCode, queueId);
        // Each attempt waits 25 seconds, with Volley's default retry count and backoff multiplier.
        rs.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(rs, "api/v1/mobile/register-new");
    }

}

/*
 * Handles the confirm button of the report-cancel dialog: it closes the dialog, shows prefs, and
 * posts a cancel report for one tracking code and integer queue id. ReportCancelListener updates
 * the row at position on success, and ReportCancelErrorListener reports failures.
 */
package com.syrivan.account;

import android.app.Dialog;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.syrivan.AppController;

public final class ReportCancelClickListener implements View.OnClickListener {
    final CenterHelpFragment fragment;
    final Dialog dialog;
    final String trackingCode;
    final int queueId;
    final int position;

    public ReportCancelClickListener(CenterHelpFragment fragment, Dialog dialog, String trackingCode, int queueId, int position) {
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
        // String.format with no arguments returns the joined text unchanged, as long as that text
        // contains no percent sign.
        String url = String.format(System.getProperty("syrivan.server.url", "https://services.delivery.example/") + "api/public/v1/accept-status-order/report-cancel");
        ReportCancelRequest rs = new ReportCancelRequest(fragment, url, new ReportCancelListener(fragment, position), new ReportCancelErrorListener(fragment), trackingCode, queueId);
        rs.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued without the tag string that the other actions pass.
        AppController.getInstance().addToRequestQueue(rs);
    }
}

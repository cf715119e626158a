/*
 * Handles the submit button of the re-delivery dialog. When the note field has text, it closes the
 * dialog, shows prefs and posts a re-delivery request with the tracking code, the typed note and
 * the queue id; ReDeliveryListener later updates the row at position.
 */
package com.syrivan.account;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.EdittextFontView;

public final class ReDeliveryClickListener implements View.OnClickListener {
    final CenterHelpFragment fragment;
    final EdittextFontView input;
    final Dialog dialog;
    final String trackingCode;
    final int position;
    final String queueId;

    public ReDeliveryClickListener(CenterHelpFragment fragment, EdittextFontView input, Dialog dialog, String trackingCode, int position, String queueId) {
        this.fragment = fragment;
        this.input = input;
        this.dialog = dialog;
        this.trackingCode = trackingCode;
        this.position = position;
        this.queueId = queueId;
    }

    @Override
    public void onClick(View v) {
        // Any non-empty text passes, even a single space; when the field is empty, a toast asks
        // for input and the dialog stays open.
        if (input.getText().toString().length() > 0) {
            String param = input.getText().toString();
            dialog.dismiss();
            fragment.prefs.show();
            // The typed text is sent as the note parameter.
            ReDeliveryRequest rs = new ReDeliveryRequest(fragment, System.getProperty("syrivan.server.url", "https://services.delivery.example/") + "api/public/v1/accept-status-order/re-delivery", new ReDeliveryListener(fragment, position), new ReDeliveryErrorListener(fragment), trackingCode, param, queueId);
            // Each attempt waits 25 seconds, with Volley's default retry count and backoff
            // multiplier.
            rs.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(rs, "api/v1/mobile/register-new");
        } else {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.center_help_fragment_request_return_title), Toast.LENGTH_SHORT).show();
        }
    }
}

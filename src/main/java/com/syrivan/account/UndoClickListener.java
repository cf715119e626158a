/*
 * Removes the row at position from notifications at once, posts the hide request for queueId with
 * a 25-second timeout, and dismisses the fragment's dialog; unlike the swipe path, there is no
 * undo window.
 */
package com.syrivan.account;

import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.syrivan.AppController;

public final class UndoClickListener implements View.OnClickListener {
    final CenterHelpFragment fragment;
    final int position;
    final int queueId;

    public UndoClickListener(CenterHelpFragment fragment, int position, int queueId) {
        this.fragment = fragment;
        this.position = position;
        this.queueId = queueId;
    }

    @Override
    public void onClick(View v) {
        // position must still be a valid index in notifications when the click arrives, or remove
        // throws.
        fragment.notifications.remove(position);
        fragment.adapter.notifyDataSetChanged();
        String url = System.getProperty("syrivan.server.url", "https://services.delivery.example/") + "api/public/v1/notification/hide/" + String.valueOf(queueId);
        NotifyHideRequest rs = new NotifyHideRequest(fragment, url, new NotifyHideListener(fragment), new NotifyHideErrorListener(fragment));
        rs.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(rs, "api/v1/mobile/register-new");
        fragment.dialog.dismiss();
    }
}

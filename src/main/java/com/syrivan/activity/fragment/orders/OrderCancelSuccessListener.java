/*
 * Handles a successful status-change request and ignores the response body. It dismisses prefs;
 * only when a cancelCallback is registered does it notify that callback and navigate back.
 */
package com.syrivan.activity.fragment.orders;

import com.android.volley.Response;

final class OrderCancelSuccessListener implements Response.Listener {
    final OrderDetailFragment fragment;

    OrderCancelSuccessListener(OrderDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Object o) {
        fragment.prefs.dismiss();
        if (fragment.cancelCallback != null) {
            fragment.cancelCallback.onCancelled();
            fragment.hostActivity.onBackPressed();
        }
    }
}

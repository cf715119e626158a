/*
 * Volley error callback for the place-details request: it only closes the fragment's loading
 * dialog and shows no message.
 */
package com.syrivan.activity.fragment.orders;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class AddressDetailsErrorListener implements Response.ErrorListener {
    final CreateOrderDefaultFragment fragment;

    AddressDetailsErrorListener(CreateOrderDefaultFragment fragment) {
        this.fragment = fragment;
    }

    public final void onErrorResponse(VolleyError error) {
        fragment.loadingDialog.dismiss();
    }
}

package com.syrivan.activity.fragment.orders;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class CreateOrderDefaultFragment$10 implements Response.ErrorListener {
    final CreateOrderDefaultFragment fragment;

    CreateOrderDefaultFragment$10(CreateOrderDefaultFragment paramCreateOrderDefaultFragment) {
        fragment = paramCreateOrderDefaultFragment;
    }

    /**
     * Failure only closes the loading dialog; no message is shown.
     */
    public final void onErrorResponse(VolleyError paramVolleyError) {
        fragment.loadingDialog.dismiss();
    }
}

/*
 * Handles a failed status-change request posted from OrderDetailFragment.showConfirmDialog. It
 * dismisses the prefs shown before the request, then shows an error message built from the Volley
 * error, and the order screen stays open.
 */
package com.syrivan.activity.fragment.orders;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.ErrorMessages;

final class OrderCancelErrorListener implements Response.ErrorListener {
    final OrderDetailFragment fragment;

    OrderCancelErrorListener(OrderDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        fragment.prefs.dismiss();

        AppUtils.showError(fragment.getActivity(),
                ErrorMessages.getErrorMessage(volleyError, fragment.getActivity()));
    }
}

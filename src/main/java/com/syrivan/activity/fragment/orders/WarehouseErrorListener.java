/*
 * Shows the failure of a CreateOrderDefaultFragment request as a readable error message on the
 * fragment's activity.
 */
package com.syrivan.activity.fragment.orders;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.ErrorMessages;

final class WarehouseErrorListener implements Response.ErrorListener {
    /**
     * Its activity is used both to resolve the message and to show it.
     */
    final CreateOrderDefaultFragment fragment;

    WarehouseErrorListener(CreateOrderDefaultFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Turns the request error into a readable message and shows it.
     */
    public final void onErrorResponse(VolleyError error) {
        AppUtils.showError(fragment.getActivity(), ErrorMessages.getErrorMessage(error, fragment.getActivity()));
    }
}

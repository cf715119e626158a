/*
 * Volley error callback for the district search. It closes the fragment's loading dialog and shows
 * an error, built by ErrorMessages from the failure, in the fragment's activity.
 */
package com.syrivan.activity.fragment.orders;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.ErrorMessages;

final class DistrictSearchErrorListener implements Response.ErrorListener {
    final CreateOrderDefaultFragment fragment;

    DistrictSearchErrorListener(CreateOrderDefaultFragment fragment) {
        this.fragment = fragment;
    }

    public final void onErrorResponse(VolleyError error) {
        fragment.loadingDialog.dismiss();
        AppUtils.showError(fragment.getActivity(), ErrorMessages.getErrorMessage(error, fragment.getActivity()));
    }
}

/*
 * Shows a message derived from the failed request on the dialog's activity; the results list, page
 * number and load-more flag are left unchanged, so no page is counted.
 */
package com.syrivan.activity.fragment.dialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.ErrorMessages;

final class ErrorResponseListener implements Response.ErrorListener {
    final DistrictSearchDialog dialog;

    ErrorResponseListener(DistrictSearchDialog dialog) {
        this.dialog = dialog;
    }

    public final void onErrorResponse(VolleyError error) {
        String errorMessage = ErrorMessages.getErrorMessage(error, this.dialog.getActivity());
        AppUtils.showError(this.dialog.getActivity(), errorMessage);
    }
}

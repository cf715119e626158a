/*
 * Handles a failed report-cancel request by dismissing prefs and showing a message that
 * ErrorMessages derives from the Volley error.
 */
package com.syrivan.account;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.ErrorMessages;

final class ReportCancelErrorListener implements Response.ErrorListener {
    final CenterHelpFragment fragment;

    ReportCancelErrorListener(CenterHelpFragment f) {
        fragment = f;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.prefs.dismiss();
        String message = ErrorMessages.getErrorMessage(error, fragment.getActivity());
        AppUtils.showError(fragment.getActivity(), message);
    }
}

/*
 * Volley error callback for the payment info request, paired with PaymentInfoSuccessListener: it
 * closes the loading dialog opened in fillPaymentInfo and shows a message built from the error.
 */
package com.syrivan.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.ErrorMessages;
import com.syrivan.utilitis.LoadingDialog;

final class PaymentInfoErrorListener implements Response.ErrorListener {
    final CauHinhThanhToanActivity activity;

    PaymentInfoErrorListener(CauHinhThanhToanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // Dismissed first, so the loading dialog does not stay up over the error message.
        LoadingDialog.dismiss();
        AppUtils.showError(activity, ErrorMessages.getErrorMessage(error, activity));
    }
}

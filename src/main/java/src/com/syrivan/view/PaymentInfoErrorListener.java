package com.syrivan.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrivan.utilitis.DialogHelper;
import com.syrivan.utilitis.ErrorMessages;
import com.syrivan.utilitis.LoadingDialogHelper;

final class PaymentInfoErrorListener implements Response.ErrorListener {
    final CauHinhThanhToanActivity activity;

    PaymentInfoErrorListener(CauHinhThanhToanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        LoadingDialogHelper.dismiss();
        DialogHelper.showError(activity, ErrorMessages.getErrorMessage(error, activity));
    }
}

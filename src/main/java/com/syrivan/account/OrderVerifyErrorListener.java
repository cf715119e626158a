package com.syrivan.account;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.ErrorMessages;

/**
 * Error callback: hides the list header and shows a message built from the Volley error.
 */
final class OrderVerifyErrorListener implements Response.ErrorListener {
    final AccountFragment this$0;

    OrderVerifyErrorListener(AccountFragment accountFragment) {
        this.this$0 = accountFragment;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        this.this$0.crossCheckHeader.setVisibility(8);
        AppUtils.showError(this.this$0.getActivity(), ErrorMessages.getErrorMessage(volleyError, this.this$0.getActivity()));
    }
}

/*
 * When the statements request fails, hides the list header and shows an error message that
 * ErrorMessages builds from the Volley error.
 */
package com.syrivan.account;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.ErrorMessages;

final class OrderVerifyErrorListener implements Response.ErrorListener {
    final AccountFragment fragment;

    OrderVerifyErrorListener(AccountFragment accountFragment) {
        this.fragment = accountFragment;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        this.fragment.crossCheckHeader.setVisibility(android.view.View.GONE);
        AppUtils.showError(this.fragment.getActivity(), ErrorMessages.getErrorMessage(volleyError, this.fragment.getActivity()));
    }
}

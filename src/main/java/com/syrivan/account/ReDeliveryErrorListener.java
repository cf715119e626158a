package com.syrivan.account;

import com.a.a.p;
import com.a.a.u;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.ErrorMessages;

/**
 * Re-delivery failure handler: dismisses the loading dialog and shows the mapped error text.
 */
final class ReDeliveryErrorListener implements p.a_2 {
    final CenterHelpFragment fragment;

    ReDeliveryErrorListener(CenterHelpFragment f) {
        fragment = f;
    }

    @Override
    public void a(u error) {
        fragment.loadingDialog.dismiss();
        String message = ErrorMessages.getErrorMessage(error, fragment.getActivity());
        AppUtils.showError(fragment.getActivity(), message);
    }
}

package com.syrivan.account;

import com.a.a.p;
import com.a.a.u;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.ErrorMessages;

/**
 * Hide failure handler: dismisses the loading dialog and shows the mapped error text.
 */
final class NotifyHideErrorListener implements p.a_2 {
    final CenterHelpFragment fragment;

    NotifyHideErrorListener(CenterHelpFragment f) {
        fragment = f;
    }

    @Override
    public void a(u error) {
        fragment.loadingDialog.dismiss();
        String message = ErrorMessages.getErrorMessage(error, fragment.getActivity());
        AppUtils.showError(fragment.getActivity(), message);
    }
}

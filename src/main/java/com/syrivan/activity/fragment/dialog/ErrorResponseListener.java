package com.syrivan.activity.fragment.dialog;

import com.a.a.p;
import com.a.a.u;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.ErrorMessages;

final class ErrorResponseListener implements p.a_2 {
    final DistrictSearchDialog2 dialog;

    ErrorResponseListener(DistrictSearchDialog2 dialog) {
        this.dialog = dialog;
    }

    /**
     * Only shows the message. The list and pageNumber are unchanged, so the next request asks for
     * the same page.
     */
    public final void a(u error) {
        String errorMessage = ErrorMessages.getErrorMessage(error, this.dialog.getActivity());
        AppUtils.showError(this.dialog.getActivity(), errorMessage);
    }
}

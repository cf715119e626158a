package com.syrivan.account;

import com.a.a.p;
import com.a.a.u;
import com.syrivan.utilitis.AlertUtils;
import com.syrivan.utilitis.ErrorMessages;

/**
 * Error callback: hides the list header and shows a message built from the Volley error.
 */
final class OrderVerifyErrorListener implements p.a_2 {
    final AccountFragment this$0;

    OrderVerifyErrorListener(AccountFragment accountFragment) {
        this.this$0 = accountFragment;
    }

    @Override
    public final void a(u volleyError) {
        this.this$0.crossCheckHeader.setVisibility(8);
        AlertUtils.showError(this.this$0.getActivity(), ErrorMessages.getErrorMessage(volleyError, this.this$0.getActivity()));
    }
}

/*
 * Closes the report-cancel dialog when its dismiss button is pressed; no request is sent.
 */
package com.syrivan.account;

import android.app.Dialog;
import android.view.View;

public final class ReportCancelDismissListener implements View.OnClickListener {
    final CenterHelpFragment fragment;
    final Dialog dialog;

    public ReportCancelDismissListener(CenterHelpFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}

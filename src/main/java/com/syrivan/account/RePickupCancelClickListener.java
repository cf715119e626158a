/*
 * Closes the re-pickup dialog when its cancel button is pressed; no request is sent.
 */
package com.syrivan.account;

import android.app.Dialog;
import android.view.View;

public final class RePickupCancelClickListener implements View.OnClickListener {
    final CenterHelpFragment fragment;
    final Dialog dialog;

    public RePickupCancelClickListener(CenterHelpFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}

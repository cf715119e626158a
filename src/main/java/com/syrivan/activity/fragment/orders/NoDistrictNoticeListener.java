/*
 * Dialog button handler that takes no action, so pressing the button leads only to the dialog's
 * own default handling.
 */
package com.syrivan.activity.fragment.orders;

import android.content.DialogInterface;

final class NoDistrictNoticeListener implements DialogInterface.OnClickListener {
    final CreateOrderDefaultFragment fragment;

    NoDistrictNoticeListener(CreateOrderDefaultFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}

/*
 * Closes the dialog shown when the order-detail response carries an error flag, then leaves the
 * screen. With launchMode 0 it navigates back; otherwise it finishes the host activity.
 */
package com.syrivan.activity.fragment.orders;

import android.view.View;

final class MessageDialogCloseListener implements View.OnClickListener {
    final OrderDetailObserver observer;

    MessageDialogCloseListener(OrderDetailObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onClick(View v) {
        observer.fragment.dialog.alertDialog.dismiss();

        if (observer.fragment.launchMode == 0) {
            observer.fragment.hostActivity.onBackPressed();
        } else {
            observer.fragment.hostActivity.finish();
        }
    }
}

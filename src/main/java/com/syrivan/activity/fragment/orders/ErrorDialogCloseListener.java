/*
 * Closes the dialog that OrderDetailObserver.onError shows and then leaves the order screen. With
 * the fragment's launchMode 0 it navigates back; with any other value it finishes the host
 * activity.
 */
package com.syrivan.activity.fragment.orders;

import android.view.View;

final class ErrorDialogCloseListener implements View.OnClickListener {
    final OrderDetailObserver observer;

    ErrorDialogCloseListener(OrderDetailObserver observer) {
        this.observer = observer;
    }

    @Override public void onClick(View v) {
        observer.fragment.dialog.alertDialog.dismiss();

        if (observer.fragment.launchMode == 0) {
            observer.fragment.hostActivity.onBackPressed();
        } else {
            observer.fragment.hostActivity.finish();
        }
    }
}

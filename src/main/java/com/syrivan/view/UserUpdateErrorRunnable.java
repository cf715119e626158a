/*
 * Runs on the UI thread after a failed update request: it closes the loading dialog, then shows
 * NetworkError's message for the throwable in a one-button dialog titled with the thongbao string.
 */
package com.syrivan.view;

import com.peacesoft.syrivan.R;
import com.syrivan.Utils.AppUtils;
import com.syrivan.utilitis.LoadingDialog;
import com.syrivan.utilitis.NetworkError;

final class UserUpdateErrorRunnable implements Runnable {
    final UserUpdateObserver observer;
    final Throwable error;

    UserUpdateErrorRunnable(UserUpdateObserver observer, Throwable error) {
        this.observer = observer;
        this.error = error;
    }

    @Override
    public final void run() {
        LoadingDialog.dismiss();
        NetworkError networkError = new NetworkError(observer.activity, error);
        AppUtils.showYesDialog(observer.activity, networkError.getDisplayMessage(),
                observer.activity.getString(R.string.thongbao), R.color.yellow);
    }
}

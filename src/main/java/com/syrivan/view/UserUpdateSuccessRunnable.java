/*
 * Handles an update reply on the UI thread. After the dialog closes, a response flagged as an
 * error shows the server's message and keeps the screen open. A good response saves the trimmed
 * full name from the form as the login name, then leaves the screen.
 */
package com.syrivan.view;

import com.peacesoft.syrivan.R;
import com.syrivan.Utils.UserSession;
import com.syrivan.Utils.AppUtils;
import com.syrivan.restful.response.BaseResponse;
import com.syrivan.utilitis.LoadingDialog;

final class UserUpdateSuccessRunnable implements Runnable {
    final UserUpdateObserver observer;
    final BaseResponse response;

    UserUpdateSuccessRunnable(UserUpdateObserver observer, BaseResponse response) {
        this.observer = observer;
        this.response = response;
    }

    @Override
    public final void run() {
        LoadingDialog.dismiss();
        if (response.getError()) {
            AppUtils.showYesDialog(observer.activity, response.getMessage(), observer.activity.getString(R.string.thongbao), R.color.yellow);
        } else {
            UserSession.setNameLogin(observer.activity.mFullnameEditText.getText().toString().trim());
            observer.activity.onBackPressed();
        }
    }
}

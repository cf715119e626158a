/*
 * Receives the user info reply on a background thread and posts a UserInfoRunnable to fill the
 * form on the UI thread.
 */
package com.syrivan.view;

import com.syrivan.restful.response.BaseResponse;
import com.syrivan.utilitis.LoadingDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

final class UserInfoObserver implements Observer {
    final CauHinhTaiKhoanActivity activity;

    UserInfoObserver(CauHinhTaiKhoanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNext(Object obj) {
        BaseResponse userResp = (BaseResponse) obj;
        activity.runOnUiThread(new UserInfoRunnable(this, userResp));
    }
    @Override
    public final void onSubscribe(Disposable d) {
        activity.disposable = d;
    }
    @Override
    public final void onError(Throwable e) {
        // On failure no message is shown: only the dialog closes, userInfo stays null, and update
        // taps then do nothing.
        LoadingDialog.dismiss();
    }

    @Override
    public final void onComplete() {
    }
}

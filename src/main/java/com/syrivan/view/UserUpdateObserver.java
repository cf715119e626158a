/*
 * Receives the update reply on a background thread and posts it to the UI thread: a response goes
 * to UserUpdateSuccessRunnable, which still checks its error flag, and a failure goes to
 * UserUpdateErrorRunnable.
 */
package com.syrivan.view;

import com.syrivan.restful.response.BaseResponse;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

final class UserUpdateObserver implements Observer {
    final CauHinhTaiKhoanActivity activity;

    UserUpdateObserver(CauHinhTaiKhoanActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onNext(Object obj) {
        BaseResponse userResp = (BaseResponse) obj;
        activity.runOnUiThread(new UserUpdateSuccessRunnable(this, userResp));
    }
    @Override
    public final void onSubscribe(Disposable d) {
        activity.disposable = d;
    }
    @Override
    public final void onError(Throwable e) {
        activity.runOnUiThread(new UserUpdateErrorRunnable(this, e));
    }

    @Override
    public final void onComplete() {
    }
}

/*
 * Receives the balance reply on a background thread and hands every UI step to the activity's UI
 * thread: a reply goes to BalanceUpdateTask, and an error or completion runs HideLoadingTask.
 */
package com.syrivan.account;

import com.syrivan.restful.response.BalanceResponse;
import com.syrivan.restful.response.BaseResponse;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

final class BalanceSubscriber implements Observer<BaseResponse<BalanceResponse>> {
    final AccountFragment fragment;

    BalanceSubscriber(AccountFragment accountFragment) {
        this.fragment = accountFragment;
    }

    @Override
    public final void onNext(BaseResponse<BalanceResponse> baseResponse) {
        this.fragment.getActivity().runOnUiThread(new BalanceUpdateTask(this, (BaseResponse) baseResponse));
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
        // Stored so onDestroyView can dispose the request.
        this.fragment.disposable = disposable;
    }

    @Override
    public final void onError(Throwable throwable) {
        this.fragment.getActivity().runOnUiThread(new HideLoadingTask(this));
    }

    @Override
    public final void onComplete() {
        this.fragment.getActivity().runOnUiThread(new HideLoadingTask(this));
    }
}

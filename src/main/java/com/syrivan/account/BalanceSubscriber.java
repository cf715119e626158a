package com.syrivan.account;

import com.syrivan.restful.response.BalanceResponse;
import com.syrivan.restful.response.BaseResponse;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer for the balance request. Widget work is posted through runOnUiThread, so it does not
 * depend on which thread delivers callbacks.
 */
final class BalanceSubscriber implements Observer<BaseResponse<BalanceResponse>> {
    final AccountFragment this$0;

    BalanceSubscriber(AccountFragment accountFragment) {
        this.this$0 = accountFragment;
    }

    @Override
    public final void onNext(BaseResponse<BalanceResponse> baseResponse) {
        this.this$0.getActivity().runOnUiThread(new BalanceUpdateTask(this, (BaseResponse) baseResponse));
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
        this.this$0.disposable = disposable;
    }

    @Override
    public final void onError(Throwable throwable) {
        this.this$0.getActivity().runOnUiThread(new HideLoadingTask(this));
    }

    @Override
    public final void onComplete() {
        // The loader is dismissed only here, after the stream completes.
        this.this$0.getActivity().runOnUiThread(new HideLoadingTask(this));
    }
}

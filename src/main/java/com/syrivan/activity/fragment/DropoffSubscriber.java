/*
 * Receives the drop-off search response. When it reports no error and has data, it replaces the
 * fragment's item list and posts a refresh of the list and markers to the UI thread. A failed
 * request posts only a list refresh.
 */
package com.syrivan.activity.fragment;

import com.syrivan.restful.response.BaseResponse;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

final class DropoffSubscriber extends DisposableObserver {
    final DropoffFragment fragment;

    DropoffSubscriber(DropoffFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onNext(Object dropoffObj) {
        BaseResponse base = (BaseResponse) dropoffObj;
        if (base.getError() == false && base.getData() != null) {
            fragment.dropoffItems = (ArrayList) base.getData();
            fragment.hostActivity.runOnUiThread(new RefreshDropoffRunnable(this));
        }
    }

    @Override
    public final void onError(Throwable e) {
        fragment.hostActivity.runOnUiThread(new DropoffErrorRunnable(this));
    }

    @Override
    public final void onComplete() {
    }
}

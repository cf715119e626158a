/*
 * Loads the inventory list that ZaloShopSettingFragment offers in its bottom-sheet picker. It is
 * subscribed when the fragment's view is created and writes the list straight into the fragment's
 * inventories field. Server errors show their message, and network failures show a NetworkError
 * message. The loading dialog is closed in onError or onComplete, not in onNext.
 */
package com.syrivan.activity.fragment.dialog;

import com.syrivan.restful.response.BaseResponse;
import com.syrivan.restful.response.ZaloStoreResponse;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.NetworkError;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

final class InventoryListObserver implements Observer {
    final ZaloShopSettingFragment fragment;

    InventoryListObserver(final ZaloShopSettingFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onNext(final Object response) {
        final BaseResponse baseResponse = (BaseResponse) response;
        // When the server reports an error the existing list is kept, and the loading dialog is
        // closed by the onComplete that follows.
        if (baseResponse.getError()) {
            AppUtils.showMessage(fragment.getActivity(), null, baseResponse.getErrorMessage());
        } else {
            final List<ZaloStoreResponse> inventories = (List) baseResponse.getData();
            // An empty list is not assigned, so the fragment keeps its initial empty list and the
            // picker shows no rows.
            if (inventories.size() > 0) {
                fragment.inventories = inventories;
            }
        }
    }

    @Override
    public void onSubscribe(final Disposable disposable) {
        fragment.disposable = disposable;
    }

    @Override
    public void onError(final Throwable t) {
        // onComplete does not follow an error, so the loading dialog is closed here too.
        fragment.progressHelper.dismiss();
        AppUtils.showMessage(fragment.getActivity(), null, new NetworkError(fragment.getActivity(), t).getDisplayMessage());
    }

    @Override
    public void onComplete() {
        fragment.progressHelper.dismiss();
    }
}

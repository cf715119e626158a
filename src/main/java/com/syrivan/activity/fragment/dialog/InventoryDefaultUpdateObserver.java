/*
 * Handles the reply to the request that saves the default inventory chosen in
 * ZaloShopSettingFragment. The request is submitted from the fragment's apply button. If the
 * server reports an error, its message is shown and the dialog stays open so the user can retry.
 * On success it logs an Intercom event with the user, email, store id and time, tells the
 * fragment's settings listener, and closes the dialog. The subscription handle is kept on the
 * fragment so that its view teardown can dispose it.
 */
package com.syrivan.activity.fragment.dialog;

import android.support.v4.util.ArrayMap;

import com.syrivan.AppController;
import com.syrivan.Utils.UserSession;
import com.syrivan.restful.response.BaseResponse;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.NetworkError;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.intercom.android.sdk.Intercom;

final class InventoryDefaultUpdateObserver implements Observer {
    final ZaloShopSettingFragment fragment;

    InventoryDefaultUpdateObserver(final ZaloShopSettingFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onNext(final Object response) {
        // The cast assumes the API emits a BaseResponse. The loading dialog is closed before
        // branching because both outcomes end the wait.
        final BaseResponse baseResponse = (BaseResponse) response;
        fragment.progressHelper.dismiss();
        if (baseResponse.getError()) {
            AppUtils.showMessage(fragment.getActivity(), null, baseResponse.getMessage());
        } else {
            final UserSession sessionStore = AppController.getInstance().sessionStore;
            final String userId = UserSession.getUserId();
            final String emailLogin = UserSession.getEmailLogin();
            final Integer storeId = fragment.storeId;
            final ArrayMap<String, Object> metaData = new ArrayMap<String, Object>();
            metaData.put("user_id", userId);
            metaData.put("email", emailLogin);
            metaData.put("store_id", storeId);
            metaData.put("time", com.syrivan.Utils.AppUtils.getCurrentDateTime());
            metaData.put("links", "app");
            Intercom.client().logEvent("Integration_Zalo_Configed", metaData);
            // The listener is optional, so a fragment shown without one still closes after saving.
            if (fragment.settingsListener != null) {
                fragment.settingsListener.onSettingsDone();
            }
            fragment.dismiss();
        }
    }

    @Override
    public void onSubscribe(final Disposable disposable) {
        fragment.disposable = disposable;
    }

    @Override
    public void onError(final Throwable t) {
        fragment.progressHelper.dismiss();
        // A network or parsing failure arrives here instead of onNext, so the loading dialog must
        // be closed here as well.
        AppUtils.showMessage(fragment.getActivity(), null, new NetworkError(fragment.getActivity(), t).getDisplayMessage());
    }

    @Override
    public void onComplete() {
    }
}

/*
 * Receives the backend reply to the LINE link request made by LineCampaignFragment.connectLine.
 * Each callback first checks that the fragment still has an activity, then posts its work to the
 * UI thread because the request is observed on a background thread. A reply dismisses the progress
 * indicator. An error reply shows a dialog; otherwise the id and token are saved to the session.
 * Either way the user moves on to the order list. A transport failure only dismisses the progress
 * indicator.
 */
package com.syrivan.activity.fragment;

import com.peacesoft.syrivan.R;
import com.syrivan.Utils.AppUtils;
import com.syrivan.restful.response.BaseResponse;

import android.app.Activity;

import io.reactivex.observers.DisposableObserver;

final class LineLoginCallback extends DisposableObserver {

    final LineCampaignFragment fragment;
    final String lineUserId;
    final String accessToken;

    LineLoginCallback(LineCampaignFragment fragment, String lineUserId, String accessToken) {
        this.fragment = fragment;
        this.lineUserId = lineUserId;
        this.accessToken = accessToken;
    }

    @Override
    public final void onNext(Object value) {
        // Assumes the API emits BaseResponse; any other type throws ClassCastException.
        final BaseResponse response = (BaseResponse) value;
        final Activity activity = fragment.getActivity();
        // A detached fragment has no activity; the reply is dropped and prefs stays shown.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rechecked inside the runnable because the fragment may detach between posting
                // and running.
                if (!fragment.isAdded()) {
                    return;
                }
                fragment.prefs.dismiss();

                if (response.getError()) {
                    AppUtils.showYesDialog(activity, response.getMessage(), fragment.getString(R.string.thongbao), R.color.yellow);
                } else {
                    fragment.session.setLineProfileId(lineUserId);
                    fragment.session.setLineAccessToken(accessToken);
                }

                // Runs after both branches, so a failed link still continues to the order list
                // once the dialog is shown.
                fragment.onClickSkip();
            }
        });
    }

    @Override
    public final void onError(Throwable error) {
        final Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.prefs.dismiss();
            }
        });
    }

    @Override
    public final void onComplete() {
    }
}

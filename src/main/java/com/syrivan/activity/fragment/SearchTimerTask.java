package com.syrivan.activity.fragment;

import android.text.TextUtils;

import com.syrivan.AppController;
import com.syrivan.config.AppConstants;
import com.syrivan.restful.Api;

import java.util.TimerTask;

/**
 * Runs on the Timer's own thread, 500 ms after the last edit, so the list is cleared through
 * runOnUiThread.
 */
final class SearchTimerTask extends TimerTask {
    final DropoffFragment fragment;

    SearchTimerTask(DropoffFragment mFragment) {
        this.fragment = mFragment;
    }

    @Override
    public final void run() {
        DropoffFragment dropoffFragment = this.fragment;
        String keyword = fragment.searchEdit.getText().toString().trim();
        // Cleared on the UI thread before the request, so a blank keyword empties the list.
        // Otherwise the new list arrives through AddressSubscriber.
        dropoffFragment.hostActivity.runOnUiThread(new ClearAndNotifyRunnable(dropoffFragment));
        if(!TextUtils.isEmpty(keyword)) {
            Api api = AppController.getMapsRetrofit().create(Api.class);

            // Results are limited to the app's country.
            api.requestAddress("false", keyword,
                    AppConstants.getCountryCode(), AppConstants.getLanguageCode(), "country:"+AppConstants.getCountryCode())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new AddressSubscriber(dropoffFragment));
        }
    }
}

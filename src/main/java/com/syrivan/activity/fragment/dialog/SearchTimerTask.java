/*
 * Debounced search task run on the Timer's background thread; it builds the same paged request as
 * the keyboard search and posts all view work to the UI thread.
 */
package com.syrivan.activity.fragment.dialog;

import com.syrivan.utilitis.SyrivanEmbeddedRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

final class SearchTimerTask extends TimerTask {
    final DistrictSearchDialog dialog;

    SearchTimerTask(DistrictSearchDialog dialog) {
        this.dialog = dialog;
    }

    public final void run() {
        // The dialog can be detached by the time the timer fires.
        final android.app.Activity host = this.dialog.getActivity();
        if (host == null) {
            return;
        }
        // Queries shorter than two characters send nothing and leave the list as it is.
        if (this.dialog.searchQuery.length() >= 2) {
            // On a first-page search, the old results are cleared on the UI thread before the new
            // page is appended.
            if (this.dialog.pageNumber == 1 && this.dialog.districts.size() > 0) {
                host.runOnUiThread(new ClearAndNotifyRunnable(this.dialog));
            }

            host.runOnUiThread(new ShowResultTitleRunnable(this.dialog));
            Map<String, Object> params = new HashMap<>();
            params.put("q", this.dialog.searchQuery.trim());
            String url = "api/v1/mobile/city-global/"+this.dialog.cityId;
            params.put("p", this.dialog.pageNumber);
            params.put("limit", "20");
            SyrivanEmbeddedRequest request = new SyrivanEmbeddedRequest(url, params, new ResponseListener(this.dialog), new ErrorResponseListener(this.dialog));
            request.setTag(this.dialog.requestTag);
            this.dialog.requestQueue.add(request);
        }

    }
}

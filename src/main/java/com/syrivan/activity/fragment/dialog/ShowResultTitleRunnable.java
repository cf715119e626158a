/*
 * Switches the district dialog's header to the results title; each search posts it to the UI
 * thread before sending its request.
 */
package com.syrivan.activity.fragment.dialog;

import com.peacesoft.syrivan.R;

final class ShowResultTitleRunnable implements Runnable {
    final DistrictSearchDialog dialog;

    ShowResultTitleRunnable(DistrictSearchDialog dialog) {
        this.dialog = dialog;
    }

    public final void run() {
        this.dialog.titleTextView.setText(this.dialog.getActivity().getString(R.string.result_text));
    }
}

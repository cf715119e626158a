/*
 * Refreshes the district adapter on the UI thread after the shared list has already been changed.
 */
package com.syrivan.activity.fragment.dialog;

final class NotifyAdapterRunnable implements Runnable {
    final DistrictSearchDialog dialog;

    NotifyAdapterRunnable(DistrictSearchDialog dialog) {
        this.dialog = dialog;
    }

    public final void run() {
        this.dialog.adapter.notifyDataSetChanged();
    }
}

package com.syrivan.activity.fragment.dialog;

/**
 * Clears districts and notifies the adapter, both on the UI thread where the adapter reads them.
 */
final class ClearAndNotifyRunnable implements Runnable {
    final DistrictSearchDialog dialog;

    ClearAndNotifyRunnable(DistrictSearchDialog dialog) {
        this.dialog = dialog;
    }

    public final void run() {
        this.dialog.districts.clear();
        this.dialog.adapter.notifyDataSetChanged();
    }
}

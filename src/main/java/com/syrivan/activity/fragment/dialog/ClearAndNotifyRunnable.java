package com.syrivan.activity.fragment.dialog;

/**
 * Only notifies the adapter; callers clear districts before posting it.
 */
final class ClearAndNotifyRunnable implements Runnable {
    final DistrictSearchDialog2 dialog;

    ClearAndNotifyRunnable(DistrictSearchDialog2 dialog) {
        this.dialog = dialog;
    }

    public final void run() {
        this.dialog.adapter.notifyDataSetChanged();
    }
}

/*
 * Runs on the UI thread after new drop-off data arrives, redrawing the bottom list and adding map
 * markers for the new items.
 */
package com.syrivan.activity.fragment;

final class RefreshDropoffRunnable implements Runnable {
    final DropoffSubscriber subscriber;

    RefreshDropoffRunnable(DropoffSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public final void run() {
        this.subscriber.fragment.dropoffAdapter.notifyDataSetChanged();
        this.subscriber.fragment.addCourierMarkers();
    }
}

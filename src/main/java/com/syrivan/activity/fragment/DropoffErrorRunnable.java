/*
 * Refreshes the drop-off list on the UI thread after a failed load, leaving its current items in
 * place.
 */
package com.syrivan.activity.fragment;

final class DropoffErrorRunnable implements Runnable {
    final DropoffSubscriber subscriber;

    DropoffErrorRunnable(DropoffSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public final void run() {
        this.subscriber.fragment.dropoffAdapter.notifyDataSetChanged();
    }
}

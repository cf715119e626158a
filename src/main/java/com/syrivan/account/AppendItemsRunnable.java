/*
 * Moves the items a page response left in pendingItems onto the fragment's shown list, empties
 * that buffer, then tells the adapter the whole data set changed.
 */
package com.syrivan.account;

final class AppendItemsRunnable implements Runnable {

    final NotificationsResponseListener responseListener;

    AppendItemsRunnable(NotificationsResponseListener listener) {
        responseListener = listener;
    }

    @Override
    public void run() {
        responseListener.fragment.notifications.addAll(responseListener.fragment.pendingItems);
        responseListener.fragment.pendingItems.clear();
        responseListener.fragment.adapter.notifyDataSetChanged();
    }
}

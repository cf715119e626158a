package com.syrivan.activity.fragment;

/**
 * Clears the search results and redraws their list, both on the UI thread where the adapter reads
 * them.
 */
final class ClearAndNotifyRunnable implements Runnable {
    final DropoffFragment fragment;

    ClearAndNotifyRunnable(DropoffFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.searchResults.clear();
        this.fragment.searchAdapter.notifyDataSetChanged();
    }
}

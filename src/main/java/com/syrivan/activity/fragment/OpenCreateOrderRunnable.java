/*
 * Starts CreateOrderActivity from the fragment's host activity with request code 2001, so the
 * result goes to the activity, as with the list item tap.
 */
package com.syrivan.activity.fragment;

import android.content.Intent;

import com.syrivan.activity.CreateOrderActivity;

final class OpenCreateOrderRunnable implements Runnable {
    final CreateOrderMarkerTouchListener listener;

    OpenCreateOrderRunnable(CreateOrderMarkerTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        Intent i = new Intent(listener.fragment.getActivity(), CreateOrderActivity.class);
        listener.fragment.getActivity().startActivityForResult(i, 2001);
    }
}

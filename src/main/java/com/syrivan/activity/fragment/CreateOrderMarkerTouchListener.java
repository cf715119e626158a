/*
 * Opens the create-order screen when the info window's create-order button is long-pressed. The
 * launch is posted to the UI thread through OpenCreateOrderRunnable.
 */
package com.syrivan.activity.fragment;

import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.syrivan.utilitis.PressHoldTouchListener;

final class CreateOrderMarkerTouchListener extends PressHoldTouchListener {
    final DropoffFragment fragment;

    CreateOrderMarkerTouchListener(DropoffFragment mFragment, View motionView) {
        super(motionView);
        this.fragment = mFragment;
    }

    @Override
    final public void onLongPress(Marker marker) {
        fragment.getActivity().runOnUiThread(new OpenCreateOrderRunnable(this));
    }
}

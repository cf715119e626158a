/*
 * Places a phone call to the drop-off point behind the marker whose info window button was
 * long-pressed. The marker comes from the base listener's field, which MarkerInfoAdapter sets when
 * the window opens. markerItems then turns that marker into the item holding the phone number.
 */
package com.syrivan.activity.fragment;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.syrivan.restful.response.DropoffItemResponse;
import com.syrivan.utilitis.PressHoldTouchListener;

final class CallMarkerTouchListener extends PressHoldTouchListener {
    final DropoffFragment fragment;

    CallMarkerTouchListener(DropoffFragment mFragment, View motionView) {
        super(motionView);
        this.fragment = mFragment;
    }

    @Override
    public final void onLongPress(Marker marker) {
        // A marker missing from markerItems gives null here, and the resulting exception is
        // logged like any failed call.
        DropoffItemResponse markerItem = fragment.markerItems.get(marker);
        // ACTION_CALL starts the call at once. A SecurityException when the call permission is
        // missing, or any other failure, is only logged.
        try {
            Intent i = new Intent(Intent.ACTION_CALL);
            i.setData(Uri.parse("tel:"+markerItem.getPhone()));
            fragment.startActivity(i);
        } catch (Exception e) {
            Log.w("CallMarkerTouchListener", "Call could not be placed", e);
        }
    }
}

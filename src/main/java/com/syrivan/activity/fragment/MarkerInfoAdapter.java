/*
 * Supplies the map's info window content from one shared view tree. For each marker shown, it
 * fills in the title and address, points both press-hold listeners and the map wrapper at that
 * marker, and returns the same infoWindow group. Only the last opened marker's content exists at a
 * time.
 */
package com.syrivan.activity.fragment;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.syrivan.Utils.FontViewRobotoCondensed;
import com.syrivan.utilitis.MapWrapperLayout;

final class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {
    final FontViewRobotoCondensed titleView;
    final FontViewRobotoCondensed addressView;
    final DropoffFragment fragment;

    MarkerInfoAdapter(DropoffFragment fragment, FontViewRobotoCondensed titleView, FontViewRobotoCondensed addressView) {
        this.fragment = fragment;
        this.titleView = titleView;
        this.addressView = addressView;
    }

    @Override
    public final View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
        // Returning null keeps the map's default window frame, so the map then asks
        // getInfoContents for the inside.
        return null;
    }

    @Override
    public final View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
        titleView.setText(marker.getTitle());
        addressView.setText(marker.getSnippet());
        fragment.callButtonListener.marker = marker;
        fragment.createOrderListener.marker = marker;
        MapWrapperLayout mapWrapperLayout = fragment.mapWrapper;
        ViewGroup viewGroup = fragment.infoWindow;
        mapWrapperLayout.marker = marker;
        mapWrapperLayout.infoWindow = viewGroup;
        return fragment.infoWindow;
    }
}

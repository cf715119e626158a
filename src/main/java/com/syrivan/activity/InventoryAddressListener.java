/*
 * Handles a choice from the address search dialog on the inventory form. The chosen text goes into
 * the address field at once. When the choice carries a place id, a place details request is also
 * queued, and its reply is handed to PlaceDetailsSuccessListener or PlaceDetailsErrorListener. The
 * loading dialog is shown before the request and closed by those listeners.
 */
package com.syrivan.activity;

import com.peacesoft.syrivan.R;
import com.syrivan.activity.fragment.dialog.SearchAddressFragment;
import com.syrivan.utilitis.GeocodeRequest;

import java.util.HashMap;
import java.util.Map;

final class InventoryAddressListener implements SearchAddressFragment.AddressSelectListener {
    final InventoryUpdateActivity activity;

    InventoryAddressListener(InventoryUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAddressSelected(SearchAddressFragment.AddressModel model) {
        // Main and secondary text are joined with a comma, e.g. "12 Main St" and "Springfield"
        // give "12 Main St, Springfield". When there is no place id, only the main text is kept.
        String address = model.mainText + ", " + model.secondaryText;
        if (model.placeId.isEmpty()) {
            address = model.mainText;
        } else {
            activity.presenter.show();
            Map<String, Object> params = new HashMap();
            params.put("placeid", model.placeId);
            params.put("key", activity.getString(R.string.google_maps_key));
            // The base URL can be overridden with the syrivan.server.url system property;
            // otherwise the public Maps host is used.
            GeocodeRequest placeRequest = new GeocodeRequest(System.getProperty("syrivan.server.url", "https://maps.googleapis.com/") + "maps/api/place/details/json",
                    params, new PlaceDetailsSuccessListener(activity, address), new PlaceDetailsErrorListener(activity));
            // The "_Place" suffix matches one of the tags that the activity's onDestroy cancels.
            placeRequest.setTag(activity.requestTag + "_Place");
            activity.requestQueue.add(placeRequest);
        }
        // Set before the asynchronous lookup returns, so the field already shows the choice while
        // coordinates and zipcode are still loading.
        activity.addressInput.setText(address);
    }
}

/*
 * Handles a place-details response for the order form by scanning its address components and
 * passing each district-level name, with the picked address, to
 * CreateOrderDefaultFragment.searchDistrict. The loading dialog is closed when the result is
 * missing and again after the scan.
 */
package com.syrivan.activity.fragment.orders;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;

final class AddressDetailsListener implements Response.Listener<JSONObject> {
    final CreateOrderDefaultFragment fragment;
    final String pickedAddress;

    AddressDetailsListener(CreateOrderDefaultFragment fragment, String pickedAddress) {
        this.fragment = fragment;
        this.pickedAddress = pickedAddress;
    }

    /**
     * Looks for the district-level component in a place-details response. Each matching component
     * calls searchDistrict with the picked address and its long name.
     */
    public final void onResponse(JSONObject response) {
        JSONObject result = response.optJSONObject("result");
        // Without a result object there is nothing to scan, so the dialog is closed here before
        // the early return.
        if (result == null) {
            fragment.loadingDialog.dismiss();
            return;
        }
        JSONArray components = result.optJSONArray("address_components");
        if (components.length() > 0) {
            for (int i = 0; i < components.length(); i++) {
                JSONObject component = components.optJSONObject(i);
                JSONArray types = component.optJSONArray("types");
                if (types.length() > 0) {
                    for (int j = 0; j < types.length(); j++) {
                        // The test uses contains rather than equality, so any type string holding
                        // that text matches. The break stops after the first matching type, so
                        // each component starts at most one search, but several components can
                        // each start one.
                        if (types.optString(j, "").contains("administrative_area_level_2")) {
                            String districtName = component.optString("long_name", "");
                            CreateOrderDefaultFragment.searchDistrict(fragment, pickedAddress, districtName);
                            break;
                        }
                    }
                }
            }
        }
        fragment.loadingDialog.dismiss();
    }
}

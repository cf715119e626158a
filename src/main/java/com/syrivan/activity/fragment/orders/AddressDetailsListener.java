package com.syrivan.activity.fragment.orders;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;

final class AddressDetailsListener implements Response.Listener<JSONObject> {
    final CreateOrderDefaultFragment fragment;
    final String searchingZipcode;

    AddressDetailsListener(CreateOrderDefaultFragment paramCreateOrderDefaultFragment, String paramString) {
        fragment = paramCreateOrderDefaultFragment;
        searchingZipcode = paramString;
    }

    /**
     * Looks for the district-level component in a place-details response. Each matching component
     * calls searchDistrict with its long name and the zipcode being searched.
     */
    public final void onResponse(JSONObject paramJSONObject) {
        JSONObject localJSONObject = paramJSONObject.optJSONObject("result");
        if (localJSONObject == null) {
            fragment.loadingDialog.dismiss();
            return;
        }
        JSONArray localJSONArray = localJSONObject.optJSONArray("address_components");
        if (localJSONArray.length() > 0) {
            for (int i = 0; i < localJSONArray.length(); i++) {
                JSONObject localJSONObject2 = localJSONArray.optJSONObject(i);
                JSONArray localJSONArray2 = localJSONObject2.optJSONArray("types");
                if (localJSONArray2.length() > 0) {
                    for (int j = 0; j < localJSONArray2.length(); j++) {
                        // contains() is a substring test on the type string.
                        if (localJSONArray2.optString(j, "").contains("administrative_area_level_2")) {
                            String str2 = localJSONObject2.optString("long_name", "");
                            CreateOrderDefaultFragment.searchDistrict(fragment, searchingZipcode, str2);
                            // Leaves only the types loop, so several matching components each
                            // trigger a district search.
                            break;
                        }
                    }
                }
            }
        }
        // Dismissed after the scan whether or not any component matched.
        fragment.loadingDialog.dismiss();
    }
}

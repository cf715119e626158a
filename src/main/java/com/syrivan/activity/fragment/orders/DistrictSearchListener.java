/*
 * Applies a district-search response to the order form. The loading dialog is closed first. Each
 * hit whose district_name contains districtName is then checked, and when its district_id differs
 * from the receiver's province id, the receiver's city, province and ward ids are reset, the
 * address text is filled in, and the zip-code and ward fields are updated.
 */
package com.syrivan.activity.fragment.orders;

import android.support.design.widget.TextInputLayout;
import android.view.View;

import com.android.volley.Response;
import com.syrivan.config.AppConstants;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.DistrictPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

final class DistrictSearchListener implements Response.Listener<JSONObject> {
    final CreateOrderDefaultFragment fragment;
    final String districtName;

    DistrictSearchListener(CreateOrderDefaultFragment fragment, String districtName) {
        this.fragment = fragment;
        this.districtName = districtName;
    }

    public final void onResponse(JSONObject response) {
        fragment.loadingDialog.dismiss();
        JSONArray hits = response.optJSONArray("data");
        // An empty data array only closes the dialog. Otherwise the loop returns once every hit
        // has been read.
        if (hits.length() > 0)
            for (int i = 0; ; i++) {
                if (i >= hits.length())
                    return;
                JSONObject hit = hits.optJSONObject(i);
                // Hits are used only when searchType is the home country; otherwise the response
                // is ignored.
                if (fragment.searchType == AppConstants.DOMESTIC_COUNTRY_ID) {
                    JSONObject source = hit.optJSONObject("_source");
                    // This is a substring match, so several hits can match. Each one with a new id
                    // overwrites the previous one, leaving the last such match applied.
                    if (source.optString("district_name", "").contains(districtName)) {
                        Integer districtId = Integer.valueOf(source.optInt("district_id", 0));
                        // Skipping when the id already equals the receiver's province id keeps the
                        // ward and zip code the user has entered for that district.
                        if (districtId.intValue() != fragment.receiver.getProvinceId()) {
                            fragment.receiver.setCityId(source.optInt("city_id", 0));
                            fragment.receiver.setProvinceId(districtId);
                            // The ward is reset to 0 and the zip code is cleared because both
                            // belonged to the old district. Error display is turned off on both
                            // input layouts for the new values.
                            fragment.receiver.setWardId(0);
                            fragment.addressField.setText(source.optString("full_address", ""));
                            AppUtils.findParentOfType(fragment.addressField, TextInputLayout.class).setErrorEnabled(false);
                            fragment.zipcodeField.setText("");
                            AppUtils.findParentOfType(fragment.zipcodeField, TextInputLayout.class).setErrorEnabled(false);
                            // The ward field shows only for districts DistrictPrefs reports as
                            // enabled.
                            if (DistrictPrefs.getInstance(fragment.getActivity()).isDistrictEnabled(districtId.intValue()))
                                fragment.wardField.setVisibility(View.VISIBLE);
                            else
                                fragment.wardField.setVisibility(View.GONE);
                        }
                    }
                }
            }
    }
}

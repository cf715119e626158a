package com.syrivan.activity.fragment.orders;

import android.support.design.widget.TextInputLayout;

import com.android.volley.Response;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.DistrictPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

final class DistrictSearchListener implements Response.Listener<JSONObject> {
    final CreateOrderDefaultFragment fragment;
    final String districtName;

    DistrictSearchListener(CreateOrderDefaultFragment paramCreateOrderDefaultFragment, String paramString) {
        fragment = paramCreateOrderDefaultFragment;
        districtName = paramString;
    }

    /**
     * Applies district search hits to the receiver. The loading dialog closes first, so it is gone
     * even when nothing matches.
     */
    public final void onResponse(JSONObject paramJSONObject) {
        fragment.loadingDialog.dismiss();
        JSONArray localJSONArray = paramJSONObject.optJSONArray("data");
        if (localJSONArray.length() > 0)
            for (int i = 0; ; i++) {
                if (i >= localJSONArray.length())
                    return;
                JSONObject localJSONObject = localJSONArray.optJSONObject(i);
                // Hits are used only when searchType equals 237; otherwise the response is
                // ignored.
                if (fragment.searchType == 237) {
                    JSONObject localJSONObject2 = localJSONObject.optJSONObject("_source");
                    // Substring match: a hit whose district_name merely contains districtName is
                    // accepted. Every matching hit is applied in turn, so the last one wins.
                    if (localJSONObject2.optString("district_name", "").contains(districtName)) {
                        Integer localInteger = Integer.valueOf(localJSONObject2.optInt("district_id", 0));
                        // The district id is compared with the receiver's province id, the field
                        // it is stored in below. An id equal to the current one leaves the form
                        // unchanged. A missing district_id reads as 0.
                        if (localInteger.intValue() != fragment.receiver.getProvinceId()) {
                            fragment.receiver.setCityId(localJSONObject2.optInt("city_id", 0));
                            fragment.receiver.setProvinceId(localInteger);
                            // A new district makes the previous ward and zipcode invalid, so the
                            // ward resets to 0 and the zipcode field is cleared.
                            fragment.receiver.setWardId(0);
                            fragment.addressField.setText(localJSONObject2.optString("full_address", ""));
                            AppUtils.findParentOfType(fragment.addressField, TextInputLayout.class).setErrorEnabled(false);
                            fragment.zipcodeField.setText("");
                            AppUtils.findParentOfType(fragment.zipcodeField, TextInputLayout.class).setErrorEnabled(false);
                            // 0 is View.VISIBLE and 8 is View.GONE. The ward field shows only for
                            // districts DistrictPrefs reports as enabled.
                            if (DistrictPrefs.getInstance(fragment.getActivity()).isDistrictEnabled(localInteger.intValue()))
                                fragment.wardField.setVisibility(0);
                            else
                                fragment.wardField.setVisibility(8);
                        }
                    }
                }
            }
    }
}

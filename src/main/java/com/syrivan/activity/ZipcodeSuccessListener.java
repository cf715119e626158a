/*
 * Applies the zipcode lookup reply to the inventory form. From the first entry of the data array,
 * it builds the district text and clears the error state on the field's TextInputLayout. It also
 * stores the city and district ids that the save request sends. A missing or empty array changes
 * nothing beyond closing the loading dialog.
 */
package com.syrivan.activity;

import android.support.design.widget.TextInputLayout;

import com.android.volley.Response;
import com.syrivan.models.DistrictModel;
import com.syrivan.utilitis.LoadingDialog;
import com.syrivan.utilitis.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

final class ZipcodeSuccessListener implements Response.Listener {
    final InventoryUpdateActivity activity;

    ZipcodeSuccessListener(InventoryUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object responseObject) {
        JSONObject response = (JSONObject) responseObject;
        LoadingDialog.dismiss();
        JSONArray data = response.optJSONArray("data");
        if (data != null && data.length() > 0) {
            // A single match joins the names with a space, e.g. "District 1 Springfield". With
            // several matches, only the first is used and the names are joined with a comma, e.g.
            // "District 1, Springfield".
            if (data.length() == 1) {
                DistrictModel model = new DistrictModel(data.optJSONObject(0));
                String districtLocation = model.getDistrictName() + " " + model.getCityName();
                activity.districtInput.setText(districtLocation);
                // Turns off the error display on the enclosing TextInputLayout now that the field
                // has a value.
                AppUtils.findParentOfType(activity.districtInput, TextInputLayout.class).setErrorEnabled(false);
                // Stored as strings, so getParams can send them unchanged as city_id and
                // province_id.
                activity.cityId = model.getCityId() + "";
                activity.districtId = model.getDistrictId() + "";
            } else {
                DistrictModel model = new DistrictModel(data.optJSONObject(0));
                String districtLocation = model.getDistrictName() + ", " + model.getCityName();
                activity.districtInput.setText(districtLocation);
                AppUtils.findParentOfType(activity.districtInput, TextInputLayout.class).setErrorEnabled(false);
                activity.cityId = model.getCityId() + "";
                activity.districtId = model.getDistrictId() + "";
            }
        }
    }
}

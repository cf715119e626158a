/*
 * Handles a place details reply for the inventory form. It writes the place's coordinates into the
 * latitude and longitude fields. It then walks the address components, and each component typed as
 * a postal code fills the zipcode field and queues a zipcode lookup whose listeners set the
 * district and ids. Both exits dismiss the loading dialog.
 */
package com.syrivan.activity;

import com.android.volley.Response;
import com.syrivan.utilitis.LoadingDialog;
import com.syrivan.utilitis.SyrivanEmbeddedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

final class PlaceDetailsSuccessListener implements Response.Listener {
    final InventoryUpdateActivity activity;
    private final String address;

    PlaceDetailsSuccessListener(InventoryUpdateActivity activity, String address) {
        this.activity = activity;
        this.address = address;
    }

    @Override
    public void onResponse(Object response) {
        JSONObject jObject = (JSONObject) response;
        JSONObject result = jObject.optJSONObject("result");
        // A reply without a result object is ignored apart from closing the loading dialog.
        if (result == null) {
            LoadingDialog.dismiss();
            return;
        }
        JSONArray resultArray = result.optJSONArray("address_components");
        // Coordinates are written only when there is at least one address component. A missing lat
        // or lng becomes 0.0.
        if (resultArray.length() > 0) {
            JSONObject geometry = result.optJSONObject("geometry");
            JSONObject location = geometry.optJSONObject("location");
            activity.latInput.setText(location.optDouble("lat", 0) + "");
            activity.logInput.setText(location.optDouble("lng", 0) + "");
            String composedAddress = "";
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject resultObject = resultArray.optJSONObject(i);
                String longName = resultObject.optString("long_name", "");
                // Builds a comma-joined list of names: "A" first, then "A, B" after the second
                // component.
                composedAddress += composedAddress.length() == 0 ? longName : ", " + longName;
                JSONArray typesArray = resultObject.optJSONArray("types");
                if (typesArray.length() > 0) {
                    for (int j = 0; j < typesArray.length(); j++) {
                        String type = typesArray.optString(j, "");
                        // contains also matches longer type strings that include postal_code, such
                        // as postal_code_prefix.
                        if (type.contains("postal_code")) {
                            activity.zipcodeInput.setText(longName);
                            Map<String, Object> params = new HashMap<>();
                            params.put("zipcode", longName);
                            SyrivanEmbeddedRequest request = new SyrivanEmbeddedRequest(
                                    "courier/get_address_from_zipcode",
                                    params, new ZipcodeSuccessListener(activity), new ZipcodeErrorListener(activity));
                            request.setTag(activity.requestTag + "_Zipcode");
                            activity.requestQueue.add(request);
                            // This leaves only the types loop. A later component that is also a
                            // postal code would queue a further lookup.
                            break;
                        }
                    }
                }
            }
        }
        // Runs even while a zipcode request is still pending; ZipcodeSuccessListener dismisses
        // again when its reply arrives.
        LoadingDialog.dismiss();
    }
}

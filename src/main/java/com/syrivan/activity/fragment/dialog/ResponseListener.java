/*
 * Handles a successful district search: records the count from total, or from total_item when
 * total is absent (0 when neither is present), appends each data entry to the dialog's districts
 * and refreshes the adapter. Only a non-empty page advances pageNumber and may set hasMoreItems.
 */
package com.syrivan.activity.fragment.dialog;

import com.android.volley.Response;
import com.syrivan.restful.response.DistrictItemResponse;

import org.json.JSONArray;
import org.json.JSONObject;

final class ResponseListener implements Response.Listener {
    final DistrictSearchDialog dialog;

    ResponseListener(DistrictSearchDialog dialog) {
        this.dialog = dialog;
    }

    public final void onResponse(Object response) {
        JSONObject jsonObject = (JSONObject)response;
        if (jsonObject.has("total")) {
            this.dialog.totalCount = jsonObject.optInt("total", 0);
        } else {
            this.dialog.totalCount = jsonObject.optInt("total_item", 0);
        }

        JSONArray jsonArray = jsonObject.optJSONArray("data");
        if (jsonArray != null && jsonArray.length() > 0) {
            for(int i = 0; i < jsonArray.length(); ++i) {
                this.dialog.districts.add(new DistrictItemResponse(jsonArray.optJSONObject(i)));
            }

            this.dialog.adapter.notifyDataSetChanged();
            ++this.dialog.pageNumber;
            // Example: a total of 45 with 40 loaded sets the flag; with all 45 loaded it keeps its
            // current value.
            if (this.dialog.totalCount > this.dialog.districts.size() && !this.dialog.hasMoreItems) {
                this.dialog.hasMoreItems = true;
            }
        }

    }
}

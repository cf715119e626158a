/*
 * Saves the district ids returned by the server into DistrictPrefs' SharedPreferences. It writes
 * one true flag per id, plus a prefsName_List flag marking that the list was saved.
 */
package com.syrivan.activity.fragment.orders;

import android.content.SharedPreferences;

import com.android.volley.Response;
import com.syrivan.utilitis.DistrictPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

final class WardDistrictsListener implements Response.Listener<JSONObject> {
    final CreateOrderDefaultFragment fragment;

    WardDistrictsListener(CreateOrderDefaultFragment fragment) {
        this.fragment = fragment;
    }

    public final void onResponse(JSONObject response) {
        JSONArray districtIds = response.optJSONArray("data");
        DistrictPrefs districtPrefs = DistrictPrefs.getInstance(fragment.getActivity());
        // An empty list writes nothing, not even the _List flag. Existing keys are never removed
        // here, so the stored set only grows.
        if (districtIds.length() > 0) {
            SharedPreferences.Editor editor = districtPrefs.prefs.edit();
            editor.putBoolean(districtPrefs.prefsName + "_List", true);
            for (int i = 0; ; i++) {
                if (i >= districtIds.length()) {
                    // All keys are written in one synchronous commit, after the last id has been
                    // put.
                    editor.commit();
                    return;
                }
                // The key is prefsName, an underscore and the id, so id 42 gives "prefsName_42".
                // An entry that is not an integer is stored under id 0.
                editor.putBoolean(districtPrefs.prefsName + "_" + districtIds.optInt(i, 0), true);
            }
        }
    }
}

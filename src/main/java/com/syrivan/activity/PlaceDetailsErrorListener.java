/*
 * Handles a failed place details request by only closing the loading dialog. The address text
 * stays as chosen, and the coordinates and zipcode stay unchanged.
 */
package com.syrivan.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrivan.utilitis.LoadingDialog;

final class PlaceDetailsErrorListener implements Response.ErrorListener {
    final InventoryUpdateActivity activity;

    PlaceDetailsErrorListener(InventoryUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String urlFull = error.toString();
        LoadingDialog.dismiss();
    }
}

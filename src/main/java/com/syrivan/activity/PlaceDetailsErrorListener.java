package com.syrivan.activity;

import com.a.a.p;
import com.a.a.u;
import com.syrivan.utilitis.LoadingDialog;

/**
 * On failure only the loading dialog closes. The fields keep what InventoryAddressListener set,
 * and no message is shown.
 */
final class PlaceDetailsErrorListener implements p.a_2 {
    final InventoryUpdateActivity activity;

    PlaceDetailsErrorListener(InventoryUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(u error) {
        String urlFull = error.toString();
        LoadingDialog.dismiss();
    }
}

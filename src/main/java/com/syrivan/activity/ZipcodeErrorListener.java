package com.syrivan.activity;

import com.a.a.p;
import com.a.a.u;
import com.syrivan.utilitis.LoadingDialog;

/**
 * On failure only the loading dialog closes. The district and ids keep their earlier values, and
 * no message is shown.
 */
final class ZipcodeErrorListener implements p.a_2 {
    final InventoryUpdateActivity activity;

    ZipcodeErrorListener(InventoryUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(u error) {
        String urlFull = error.toString();
        LoadingDialog.dismiss();
    }
}

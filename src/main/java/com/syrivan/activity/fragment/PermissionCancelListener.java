package com.syrivan.activity.fragment;

import android.content.DialogInterface;

/**
 * Negative dialog button: it answers the same pending permission request with false.
 */
final class PermissionCancelListener implements DialogInterface.OnClickListener {
    final d.a.a_2.a_3 request;
    final DropoffFragment fragment;

    PermissionCancelListener(DropoffFragment mFragment, d.a.a_2.a_3 request) {
        this.fragment = mFragment;
        this.request = request;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        request.a(false);
    }
}

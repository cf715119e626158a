package com.syrivan.activity.fragment;

import android.content.DialogInterface;

/**
 * Positive dialog button: it answers the pending permission request with true.
 */
final class PermissionOkListener implements DialogInterface.OnClickListener {
    final d.a.a_2.a_3 request;
    final DropoffFragment fragment;

    PermissionOkListener(DropoffFragment mFragment, d.a.a_2.a_3 request) {
        this.fragment = mFragment;
        this.request = request;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        request.a(true);
    }
}

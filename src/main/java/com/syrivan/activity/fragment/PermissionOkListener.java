/*
 * Handles the positive button of the location permission explanation dialog. It passes true to the
 * waiting ask-again response, and the permission library acts on that answer.
 */
package com.syrivan.activity.fragment;

import android.content.DialogInterface;

final class PermissionOkListener implements DialogInterface.OnClickListener {
    final rebus.permissionutils.AskAgainCallback.UserResponse request;
    final DropoffFragment fragment;

    PermissionOkListener(DropoffFragment mFragment, rebus.permissionutils.AskAgainCallback.UserResponse request) {
        this.fragment = mFragment;
        this.request = request;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        request.result(true);
    }
}

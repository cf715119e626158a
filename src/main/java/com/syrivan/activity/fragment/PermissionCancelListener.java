/*
 * Handles the negative button of the location permission explanation dialog. It passes false to
 * the waiting ask-again response, and the permission library acts on that answer.
 */
package com.syrivan.activity.fragment;

import android.content.DialogInterface;

final class PermissionCancelListener implements DialogInterface.OnClickListener {
    final rebus.permissionutils.AskAgainCallback.UserResponse request;
    final DropoffFragment fragment;

    PermissionCancelListener(DropoffFragment mFragment, rebus.permissionutils.AskAgainCallback.UserResponse request) {
        this.fragment = mFragment;
        this.request = request;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        request.result(false);
    }
}

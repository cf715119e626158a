/*
 * Asks for fine and coarse location permission, then hosts one of three order-creation fragments,
 * chosen from the "order_type" extra. A refused permission finishes the activity. Permission
 * results go to PermissionManager, and activity results go to the default and global fragments.
 */
package com.syrivan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.activity.fragment.orders.CreateOndemandFragment;
import com.syrivan.activity.fragment.orders.CreateOrderDefaultFragment;
import com.syrivan.activity.fragment.orders.CreateOrderGlobalFragment;
import com.syrivan.base.FragmentHostActivity;
import com.syrivan.utilitis.AppUtils;

import rebus.permissionutils.AskAgainCallback;
import rebus.permissionutils.PermissionEnum;
import rebus.permissionutils.PermissionManager;
import rebus.permissionutils.SimpleCallback;

import java.util.List;

public class CreateOrderActivity extends FragmentHostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        exitOnBack = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_fragment);

        PermissionManager permissionManager = PermissionManager.Builder();
        // 600 is the request code the permission results come back under, and
        // PermissionManager.handleResult matches results by it.
        permissionManager.key(600);
        PermissionManager locationRequest = permissionManager.permission(
                PermissionEnum.ACCESS_FINE_LOCATION,
                PermissionEnum.ACCESS_COARSE_LOCATION);
        // With askAgain on, a denial calls the ask-again callback, which hands the user's choice
        // to the inherited showPermissionDialog.
        locationRequest.askAgain(true);
        locationRequest.askAgainCallback(new AskAgainCallback() {
            @Override
            public final void showRequestPermission(AskAgainCallback.UserResponse report) {
                CreateOrderActivity.this.showPermissionDialog(report);
            }
        });
        locationRequest.callback(new SimpleCallback() {
            @Override
            public final void result(boolean granted) {
                // ask returns before the user answers, so the fragment below is still added, and a
                // later refusal finishes the activity.
                if (!granted)
                    CreateOrderActivity.this.finish();
            }
        }).ask(this);

        // On recreation the fragment manager restores the previous fragment, so adding one again
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            Bundle argmuments = getIntent().getExtras();
            // Substring match, and "ondemand" is tested first. Any other order_type (none, or
            // only extras others put in, such as an order_code to edit) selects the default
            // fragment, which gets the extras.
            String orderTypeValue = argmuments == null ? "" : argmuments.getString("order_type", "");
            if (orderTypeValue.contains("ondemand")) {
                // The on-demand fragment gets no arguments from the intent.
                CreateOndemandFragment fragment = CreateOndemandFragment.newInstance();
                replaceFragment(fragment);
            } else if (orderTypeValue.contains("global")) {
                CreateOrderGlobalFragment fragment = CreateOrderGlobalFragment.newInstance();
                // The global fragment receives the intent extras too.
                fragment.setArguments(argmuments);
                replaceFragment(fragment);
            } else {
                CreateOrderDefaultFragment defaultFragment = CreateOrderDefaultFragment.newInstance();
                defaultFragment.setArguments(argmuments);
                replaceFragment(defaultFragment);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.getInstance().activeDialog = this;
    }

    @Override
    protected void onDestroy() {
        // The keyboard is hidden before destruction so it does not stay open over the screen
        // underneath.
        AppUtils.hideKeyboard(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Without this forwarding, the callbacks registered with PermissionManager in onCreate
        // would never run.
        PermissionManager.handleResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The domestic and global forms get the results of the screens they start.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                // Only these two fragment types get the result; the on-demand fragment and any
                // other fragment in the manager do not.
                if (fragment instanceof CreateOrderDefaultFragment || fragment instanceof CreateOrderGlobalFragment)
                    fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}

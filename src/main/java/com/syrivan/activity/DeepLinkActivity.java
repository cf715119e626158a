/*
 * Handles the launching intent's link data and extras, and listens to app-wide broadcasts for as
 * long as the activity exists. onCreate registers a SyrivanBroadcastReceiver and onDestroy
 * unregisters it. The receiver's listener shows a message dialog for one kind of push notification
 * and opens NoInternetActivity when the connection drops. The noInternetShown flag is shared by
 * onResume, which clears it, and the listener, which sets it. onResume and onPause also update
 * AppController's foreground state, which the listener reads before acting on connectivity
 * broadcasts.
 */
package com.syrivan.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.services.SyrivanBroadcastReceiver;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.LoadingDialog;
import com.syrivan.utilitis.NetworkStateUtils;

import rebus.permissionutils.AskAgainCallback;

public class DeepLinkActivity extends AppCompatActivity {
    /**
     * Registered in onCreate and unregistered in onDestroy. The two must stay paired, because
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    private SyrivanBroadcastReceiver networkReceiver;
    /**
     * Set by the listener once it opens the no-connection screen, so repeated connectivity
     * broadcasts do not stack more copies of that screen.
     */
    private boolean noInternetShown = false;
    public LoadingDialog presenter;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.networkReceiver = new SyrivanBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter(SyrivanBroadcastReceiver.actionConnect);
        registerReceiver(this.networkReceiver, intentFilter);
        // Branches on the type string in the broadcast extras. It reads extras and type without
        // null checks, so every intent delivered here must carry both.
        this.networkReceiver.listener = new SyrivanBroadcastReceiver.BroadcastListener() {
            @Override
            public final void onBroadcast(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                String type = extras.getString(SyrivanBroadcastReceiver.typeBroadcastKey);
                if (type.contentEquals(SyrivanBroadcastReceiver.pushNotificationTypeKey)) {
                    String pushType = extras.getString(SyrivanBroadcastReceiver.pushTypeKey, "");
                    String title = extras.getString(SyrivanBroadcastReceiver.pushTitleKey, "");
                    String message = extras.getString(SyrivanBroadcastReceiver.pushMessageKey, "");
                    // Missing push fields default to an empty string, so this comparison never
                    // sees null. Push types other than the one matched, ignoring case, are dropped
                    // without any message.
                    if (pushType.equalsIgnoreCase("zalo")) {
                        AppUtils.showMessage(DeepLinkActivity.this, title, message);
                    }
                } else if (type.contentEquals(SyrivanBroadcastReceiver.statusInternetTypeKey)) {
                    // Only react to connectivity loss while the app is visible, and only once per resume.
                    if (AppController.isInForeground()) {
                        // Connectivity is read again here instead of being taken from the
                        // broadcast itself. A broadcast that reports a restored connection
                        // therefore does nothing.
                        if (!DeepLinkActivity.this.noInternetShown && !NetworkStateUtils.isNetworkConnected(context)) {
                            DeepLinkActivity.this.noInternetShown = true;
                            DeepLinkActivity.this.showNoInternet();
                        }
                    }
                }
            }
        };
        // Link parsing runs only when the intent carries a data URI. A plain launch skips straight
        // to the extras check.
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();
        if (data != null) {
            String scheme = data.getScheme();
            StringBuilder schemeBuilder = new StringBuilder();
            schemeBuilder.append("scheme: ");
            schemeBuilder.append(scheme);
            String host = data.getHost();
            StringBuilder hostBuilder = new StringBuilder();
            hostBuilder.append("host: ");
            hostBuilder.append(host);
            String query = data.getQuery();
            StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append("host: ");
            queryBuilder.append(query);
            if ("zalo".equalsIgnoreCase(data.getHost())) {
            }
        }
        // getExtras returns null when the launching intent has no extras. A missing "Type" value
        // reads as an empty string.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            StringBuilder typeBuilder = new StringBuilder();
            typeBuilder.append("Type: ");
            typeBuilder.append(extras.getString("Type", ""));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on each resume, so a connection drop reported after the user comes back can open
        // the no-connection screen again.
        this.noInternetShown = false;
        AppController.setInForeground();
        // Runs on every resume regardless of the flag, so returning to this screen while offline
        // always opens NoInternetActivity.
        if (!NetworkStateUtils.isNetworkConnected(this)) {
            showNoInternet();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppController.setInBackground();
    }

    @Override
    protected void onDestroy() {
        this.presenter = null;
        // Clears the shared activeDialog reference only while it still points to this activity. An
        // entry set later by another screen is left in place.
        if (AppController.getInstance().activeDialog == this) {
            AppController.getInstance().activeDialog = null;
        }
        unregisterReceiver(this.networkReceiver);
        super.onDestroy();
    }

    private void showNoInternet() {
        // Opens a separate activity; this one stays on the back stack underneath it.
        startActivity(new Intent(this, NoInternetActivity.class));
    }

    /* Asks the user to allow location access and passes the answer to the callback. */
    protected final void showPermissionDialog(final AskAgainCallback.UserResponse callback) {
        // The OK button reports true and Close reports false. The callback only fires from these
        // buttons, so dismissing the dialog another way, such as with the back key, leaves it
        // uncalled.
        new AlertDialog.Builder(this).setTitle(getString(R.string.message_title)).setMessage(getString(R.string.persission_action_location, "ParcelGo")).setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                callback.result(true);
            }
        }).setNegativeButton(getString(R.string.button_close), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                callback.result(false);
            }
        }).create().show();
    }
}

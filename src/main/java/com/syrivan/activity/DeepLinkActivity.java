package com.syrivan.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.d_2;
import android.support.v7.app.e_2;

import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.services.AppBroadcastReceiver;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.LoadingDialog;
import com.syrivan.utilitis.NetworkStateUtils;

/**
 * Listens to app broadcasts for as long as the activity exists. It shows Zalo push messages and
 * opens the no-internet screen when connectivity drops.
 */
public class DeepLinkActivity extends e_2 {
    private AppBroadcastReceiver networkReceiver;
    private boolean noInternetShown = false;
    public LoadingDialog presenter;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The receiver is registered here and unregistered in onDestroy. This pair must stay
        // matched, since unregistering a receiver that is not registered throws.
        this.networkReceiver = new AppBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter(AppBroadcastReceiver.actionConnect);
        registerReceiver(this.networkReceiver, intentFilter);
        this.networkReceiver.listener = new AppBroadcastReceiver.BroadcastListener() {
            @Override
            public final void onBroadcast(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                String type = extras.getString(AppBroadcastReceiver.typeBroadcastKey);
                // Push broadcasts only show a message when their push type is "zalo", compared
                // ignoring case. Other push types are dropped.
                if (type.contentEquals(AppBroadcastReceiver.pushNotificationTypeKey)) {
                    String pushType = extras.getString(AppBroadcastReceiver.pushTypeKey, "");
                    String title = extras.getString(AppBroadcastReceiver.pushTitleKey, "");
                    String message = extras.getString(AppBroadcastReceiver.pushMessageKey, "");
                    if (pushType.equalsIgnoreCase("zalo")) {
                        AppUtils.showMessage(DeepLinkActivity.this, title, message);
                    }
                } else if (type.contentEquals(AppBroadcastReceiver.statusInternetTypeKey)) {
                    // Only react to connectivity loss while the app is visible, and only once per resume.
                    if (AppController.isInForeground()) {
                        // The flag stops every further connectivity broadcast from opening
                        // NoInternetActivity again. onResume resets it.
                        if (!DeepLinkActivity.this.noInternetShown && !NetworkStateUtils.isNetworkConnected(context)) {
                            DeepLinkActivity.this.noInternetShown = true;
                            DeepLinkActivity.this.showNoInternet();
                        }
                    }
                }
            }
        };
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
            if (data.getHost().equalsIgnoreCase("zalo")) {
            }
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            StringBuilder typeBuilder = new StringBuilder();
            typeBuilder.append("Type: ");
            typeBuilder.append(extras.getString("Type", ""));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset here so the next loss of connectivity after returning can show the screen again.
        this.noInternetShown = false;
        // The receiver listener reads this foreground state. It is set here and cleared in
        // onPause.
        AppController.setInForeground();
        if (!NetworkStateUtils.isNetworkConnected(this)) {
            showNoInternet();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppController.setInBackground();
    }

    @Override
    public void onDestroy() {
        this.presenter = null;
        unregisterReceiver(this.networkReceiver);
        super.onDestroy();
    }

    private void showNoInternet() {
        startActivity(new Intent(this, NoInternetActivity.class));
    }

    /* Asks the user to allow location access and passes the answer to the callback. */
    protected final void showPermissionDialog(final d.a.a_2.a_3 callback) {
        // OK passes true to the callback and Close passes false. "ParcelGo" fills the format
        // argument of the location message.
        new d_2.a_2(this).a(getString(R.string.message_title)).b(getString(R.string.persission_action_location, "ParcelGo")).a(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                callback.a(true);
            }
        }).b(getString(R.string.button_close), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                callback.a(false);
            }
        }).a().c();
    }
}

/*
 * Holds the user on a prompt while the device is offline. It shows Wi-Fi or airplane-mode texts
 * and buttons depending on the current state. It leaves through the superclass back action once a
 * connection exists, because its own onBackPressed ignores the back key. Connectivity is checked
 * on every resume and on each internet-status broadcast that arrives while the app is in the
 * foreground. Views are bound in onCreate and unbound in onDestroy after the receiver is
 * unregistered.
 */
package com.syrivan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.services.SyrivanBroadcastReceiver;
import com.syrivan.utilitis.NetworkStateUtils;

public class NoInternetActivity extends AppCompatActivity {

    private Unbinder unbinder;
    /**
     * Registered in onCreate for actionConnect and unregistered in onDestroy; its listener is
     * assigned right after registration.
     */
    private SyrivanBroadcastReceiver connectivityReceiver;

    @BindView(R.id.connectivity_icon) ImageView mImageView;
    @BindView(R.id.connectivity_airplane_mode_button) Button mAirplaneModeButton;
    @BindView(R.id.connectivity_internet_button) Button mInternetButton;
    @BindView(R.id.connectivity_text) TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connectivity_layout);

        unbinder = ButterKnife.bind(this);

        // The same two-way layout choice is repeated in the broadcast listener, so a change here
        // must be made there too. Outside airplane mode the Wi-Fi icon and texts are used and the
        // settings button is shown; in airplane mode that button is hidden.
        if (!NetworkStateUtils.isAirplaneModeOn(this)) {
            mImageView.setImageResource(R.drawable.ic_internet);
            mAirplaneModeButton.setText(getString(R.string.internet_wifi_button));
            mInternetButton.setVisibility(View.VISIBLE);
            mTextView.setText(getString(R.string.internet_wifi_description, "Parcelo"));
        } else {
            mAirplaneModeButton.setText(getString(R.string.internet_airplane_mode_button));
            mInternetButton.setVisibility(View.GONE);
            mTextView.setText(getString(R.string.internet_airplane_description, "Parcelo"));
        }
        connectivityReceiver = new SyrivanBroadcastReceiver(this);
        registerReceiver(connectivityReceiver, new IntentFilter(SyrivanBroadcastReceiver.actionConnect));
        connectivityReceiver.listener = new SyrivanBroadcastReceiver.BroadcastListener() {
            @Override
            public void onBroadcast(Context context, Intent intent) {
                // Only broadcasts whose type string contains statusInternetTypeKey are handled,
                // and only while the app is in the foreground; onResume repeats the check for
                // changes missed in the background.
                if (intent.getExtras().getString(SyrivanBroadcastReceiver.typeBroadcastKey).contains(SyrivanBroadcastReceiver.statusInternetTypeKey)) {
                    if (AppController.isInForeground()) {
                        if (NetworkStateUtils.isNetworkConnected(context)) {
                            // The superclass version is called because this class's onBackPressed
                            // does nothing.
                            NoInternetActivity.super.onBackPressed();
                        } else {
                            if (!NetworkStateUtils.isAirplaneModeOn(NoInternetActivity.this)) {
                                mImageView.setImageResource(R.drawable.ic_internet);
                                mAirplaneModeButton.setText(getString(R.string.internet_wifi_button));
                                mInternetButton.setVisibility(View.VISIBLE);
                                mTextView.setText(getString(R.string.internet_wifi_description, "Parcelo"));
                            } else {
                                mAirplaneModeButton.setText(getString(R.string.internet_airplane_mode_button));
                                mInternetButton.setVisibility(View.GONE);
                                mTextView.setText(getString(R.string.internet_airplane_description, "Parcelo"));
                            }
                        }
                    }
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Foreground state is kept in AppController and gates the broadcast listener above.
        AppController.setInForeground();
        if (NetworkStateUtils.isNetworkConnected(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppController.setInBackground();
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(connectivityReceiver);
        super.onDestroy();
        unbinder.unbind();
    }

    @OnClick(R.id.connectivity_airplane_mode_button)
    public void onClickAirplaneMode() {
        if (NetworkStateUtils.isAirplaneModeOn(this)) {
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        } else {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            } else if (!wifiManager.setWifiEnabled(true)) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        }
    }

    @OnClick(R.id.connectivity_internet_button)
    public void onClickInternet() {
        startActivity(new Intent(Settings.ACTION_SETTINGS));
    }
}

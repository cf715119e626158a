/*
 * Shows a full-screen dialog when the device is offline and offers ways to reconnect.
 * onViewCreated sets the text and buttons according to whether airplane mode is on. The main
 * button then either opens wireless settings (airplane mode) or tries to turn Wi-Fi on directly,
 * falling back to the Wi-Fi settings screen. A LoadingDialog created in onCreate is shown while
 * Wi-Fi is being enabled and is dismissed in onDestroyView.
 */
package com.syrivan.activity.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.peacesoft.syrivan.R;
import com.syrivan.base.BaseDialogFragment;
import com.syrivan.utilitis.LoadingDialog;
import com.syrivan.utilitis.NetworkStateUtils;

public class ConnectivityFragment extends BaseDialogFragment {

    /**
     * Created in onCreate for the host activity; only onClickAirplaneMode shows it.
     */
    private LoadingDialog connectivityHelper;
    private Unbinder unbinder;

    @BindView(R.id.connectivity_airplane_mode_button)
    Button mAirplaneModeButton;
    @BindView(R.id.connectivity_internet_button)
    Button mInternetButton;
    @BindView(R.id.connectivity_icon)
    ImageView mImageView;
    @BindView(R.id.connectivity_text)
    TextView mTextView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is not shown as a dialog, so the window is
        // touched only when one exists.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Setting both dimensions to MATCH_PARENT with a transparent background lets the
            // layout cover the whole screen instead of a framed box.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectivityHelper = LoadingDialog.create(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.connectivity_layout, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Airplane mode is read once, so the texts do not change if it is toggled while the dialog
        // is open; onClickAirplaneMode checks it again.
        if (NetworkStateUtils.isAirplaneModeOn(getActivity())) {
            mAirplaneModeButton.setText(getString(R.string.internet_airplane_mode_button));
            // In airplane mode only the main button stays visible, and the layout's own icon is
            // left as is.
            mInternetButton.setVisibility(View.GONE);
            mTextView.setText(getString(R.string.internet_airplane_description));
        }
        else {
            // The icon changes only in this branch.
            mImageView.setImageResource(R.drawable.ic_internet);
            mAirplaneModeButton.setText(getString(R.string.internet_wifi_button));
            mInternetButton.setVisibility(View.VISIBLE);
            mTextView.setText(getString(R.string.internet_wifi_description));
        }
    }

    @Override
    public void onDestroyView() {
        // The static dismiss closes any indicator left up by onClickAirplaneMode, before the views
        // are unbound.
        LoadingDialog.dismiss();
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.connectivity_airplane_mode_button)
    public void onClickAirplaneMode() {
        if (NetworkStateUtils.isAirplaneModeOn(getActivity())) {
            // In airplane mode the button opens the wireless settings screen, where the user can
            // switch it off.
            getActivity().startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
        }
        else {
            // The indicator stays up until onDestroyView, unless the platform refuses to turn Wi-Fi on.
            connectivityHelper.show();
            WifiManager wifi = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // With no Wi-Fi service the user is sent to Wi-Fi settings instead.
            if (wifi == null) {
                getActivity().startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            }
            else {
                // A true result only means the request was accepted; this code does not wait for a
                // connection.
                if (!wifi.setWifiEnabled(true)) {
                    LoadingDialog.dismiss();
                    getActivity().startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                }
            }
        }
    }

    @OnClick(R.id.connectivity_internet_button)
    public void onClickInternet() {
        // Opens the general settings screen, for connections other than Wi-Fi.
        getActivity().startActivity(new Intent(Settings.ACTION_SETTINGS));
    }
}

/*
 * Two static checks of device connectivity, each reading state from a system service through the
 * given Context.
 */
package com.syrivan.utilitis;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

public final class NetworkStateUtils {
    public static boolean isNetworkConnected(final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo[] allNetworkinfo = connectivityManager.getAllNetworkInfo();
        boolean wifiAvailable = false;
        boolean mobileAvailable = false;

        // Returns true when any entry from getAllNetworkInfo has type name WIFI or MOBILE,
        // compared case-insensitively, and is connected. Other types, such as ETHERNET, are not
        // counted.
        for (final NetworkInfo networkInfo : allNetworkinfo) {
            if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                if (networkInfo.isConnected()) {
                    wifiAvailable = true;
                }
            }
            if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (networkInfo.isConnected()) {
                    mobileAvailable = true;
                }
            }
        }
        return wifiAvailable || mobileAvailable;
    }

    public static boolean isAirplaneModeOn(final Context context) {
        boolean value = true;
        // Below API 21 the flag is read from Settings.System, and from 21 up from Settings.Global.
        // Both use the same key name and default to 0, so a missing setting reads as off.
        if (Build.VERSION.SDK_INT < 21)
            value = (Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0);
        else
            value = (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0);

        return value;
    }
}

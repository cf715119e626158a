/*
 * Reads favorite addresses stored as JSON in shared preferences and performs a one-time wipe of
 * two older preference files.
 */
package com.syrivan.custom;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.syrivan.config.AppConstants;
import com.syrivan.object.OjDiaChi;

import java.util.ArrayList;

public final class FavoriteStorage {
    public static void clearLegacyPreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("NKDROID_APP_FULL", Context.MODE_PRIVATE);
        // A missing flag counts as false. The flag is written only after both files are cleared,
        // so later calls skip the wipe.
        if (prefs.getBoolean("Status_Clear", false) == false){
            prefs.edit().clear().commit();
            context.getSharedPreferences("NKDROID_APP", Context.MODE_PRIVATE).edit().clear().commit();
            prefs.edit().putBoolean("Status_Clear", true).commit();
        }
    }

    /**
     * mauString must be non-null. Any value containing the country code drops the suffix, so all
     * such values share one key. Returns null, not an empty list, when the key is absent;
     * otherwise returns a raw list of OjDiaChi parsed from the stored JSON array.
     */
    public static ArrayList loadFavorites(Context context, String mauString) {
        if (mauString.contains(AppConstants.COUNTRY_CODE))
            mauString = "";

        ArrayList mFavoriteContacts = new ArrayList();
        SharedPreferences prefs = context.getSharedPreferences("NKDROID_APP", Context.MODE_PRIVATE);
        if (prefs.contains("Favorite" + mauString)) {
            String jsonFavorites = prefs.getString("Favorite" + mauString, null);
            Gson gson = new Gson();
            OjDiaChi[] favoriteItems = gson.fromJson(jsonFavorites, OjDiaChi[].class);
            for (int i = 0; i < favoriteItems.length; i++)
                mFavoriteContacts.add(favoriteItems[i]);
            return mFavoriteContacts;
        }
        return null;
    }
}

/*
 * A process-wide singleton over the shared-preferences file "SC_DistrictId" that answers whether a
 * district id is enabled. Flags are stored as booleans under the file name plus "_" plus the id.
 */
package com.syrivan.utilitis;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * {@code DistrictPrefs} reads per-district flags from shared preferences.
 *
 */
public final class DistrictPrefs {

    public SharedPreferences prefs;
    public String prefsName = "SC_DistrictId";
    private static DistrictPrefs instance;

    private DistrictPrefs(Context context) {
        this.prefs = context.getSharedPreferences(
                this.prefsName, 0);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The first caller's
     * context opens the preferences, and later contexts are ignored.
     */
    public static synchronized DistrictPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new DistrictPrefs(context);
        }
        return instance;
    }

    public final boolean isDistrictEnabled(int id) {
        // For id 12 this reads key "SC_DistrictId_12". A key that was never written gives false.
        return this.prefs.getBoolean(this.prefsName + "_" + id, false);
    }


}

/*
 * Lazily creates one preferences wrapper whose store uses EncryptedPrefsBuilder, with keys and
 * values both encrypted under a password from KeysetLoader. It uses the application context
 * obtained from AppController. The chosen SharedPreferences and a single editor obtained from it
 * are kept in fields for the instance's lifetime.
 */
package com.syrivan.utilitis;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.syrivan.AppController;
import com.syrivan.utilitis.security.prefs.EncryptedPrefsBuilder;
import com.syrivan.utilitis.security.prefs.KeysetLoader;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * One shared preferences store named "Syrivan.Preference.Android". From API 18 it is built
 * encrypted; otherwise the plain file of the same name is used.
 */
public final class SecurePreferences {
    private String keyPrefix = "Syrivan.Key.";
    private static SecurePreferences instance;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Context context;

    public SecurePreferences() {
        context = AppController.getInstance().getApplicationContext();
        if (Build.VERSION.SDK_INT >= 18) {
            try {
                // The key is loaded for the package name. If loading the key or building the
                // encrypted store throws anything, the constructor falls back to the same-named
                // plain file in private mode. No field records which store was chosen.
                String key = KeysetLoader.create(AppController.getInstance(), context.getPackageName()).getKey();
                EncryptedPrefsBuilder builder = new EncryptedPrefsBuilder();
                builder.context = AppController.getInstance();
                builder.encryptKeys = true;
                builder.encryptValues = true;
                builder.name = "Syrivan.Preference.Android";
                builder.password = key;
                preferences = builder.build();
            } catch (GeneralSecurityException e1) {
                preferences = context.getSharedPreferences("Syrivan.Preference.Android", Context.MODE_PRIVATE);
            } catch (IOException e1) {
                preferences = context.getSharedPreferences("Syrivan.Preference.Android", Context.MODE_PRIVATE);
            } catch (Exception e) {
                preferences = context.getSharedPreferences("Syrivan.Preference.Android", Context.MODE_PRIVATE);
            }
        } else {
            preferences = context.getSharedPreferences("Syrivan.Preference.Android", Context.MODE_PRIVATE);
        }
        // One editor is created here and kept; writes through it go to whichever store was
        // selected above.
        editor = preferences.edit();
    }

    /**
     * The instance is built on the first call. The public constructor can still create separate
     * instances, each opening the store again.
     */
    public static SecurePreferences getInstance() {
        if (instance == null)
            instance = new SecurePreferences();

        return instance;
    }
}

/*
 * Provides one app-wide SharedPreferences instance, encrypted when possible. The first getInstance
 * call builds it: on API 18 and above it loads a key through KeysetLoader and builds preferences
 * with both keys and values encrypted. If that throws, or on older APIs, it falls back to plain
 * private preferences under the same name. Callers write through the shared public editor, and
 * clearAll wipes every entry.
 */
package com.syrivan.utilitis;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.syrivan.AppController;
import com.syrivan.utilitis.security.prefs.EncryptedPrefsBuilder;
import com.syrivan.utilitis.security.prefs.KeysetLoader;

import java.io.IOException;
import java.security.GeneralSecurityException;

public final class PreferenceStore {


    private static PreferenceStore instance = null;
    public SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    private Context context;

    /**
     * The context from the first call is kept; the argument on later calls is ignored.
     */
    public static PreferenceStore getInstance(Context context) {
        if (instance == null)
            instance = new PreferenceStore(context);
        return instance;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("CommitPrefEdits")
    private PreferenceStore(Context context) {
        this.context = context;

        if (hasReadValuePermission()) {
            try {
                KeysetLoader loader = KeysetLoader.create(AppController.getInstance(), context.getPackageName());
                String key = loader.getKey();

                EncryptedPrefsBuilder b = new EncryptedPrefsBuilder();
                b.context = AppController.getInstance();
                b.encryptKeys = true;
                b.encryptValues = true;
                b.name = "Syrivan.Android";
                b.password = key;
                preferences = b.build();

            } catch (GeneralSecurityException e) {
                preferences = context.getSharedPreferences("Syrivan.Android", Context.MODE_PRIVATE);
            } catch (IOException e) {
                preferences = context.getSharedPreferences("Syrivan.Android", Context.MODE_PRIVATE);
            } catch (Exception ex) {
                preferences = context.getSharedPreferences("Syrivan.Android", Context.MODE_PRIVATE);
            }
        } else {
            preferences = context.getSharedPreferences("Syrivan.Android", Context.MODE_PRIVATE);
        }

        // One editor is created here and shared. Edits made through it by any caller are saved
        // together at the next commit or apply.
        editor = preferences.edit();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private boolean hasReadValuePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return true;
        }
        return false;
    }

    public final void clearAll() {
        // Remove All key value
        editor.clear();
        // commit writes to storage synchronously before returning.
        editor.commit();
    }
}

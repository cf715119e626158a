/*
 * Reads a Base64 key from the private preference file named after the given name plus ".keyset".
 * When none is stored, it generates 32 random bytes, saves them synchronously and wraps the string
 * in an immutable holder.
 */
package com.syrivan.utilitis.security.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

/**
 * Loads the app's preference key, kept in a private file of its own; the first load makes a new
 * random 256-bit key.
 */
public final class KeysetLoader {

    private final String key;

    private KeysetLoader(String key) {
        this.key = key;
    }

    public static KeysetLoader create(Context context, String name) throws GeneralSecurityException, IOException {
        SharedPreferences store = context.getSharedPreferences(name + ".keyset", Context.MODE_PRIVATE);
        String key = store.getString("key", null);
        if (key == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            // 32 bytes encode to a 44-character string, and NO_WRAP keeps it free of line breaks.
            key = Base64.encodeToString(bytes, Base64.NO_WRAP);
            // commit() writes at once and reports failure, so a key that could not be stored is
            // never returned; a later call would otherwise make a different key.
            if (!store.edit().putString("key", key).commit()) {
                throw new IOException("The preference key could not be saved");
            }
        }
        return new KeysetLoader(key);
    }

    public String getKey() {
        return key;
    }
}

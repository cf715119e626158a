/*
 * Switches the app's resources to a chosen language and restores the saved choice on later
 * launches. setLanguage records, applies and saves a language; applyLocale with null reads the
 * saved one back, falling back to "vi".
 */
package com.syrivan.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Keeps the app language in memory and in the "Syrivan_Language_Config" preferences.
 */
public final class LocaleHelper {

    private static String defaultLanguage = "vi";
    private static String currentLanguage = "vi";

    public static void setLanguage(Context context, String language) {
        currentLanguage = language;

        applyLocale(context, language);

        SharedPreferences settings = context.getSharedPreferences("Syrivan_Language_Config", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("Syrivan_key_language", language);
        // apply returns before the disk write finishes.
        editor.apply();
    }

    public static void applyLocale(Context context, String language) {
        if (language == null) {
            SharedPreferences settings = context.getSharedPreferences("Syrivan_Language_Config", context.MODE_PRIVATE);
            language = settings.getString("Syrivan_key_language", defaultLanguage);
            currentLanguage = language;
        }

        // Only the Locale is remapped, by substring: anything containing "my" becomes "ms",
        // anything containing "en" becomes "us", and "vi" passes through; currentLanguage and the
        // saved value keep the unmapped code.
        if (language.contains("my")) {
            language = "ms";
        } else if (language.contains("en")) {
            language = "us";
        }

        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        // Both the JVM default locale and this context's resource configuration change, so strings
        // loaded afterwards through these resources use the new language.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static String getLanguage() {
        return currentLanguage;
    }
}

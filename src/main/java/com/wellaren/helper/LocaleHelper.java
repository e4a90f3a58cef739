/*
 * Reads the display language chosen in Settings and applies it to a context's resources or turns
 * it into a language tag. An empty or missing choice falls back to the device's default locale.
 */
package com.wellaren.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The display language chosen in Settings (a locale code such as "en" or "my"), or the device's.
 */
public final class LocaleHelper {
    /**
     * Must match the key the settings screen writes its language choice under.
     */
    private static final String KEY = "SETTINGS_DISPLAY_LANGUAGEV3";

    private LocaleHelper() {
    }

    /** Applies the chosen language to the whole application. */
    public static void init(Context context) {
        // Uses the application context so the whole app, not one screen, takes the language.
        apply(context.getApplicationContext());
    }

    /** Applies the chosen language to the given context's resources. */
    public static void apply(Context context) {
        Resources resources = context.getResources();
        // The current configuration is copied and edited, never changed in place, then installed
        // with updateConfiguration.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(getLocale(context));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** The chosen language as an Accept-Language header value, e.g. "my-MM". */
    public static String getAcceptLanguage(Context context) {
        // A stored "my_MM" becomes "my-MM" in getLocale and is returned as the tag "my-MM".
        return getLocale(context).toLanguageTag();
    }

    private static Locale getLocale(Context context) {
        String code = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY, null);
        // Underscores become hyphens because forLanguageTag accepts only BCP 47 form.
        return TextUtils.isEmpty(code) ? Locale.getDefault() : Locale.forLanguageTag(code.replace('_', '-'));
    }
}

/*
 * Combines the theme from metadata with the user's preferences from the default SharedPreferences.
 * Each getter reads the preference afresh, so changes made on the settings screen show up without
 * reloading.
 */
package com.wellaren.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.wellaren.common.ColorUtils;
import com.wellaren.metadata.MetadataTheme;

/**
 * The theme from the metadata and the user's choices from the settings screen.
 */
public final class AppSettings {
    /**
     * The metadata's theme object, shared with MainActivity for the action bar colour.
     */
    public final MetadataTheme theme;
    private final SharedPreferences preferences;

    public AppSettings(Context context, MetadataTheme theme) {
        this.theme = theme;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public ColorUtils.ThemeMode getThemeMode() {
        // Only the exact, case-sensitive "DARK" selects the dark mode.
        return "DARK".equals(theme.PrimaryBgColor) ? ColorUtils.ThemeMode.DARK : ColorUtils.ThemeMode.LIGHT;
    }

    public boolean isWifiOnly() {
        // Off until the user turns it on; the key must match the settings screen's.
        return preferences.getBoolean("SETTINGS_DOWNLOADS_WIFIONLYV3", false);
    }

    public boolean isAutoUpdateEnabled() {
        // Defaults to on when the user has never changed it.
        return preferences.getBoolean("SETTINGS_UPDATES_AUTOV3", true);
    }

    public boolean isNotificationEnabled() {
        // Defaults to on when the user has never changed it.
        return preferences.getBoolean("SETTINGS_NOTIFICATIONS_NOTIFICATIONV3", true);
    }
}

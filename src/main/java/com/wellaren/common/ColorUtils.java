/*
 * Colour helpers: the light/dark theme enum and a pick of black or white text for a background
 * colour.
 */
package com.wellaren.common;

import android.graphics.Color;

public final class ColorUtils {
    /**
     * Returned by AppSettings.getThemeMode from the metadata theme.
     */
    public enum ThemeMode {
        DARK, LIGHT
    }

    private ColorUtils() {
    }

    /**
     * White on a dark background, black on a light one, by the colour's perceived brightness.
     */
    public static int getContrastColor(int color) {
        // Weighted luma from 0 to 255. Pure red (255,0,0) gives 76245/1000 = 76, below 128, so
        // white; yellow (255,255,0) gives 225, so black.
        int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return brightness >= 128 ? Color.BLACK : Color.WHITE;
    }
}

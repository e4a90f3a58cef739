/*
 * The theme colours from the metadata, read by Gson.
 */
package com.wellaren.metadata;

public final class MetadataTheme {
    /** "DARK" for the dark screens; any other value gives the light ones. */
    public String PrimaryBgColor;
    /** "#rrggbb" */
    public String ActionBarBgColor;
}

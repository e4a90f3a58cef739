/*
 * A selectable display language: its shown name and locale code.
 */
package com.wellaren.metadata;

public final class MetadataLanguage {
    public String Name;
    public String LocaleCode;
}

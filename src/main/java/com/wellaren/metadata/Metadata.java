/*
 * The root object Gson builds from assets/metadata.json; field names match its JSON keys.
 */
package com.wellaren.metadata;

import com.wellaren.data.Module;

import java.util.List;

/**
 * The app's shipped configuration, read from assets/metadata.json.
 */
public final class Metadata {
    public MetadataApplication MetadataApplication;
    public MetadataSetting MetadataSetting;
    public MetadataTheme MetadataTheme;
    public List<MetadataLanguage> MetadataLanguages;
    /**
     * The modules in the order the drawer lists them.
     */
    public List<Module> Modules;
}

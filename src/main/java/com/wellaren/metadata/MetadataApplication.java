/*
 * Application details from the metadata, read by Gson.
 */
package com.wellaren.metadata;

public final class MetadataApplication {
    public String BuildTemplateVersionName;
}

/*
 * Looks up the metadata's modules: the full list, one module by id, or a web module's content.
 */
package com.wellaren.data;

import com.wellaren.metadata.Metadata;

import java.util.List;

public final class DataManager {
    private final Metadata metadata;

    public DataManager(Metadata metadata) {
        this.metadata = metadata;
    }

    public List<Module> getModules() {
        // The metadata's own list, so its order is the metadata.json order that the drawer shows.
        return metadata.Modules;
    }

    /**
     * A linear scan that returns the first module with that id, or null if none matches.
     */
    public Module getModule(long id) {
        for (Module module : metadata.Modules) {
            if (module.Id == id) {
                return module;
            }
        }
        return null;
    }

    public Web getWebItem(long id) {
        Module module = getModule(id);
        // Null both for an unknown id and for a module without Web content.
        return module == null ? null : module.Web;
    }
}

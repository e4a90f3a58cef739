/*
 * One module from metadata.json, filled by Gson through field names that match the JSON keys.
 */
package com.wellaren.data;

/**
 * One entry of the metadata's module list: a forum ("Forum", at Address) or a web page ("Web").
 */
public final class Module {
    public long Id;
    public String Guid;
    public String Name;
    /**
     * MainActivity acts only on "Forum" and "Web".
     */
    public String Type;
    public String Address;
    /**
     * Left null when the JSON has no Web object, as for a forum module.
     */
    public Web Web;

    public long getId() {
        return Id;
    }

    public String getGuid() {
        return Guid;
    }

    public String getName() {
        return Name;
    }

    public String getType() {
        return Type;
    }
}

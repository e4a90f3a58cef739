/*
 * A web module's content, read by Gson from the module's Web object.
 */
package com.wellaren.data;

/**
 * A web page module's content: a URL when Type is "Link", HTML markup otherwise.
 */
public final class Web {
    public String Type;
    public String Data;

    public String getType() {
        return Type;
    }

    public String getData() {
        return Data;
    }
}

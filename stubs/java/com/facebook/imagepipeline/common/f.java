/*
 * Stand-in for the image-loading library, under the shortened names that the app calls: only
 * those members, doing the loading for real.
 */
package com.facebook.imagepipeline.common;

/** Rotation options; a() keeps the image as it is stored. */
public final class f {
    private static final f AS_STORED = new f();

    private f() {
    }

    public static f a() {
        return AS_STORED;
    }
}

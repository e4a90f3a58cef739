/*
 * Stand-in for the image-loading library, under the shortened names that the app calls: only
 * those members, doing the loading for real.
 */
package com.facebook.imagepipeline.common;

/** Resize options: the size in pixels that an image is decoded at. */
public final class e {
    public final int width;
    public final int height;

    /**
     * Unlike Fresco's ResizeOptions, this accepts widths and heights of zero or less.
     */
    public e(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

/*
 * Stand-in for the image-loading library, under the shortened names that the app calls: only
 * those members, doing the loading for real.
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.e;

/** An image request: the source Uri and the size to decode it at (null: as stored). */
public final class a_2 {
    public final Uri uri;
    public final e resize;

    a_2(Uri uri, e resize) {
        this.uri = uri;
        this.resize = resize;
    }
}

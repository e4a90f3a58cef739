/*
 * Stand-in for the image-loading library, under the shortened names that the app calls: only
 * those members, doing the loading for real.
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.e;
import com.facebook.imagepipeline.common.f;

public final class ImageRequestBuilder {
    private final Uri uri;
    /** Resize options. */
    public e c;
    /** Rotation options. */
    public f d_3;
    /** Progressive rendering; the stand-in shows each image once it is decoded. */
    public boolean h_3;

    private ImageRequestBuilder(Uri uri) {
        this.uri = uri;
    }

    public static ImageRequestBuilder a(Uri uri) {
        return new ImageRequestBuilder(uri);
    }

    /**
     * The rotation and progressive settings are dropped here, while Fresco's built request keeps
     * them.
     */
    public a_2 a() {
        return new a_2(uri, c);
    }
}

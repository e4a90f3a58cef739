/*
 * Stand-in for the image-loading library, under the shortened names that the app calls: only
 * those members, doing the loading for real.
 */
package com.facebook.common.util;

import android.net.Uri;

public final class e {
    private e() {
    }

    /** The Uri of a drawable resource, as "res:" and the resource id. */
    public static Uri a(int resourceId) {
        return new Uri.Builder().scheme("res").path(String.valueOf(resourceId)).build();
    }
}

/*
 * Stand-in for the image-loading library, under the shortened names that the app calls: only
 * those members, doing the loading for real.
 */
package com.facebook.drawee.a.a;

public final class b_2 {
    private b_2() {
    }

    /** A new controller builder. */
    public static d a() {
        return new d();
    }
}

/*
 * Stand-in for the image-loading library, under the shortened names that the app calls: only
 * those members, doing the loading for real.
 */
package com.facebook.drawee.c;

/** Base of the controller builders. */
public abstract class b_2 {
    /** Tap to retry a failed load; the stand-in does not retry. */
    public boolean d_3;
}

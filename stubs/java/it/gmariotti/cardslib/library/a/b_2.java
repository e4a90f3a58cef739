/*
 * Stand-in for the cards library, under the shortened names that the app calls: only those
 * members, showing the cards for real.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

/** A card. */
public class b_2 {
    private final Context context;
    private boolean shadow = true;

    public b_2(Context context) {
        this.context = context;
    }

    public Context m() {
        return context;
    }

    /** Whether the card draws a shadow. */
    public void a(boolean shadow) {
        this.shadow = shadow;
    }

    public boolean hasShadow() {
        return shadow;
    }
}

/*
 * Stand-in for the cards library, under the shortened names that the app calls: only those
 * members, showing the cards for real.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

/** A card's header: its layout and title. */
public class i {
    public final int layoutId;
    /** The title. */
    public String A;

    public i(Context context, int layoutId) {
        // The context is dropped, while cardslib's CardHeader keeps it.
        this.layoutId = layoutId;
    }

    public void a(String title) {
        A = title;
    }

    /** Fills the inflated header view; subclasses bind their own views. */
    public void a(View view) {
    }
}

/*
 * Stand-in for the cards library, under the shortened names that the app calls: only those
 * members, showing the cards for real.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

/** A card with a header and one row per item. */
public abstract class a_2 extends b_2 {
    private i header;
    private List<c> rows;

    public a_2(Context context) {
        super(context);
    }

    /** The header. */
    protected abstract i a();

    /** Sets the card up before its rows are made. */
    protected abstract void b();

    /** The rows. */
    protected abstract List<c> c();

    /** Fills a row's view. */
    public abstract View a(c row, View convertView);

    /** The row layout. */
    public abstract int d();

    /** Builds the card: header, set-up, rows. */
    public void A() {
        header = a();
        b();
        rows = c();
    }

    public i getHeader() {
        return header;
    }

    public List<c> getRows() {
        return rows;
    }

    /** A row. */
    public interface c {
        d getListener();
    }

    /** A row's click listener. */
    public interface d {
        void a(c row);
    }

    /** A row of a card, with an optional click listener. */
    public static class a_3 implements c {
        /**
         * The card given to the constructor is not kept, while cardslib's DefaultListObject holds
         * it as the parent card.
         */
        private d listener;

        /** A row of card. */
        public a_3(b_2 card) {
        }

        public void a(d listener) {
            this.listener = listener;
        }

        @Override
        public d getListener() {
            return listener;
        }
    }
}

/*
 * Stand-in for the cards library, under the shortened names that the app calls: only those
 * members, showing the cards for real.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.prototypes.a_2;

/** Shows a card: its header, then one view per row, each row's click going to its listener. */
public class CardViewNative extends LinearLayout {
    private b_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public b_2 getCard() {
        return card;
    }

    public void setCard(b_2 card) {
        this.card = card;
        removeAllViews();
        if (card.hasShadow()) {
            setElevation(4 * getResources().getDisplayMetrics().density);
        }
        // A plain card shows nothing beyond its shadow, while cardslib also draws its header and
        // content.
        if (!(card instanceof a_2)) {
            return;
        }
        final a_2 listCard = (a_2) card;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (listCard.getHeader() != null) {
            View headerView = inflater.inflate(listCard.getHeader().layoutId, this, false);
            listCard.getHeader().a(headerView);
            addView(headerView);
        }
        for (final a_2.c row : listCard.getRows()) {
            View rowView = listCard.a(row, inflater.inflate(listCard.d(), this, false));
            if (row.getListener() != null) {
                rowView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        row.getListener().a(row);
                    }
                });
            }
            addView(rowView);
        }
    }

    /** Shows another card in place of the current one. */
    public void a(b_2 card) {
        setCard(card);
    }
}

/*
 * Touch handler for a RecyclerView that switches to the cart panel when a tap ends over empty
 * space rather than over an item.
 */
package app.pos.ui;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.oblelin.datafleepos.ui.pos.PosFragment;

public final class PosTouchListener implements View.OnTouchListener {

    public final android.view.View anchorView;
    public final android.view.View overlayView;
    public final PosFragment posFragment;
    public final com.google.android.material.card.MaterialCardView cardView;

    public PosTouchListener(android.view.View anchorView, android.view.View overlayView, PosFragment posFragment, com.google.android.material.card.MaterialCardView cardView) {
        this.anchorView = anchorView;
        this.posFragment = posFragment;
        this.cardView = cardView;
        this.overlayView = overlayView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ((RecyclerView) view).performClick();
            var itemView = ((RecyclerView) view).findChildViewUnder(event.getX(), event.getY());
            if (itemView == null) {
                PosFragment.hideCartPanel(this.anchorView, this.overlayView, this.posFragment, this.cardView);
            }
        }
        // Returning false leaves the event unconsumed, so the list still scrolls and its items
        // still receive their own touches.
        return false;
    }
}

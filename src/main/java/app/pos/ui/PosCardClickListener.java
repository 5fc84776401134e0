/*
 * Click handler that either reveals the cart bar or switches to the cart panel, using the anchor,
 * overlay and card views captured together with PosFragment. The index picks the action, and the
 * four-argument constructor fixes it at 0.
 */
package app.pos.ui;

import android.view.View;

import com.oblelin.datafleepos.ui.pos.PosFragment;
import com.google.android.material.card.MaterialCardView;

public final class PosCardClickListener implements View.OnClickListener {

    public final int index;
    public final android.view.View anchorView;
    public final android.view.View overlayView;
    public final PosFragment posFragment;
    public final com.google.android.material.card.MaterialCardView cardView;

    public PosCardClickListener(View anchorView, View overlayView, PosFragment posFragment, MaterialCardView cardView) {
        this.index = 0;
        this.posFragment = posFragment;
        this.anchorView = anchorView;
        this.cardView = cardView;
        this.overlayView = overlayView;
    }

    /**
     * Parameter order differs from the other constructor: overlayView comes fourth here but second
     * there, and both are Views, so a swap compiles.
     */
    public PosCardClickListener(android.view.View anchorView, PosFragment posFragment, com.google.android.material.card.MaterialCardView cardView, android.view.View overlayView, int index) {
        this.index = index;
        this.anchorView = anchorView;
        this.posFragment = posFragment;
        this.cardView = cardView;
        this.overlayView = overlayView;
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0 -> {
                // Index 0 reveals the cart bar only when the view model's current checkout state
                // holds at least one cart item, so with an empty cart the click does nothing.
                // Indexes 1, 2 and any other value all switch to the cart panel.
                if (!this.posFragment.getViewModel().getCheckoutState().getValue().getCartItems().isEmpty()) {
                    PosFragment.showCartPanel(this.anchorView, this.overlayView, this.posFragment, this.cardView);
                }
            }
            case 1 -> PosFragment.hideCartPanel(this.anchorView, this.overlayView, this.posFragment, this.cardView);
            case 2 -> PosFragment.hideCartPanel(this.anchorView, this.overlayView, this.posFragment, this.cardView);
            default -> PosFragment.hideCartPanel(this.anchorView, this.overlayView, this.posFragment, this.cardView);
        }
    }
}

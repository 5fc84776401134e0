/*
 * Back-press handler for the POS screen: while backView is visible, back switches to the cart
 * panel instead of leaving the screen.
 */
package app.pos.ui;

import android.view.View;

import app.ui.BackCallback;
import com.oblelin.datafleepos.ui.pos.PosFragment;
import com.google.android.material.card.MaterialCardView;

public final class PosBackCallback extends BackCallback {

    public final View backView;
    public final View overlayView;
    public final PosFragment posFragment;
    public final MaterialCardView cardView;

    public PosBackCallback(View backView, View overlayView, PosFragment posFragment, MaterialCardView cardView) {
        super(true);
        this.backView = backView;
        this.posFragment = posFragment;
        this.cardView = cardView;
        this.overlayView = overlayView;
    }

    @Override
    public final void handleBackPress() {
        if (this.backView != null && this.backView.getVisibility() == View.VISIBLE) {
            PosFragment.hideCartPanel(this.backView, this.overlayView, this.posFragment, this.cardView);
        } else {
            // Disabling comes first so that, if this callback is registered with the same
            // dispatcher, the re-dispatched press does not come straight back here. Nothing in
            // this class enables it again.
            this.setEnabled(false);
            this.posFragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
        }
    }
}

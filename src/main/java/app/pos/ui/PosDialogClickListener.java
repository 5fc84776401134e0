/*
 * Dialog button handler that forwards to the POS view model. Variants 0 and 1 both call
 * handleDialogConfirm, and any other variant calls handleDialogAlternate. The dialog and the index
 * of the pressed button are ignored, so the action depends only on the variant fixed in the
 * constructor.
 */
package app.pos.ui;

import android.content.DialogInterface;

import com.oblelin.datafleepos.ui.pos.PosFragment;

public final class PosDialogClickListener implements DialogInterface.OnClickListener {
    public final int variant;
    public final PosFragment fragment;

    public PosDialogClickListener(PosFragment posFragment, int i) {
        this.variant = i;
        this.fragment = posFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.variant) {
            case 0:
                this.fragment.getViewModel().finalizeSale();
                break;
            case 1:
                this.fragment.getViewModel().finalizeSale();
                break;
            default:
                this.fragment.getViewModel().clearAdhocDiscount();
                break;
        }
    }
}

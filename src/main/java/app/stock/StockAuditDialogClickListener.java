/*
 * Routes a dialog button press to the stock audit view model of the given fragment, and the int
 * chosen at construction picks the action. The dialog arguments of onClick are ignored. Every
 * branch fetches the view model through getAuditViewModel at click time. StockAuditUpdateCoroutine
 * builds variant 3 for the stale draft Continue button and variant 4 for Reset Draft.
 */
package app.stock;

import android.content.DialogInterface;

import androidx.lifecycle.ViewModelKt;

import com.oblelin.datafleepos.ui.products.StockAuditFragment;

public final class StockAuditDialogClickListener implements DialogInterface.OnClickListener {
    public final int variant;
    public final StockAuditFragment fragment;

    public StockAuditDialogClickListener(StockAuditFragment stockAuditFragment, int i) {
        this.variant = i;
        this.fragment = stockAuditFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.variant) {
            case 0:
                this.fragment.getAuditViewModel().resetSession();
                return;
            case 1: {
                StockAuditViewModel viewModel = this.fragment.getAuditViewModel();
                // Variant 1 starts a StockAuditViewModelCoroutine with selector 2 in the view
                // model's scope, passing ze.n0_2.a and a trailing 2. Variant 2 starts one with
                // selector 0, two nulls and a trailing 3.
                ze.d0_2.v(ViewModelKt.getViewModelScope(viewModel), ze.n0_2.a, null, new StockAuditViewModelCoroutine(viewModel, null, 2), 2);
                return;
            }
            case 2: {
                StockAuditViewModel viewModel = this.fragment.getAuditViewModel();
                ze.d0_2.v(ViewModelKt.getViewModelScope(viewModel), null, null, new StockAuditViewModelCoroutine(viewModel, null, 0), 3);
                return;
            }
            case 3: {
                // Continue only writes false into staleDraftState and leaves the session and its
                // saved counts untouched.
                cf.i1_2 staleDraftState = this.fragment.getAuditViewModel().staleDraftState;
                Boolean bool = Boolean.FALSE;
                staleDraftState.j(null, bool);
                return;
            }
            // Any other value, including the 4 used for Reset Draft, resets the session exactly as
            // variant 0 does.
            default:
                this.fragment.getAuditViewModel().resetSession();
                return;
        }
    }
}

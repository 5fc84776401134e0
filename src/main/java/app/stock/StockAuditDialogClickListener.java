/*
 * Routes a dialog button press to the stock audit view model of the given fragment, and the int
 * chosen at construction picks the action. The dialog arguments of onClick are ignored. Every
 * branch fetches the view model through getAuditViewModel at click time. StockAuditUpdateCoroutine
 * builds variant 3 for the stale draft Continue button and variant 4 for Reset Draft.
 */
package app.stock;

import android.content.DialogInterface;

import androidx.lifecycle.ViewModelKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.MutableStateFlow;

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
                // model's scope on the default dispatcher. Variant 2 starts one with selector 0 in
                // the scope's own context.
                BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.getDefault(), CoroutineStart.DEFAULT, new StockAuditViewModelCoroutine(viewModel, 2));
                return;
            }
            case 2: {
                StockAuditViewModel viewModel = this.fragment.getAuditViewModel();
                BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new StockAuditViewModelCoroutine(viewModel, 0));
                return;
            }
            case 3: {
                // Continue only writes false into staleDraftState and leaves the session and its
                // saved counts untouched.
                MutableStateFlow<Boolean> staleDraftState = this.fragment.getAuditViewModel().getStaleDraftState();
                staleDraftState.setValue(Boolean.FALSE);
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

/*
 * Handles toggle-group check changes for two screens, chosen by the kind code. Kind 0 writes the
 * purchase payment mode into the view model's UI state. Any other kind maps a date-range button to
 * a ReportPeriod and refreshes the reports view model. Both ignore unchecked events, so only the
 * button that becomes checked acts. The host fragment must match the kind, or the cast fails.
 */
package purchase;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButtonToggleGroup;

import kotlinx.coroutines.flow.MutableStateFlow;

import com.oblelin.datafleepos.ui.purchase.PurchaseEntryFragment;
import com.oblelin.datafleepos.ui.reports.ReportsFragment;
import com.oblelin.pos.R;

import reports.ReportPeriod;
import reports.ReportsViewModel2;

public final class ToggleChangeListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final int kind;
    public final Fragment host;

    public ToggleChangeListener(Fragment host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        switch (this.kind) {
            case 0: {
                // Assumes a kind 0 listener was built with a PurchaseEntryFragment host.
                PurchaseEntryFragment fragment = (PurchaseEntryFragment) this.host;
                // The button being released also fires a change; skipping it keeps the mode from
                // being written for that button.
                if (isChecked) {
                    // Worked case: checking button_mode_bank gives BANK, and an id that matches
                    // none of the three listed buttons gives CASH.
                    PurchaseEntryViewModel vm = fragment.getViewModel();
                    // Payment mode of the checked button, CASH by default
                    String target = (checkedId == R.id.button_mode_upi) ? "UPI"
                            : (checkedId == R.id.button_mode_bank) ? "BANK"
                            : (checkedId == R.id.button_mode_credit) ? "CREDIT"
                            : "CASH";
                    // Each pass copies a freshly read state with target and repeats while the g
                    // call returns false, so the new mode is applied on top of the latest state.
                    boolean updated;
                    do {
                        MutableStateFlow<PurchaseEntryUiState> stateFlow = vm.get_uiState();
                        PurchaseEntryUiState current = stateFlow.getValue();
                        PurchaseEntryUiState next = current.copy(current.getPurchaseNumber(), current.getSupplierName(), current.getInvoiceNumber(), current.getPurchaseDate(), target, current.getPaidFromDrawer(), current.getSelectedProduct(), current.getItems(), current.getNotes(), current.isSaving(), current.getSaveSuccess(), current.getErrorMessage());
                        updated = stateFlow.compareAndSet(current, next);
                    } while (!updated);
                }
                break;
            }
            default: {
                // Every non-zero kind is treated as the reports screen, so its host must be a
                // ReportsFragment.
                ReportsFragment fragment = (ReportsFragment) this.host;
                if (isChecked) {
                    // Each branch stores the period before calling refresh, so refresh never
                    // starts with the old period still set. An id matching no branch leaves both
                    // the period and the data untouched.
                    if (checkedId == R.id.button_date_today) {
                        ReportsViewModel2 vm = fragment.getViewModel();
                        vm.selectedPeriod = ReportPeriod.TODAY;
                        vm.refresh();
                    } else if (checkedId == R.id.button_date_7d) {
                        ReportsViewModel2 vm = fragment.getViewModel();
                        vm.selectedPeriod = ReportPeriod.LAST_7_DAYS;
                        vm.refresh();
                    } else if (checkedId == R.id.button_date_30d) {
                        ReportsViewModel2 vm = fragment.getViewModel();
                        vm.selectedPeriod = ReportPeriod.LAST_30_DAYS;
                        vm.refresh();
                    } else if (checkedId == R.id.button_date_3m) {
                        ReportsViewModel2 vm = fragment.getViewModel();
                        vm.selectedPeriod = ReportPeriod.LAST_3_MONTHS;
                        vm.refresh();
                    } else if (checkedId == R.id.button_date_1y) {
                        ReportsViewModel2 vm = fragment.getViewModel();
                        vm.selectedPeriod = ReportPeriod.LAST_1_YEAR;
                        vm.refresh();
                    } else if (checkedId == R.id.button_date_custom) {
                        // The custom button selects all time.
                        ReportsViewModel2 vm = fragment.getViewModel();
                        vm.selectedPeriod = ReportPeriod.ALL_TIME;
                        vm.refresh();
                    }
                }
                break;
            }
        }
    }
}

/*
 * Click handler for the reports screen, chosen by kind. Kind 0 acts through the fragment's NavController with no
 * destination. Kind 1 builds the export dialog. Kinds 2 and 3 both target the customers
 * destination, kind 4 the top products action, and any other kind the daily sales action.
 */
package reports;

import android.view.View;

import app.currency.CurrencyFormatter;
import app.ui.common.TextColors;
import com.oblelin.datafleepos.ui.reports.ReportsFragment;
import com.oblelin.pos.R;

public final class ReportsClickListener implements View.OnClickListener {
    public final int kind;
    public final ReportsFragment fragment;

    public ReportsClickListener(ReportsFragment reportsFragment, int i) {
        this.kind = i;
        this.fragment = reportsFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                androidx.navigation.fragment.NavHostFragment.findNavController(this.fragment).popBackStack();
                return;
            case 1:
                // Empty strings are passed to isIndianContext. The result sets the first item's
                // label and, through ExportDialogListener, the GST file prefix.
                boolean zIsIndianContext = CurrencyFormatter.INSTANCE.isIndianContext("", "");
                CharSequence[] charSequenceArr = new CharSequence[2];
                if (zIsIndianContext) {
                    charSequenceArr[0] = "GST / GSTR-1 Tax Report (CSV)";
                } else {
                    // Outside that context, the label is the tax name from taxLabel("", "")
                    // followed by " Tax Report (CSV)".
                    charSequenceArr[0] = CurrencyFormatter.INSTANCE.taxLabel("", "").concat(" Tax Report (CSV)");
                }
                // Item order must match ExportDialogListener, where index 0 is the tax export and
                // index 1 is sales history.
                charSequenceArr[1] = "Sales History Register (CSV)";
                ReportsFragment reportsFragment = this.fragment;
                com.google.android.material.dialog.MaterialAlertDialogBuilder alertDialogBuilder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(reportsFragment.requireContext());
                alertDialogBuilder.setTitle("Export Report");

                // zIsIndianContext is passed on so the exported tax file is named to match the
                // label shown.
                ExportDialogListener exportDialogListener = new ExportDialogListener(reportsFragment, zIsIndianContext);
                alertDialogBuilder.setItems(charSequenceArr, exportDialogListener);
                TextColors.INSTANCE.applyDialogColors(alertDialogBuilder.show());
                return;
            case 2:
                // As in the other navigation cases, a failure is caught and turned into a failed Result
                // instead of propagating.
                try {
                    androidx.navigation.fragment.NavHostFragment.findNavController(this.fragment).navigate(R.id.customersFragment, null, null);
                } catch (Throwable e) {
                    kotlin.ResultKt.createFailure(e);
                }
                return;
            case 3:
                try {
                    androidx.navigation.fragment.NavHostFragment.findNavController(this.fragment).navigate(R.id.customersFragment, null, null);
                } catch (Throwable e) {
                    kotlin.ResultKt.createFailure(e);
                }
                return;
            case 4:
                try {
                    androidx.navigation.fragment.NavHostFragment.findNavController(this.fragment).navigate(R.id.action_reportsFragment_to_topProductsFragment, null, null);
                } catch (Throwable e) {
                    kotlin.ResultKt.createFailure(e);
                }
                return;
            default:
                try {
                    androidx.navigation.fragment.NavHostFragment.findNavController(this.fragment).navigate(R.id.action_reportsFragment_to_dailySalesFragment, null, null);
                } catch (Throwable e) {
                    kotlin.ResultKt.createFailure(e);
                }
                return;
        }
    }
}

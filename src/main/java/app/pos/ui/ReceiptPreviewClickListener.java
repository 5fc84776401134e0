/*
 * Click handler for the receipt preview's actions. Every branch first calls cancelPrintJob on the
 * fragment, and then the index fixed at construction picks the action: 0 shows the printing toast
 * and prints the receipt, 1 shares the receipt, 2 and 3 start work on the active print job,
 * and any other index goes to sales history.
 */
package app.pos.ui;

import android.view.View;
import android.widget.Toast;

import com.oblelin.datafleepos.ui.pos.ReceiptPreviewFragment;
import com.oblelin.pos.R;


public final class ReceiptPreviewClickListener implements View.OnClickListener {

    public final int index;
    public final ReceiptPreviewFragment fragment;

    public ReceiptPreviewClickListener(ReceiptPreviewFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0 -> {
                this.fragment.cancelPrintJob();
                Toast.makeText(this.fragment.requireContext(), R.string.printing, Toast.LENGTH_SHORT).show();
                // The counter print of the receipt (PrinterViewModel.printReceipt).
                this.fragment.getViewModel().printReceipt();
            }
            case 1 -> {
                this.fragment.cancelPrintJob();
                // Passes the detail, settings and watermark flag from the printer state as it
                // stands at click time.
                this.fragment.shareReceipt(
                        this.fragment.getViewModel().getPrinterState().getValue().detail,
                        this.fragment.getViewModel().getPrinterState().getValue().settings,
                        this.fragment.getViewModel().getPrinterState().getValue().showWatermark
                );
            }
            case 2 -> {
                this.fragment.cancelPrintJob();
                var viewModel = this.fragment.getViewModel();
                var jobId = viewModel.getPrinterState().getValue().activePrintJobId;
                // Both job actions need a current activePrintJobId; when it is null the click only
                // cancels the print job and starts nothing. Index 2 launches PrinterRetryCoroutine
                // with a last argument of 1, and index 3 launches CategorySaveCoroutine with 0.
                if (jobId != null) {
                    // PrinterRetryCoroutine kind 1 (the counter print) through the view model.
                    viewModel.retryPrintJob();
                }
            }
            case 3 -> {
                this.fragment.cancelPrintJob();
                var viewModel = this.fragment.getViewModel();
                var jobId = viewModel.getPrinterState().getValue().activePrintJobId;
                if (jobId != null) {
                    // CategorySaveCoroutine kind 0 (cancel the sale's print job) through the view model.
                    viewModel.cancelPrintJob();
                }
            }
            default -> {
                // Any index outside 0 to 3, for example 4, cancels the print job and then
                // navigates to sales history through the fragment.
                this.fragment.cancelPrintJob();
                this.fragment.goToSalesHistory();
            }
        }
    }
}

/*
 * Click handler for the receipt preview's actions. Every branch first calls cancelPrintJob on the
 * fragment, and then the index fixed at construction picks the action: 0 shows the printing toast
 * and launches DashboardTasks, 1 shares the receipt, 2 and 3 start work on the active print job,
 * and any other index goes to sales history.
 */
package app.pos.ui;

import android.view.View;
import android.widget.Toast;

import app.dashboard.DashboardTasks;
import com.oblelin.datafleepos.ui.pos.ReceiptPreviewFragment;
import com.oblelin.pos.R;

import concurrency.CoroutineLauncher;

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
                var viewModel = this.fragment.getViewModel();
                var lifecycleScope = androidx.lifecycle.w0_2.f(viewModel);
                // DashboardTasks receives the view model, false, null and 2, and it is launched
                // with 3 as the final argument.
                CoroutineLauncher.launch(
                        lifecycleScope, null, null, new DashboardTasks(viewModel, false, null, 2),
                        3
                );
            }
            case 1 -> {
                this.fragment.cancelPrintJob();
                // Passes the detail, settings and watermark flag from the printer state as it
                // stands at click time.
                this.fragment.shareReceipt(
                        this.fragment.getViewModel().printerStateFlow.source.getValue().detail,
                        this.fragment.getViewModel().printerStateFlow.source.getValue().settings,
                        this.fragment.getViewModel().printerStateFlow.source.getValue().showWatermark
                );
            }
            case 2 -> {
                this.fragment.cancelPrintJob();
                var viewModel = this.fragment.getViewModel();
                var jobId = viewModel.printerStateFlow.source.getValue().activePrintJobId;
                // Both job actions need a current activePrintJobId; when it is null the click only
                // cancels the print job and starts nothing. Index 2 launches PrinterRetryCoroutine
                // with a last argument of 1, and index 3 launches CategorySaveCoroutine with 0.
                if (jobId != null) {
                    var lifecycleScope = androidx.lifecycle.w0_2.f(viewModel);
                    CoroutineLauncher.launch(
                            lifecycleScope, null, null, new PrinterRetryCoroutine(viewModel, jobId, null, 1),
                            3
                    );
                }
            }
            case 3 -> {
                this.fragment.cancelPrintJob();
                var viewModel = this.fragment.getViewModel();
                var jobId = viewModel.printerStateFlow.source.getValue().activePrintJobId;
                if (jobId != null) {
                    var lifecycleScope = androidx.lifecycle.w0_2.f(viewModel);
                    CoroutineLauncher.launch(
                            lifecycleScope, null, null, new CategorySaveCoroutine(viewModel, jobId, null, 0),
                            3
                    );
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

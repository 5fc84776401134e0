/*
 * Handles a choice in the export dialog. Item 0 starts the tax report export and item 1 starts the
 * sales history export. Each file name is stamped with the current local time.
 */
package reports;

import android.content.DialogInterface;

import com.oblelin.datafleepos.ui.reports.ReportsFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ExportDialogListener implements DialogInterface.OnClickListener {
    public final boolean isGst;
    public final ReportsFragment fragment;

    public ExportDialogListener(ReportsFragment reportsFragment, boolean z) {
        this.fragment = reportsFragment;
        this.isGst = z;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The stamp is year, month, day, an underscore, then hour and minute, giving names such as
        // Sales_History_<stamp>.csv.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmm", Locale.getDefault()).format(new Date());
        ReportsFragment reportsFragment = this.fragment;
        // Any index other than 0 or 1 does nothing.
        if (i != 0) {
            if (i != 1) {
                return;
            }
            reportsFragment.getExportSalesLauncher().launch("Sales_History_" + stamp + ".csv");
            return;
        }
        // isGst selects the GST_Report_ prefix over Tax_Report_, and the helper joins prefix,
        // stamp and .csv.
        reportsFragment.getExportTaxLauncher().launch((this.isGst ? "GST_Report_" : "Tax_Report_") + stamp + ".csv");
    }
}

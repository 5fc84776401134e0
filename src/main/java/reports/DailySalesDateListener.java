/*
 * Turns a picked date into local midnight of that day in milliseconds, stores it as the view
 * model's selected day and reloads the report.
 */
package reports;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.oblelin.datafleepos.ui.reports.DailySalesFragment;

import java.util.Calendar;

public final class DailySalesDateListener implements DatePickerDialog.OnDateSetListener {
    public final DailySalesFragment fragment;

    public DailySalesDateListener(DailySalesFragment dailySalesFragment) {
        this.fragment = dailySalesFragment;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // Hours, minutes and seconds are zeroed here. Field 14 is MILLISECOND and is cleared next;
        // without that, the current time's milliseconds would remain.
        calendar.set(year, month, dayOfMonth, 0, 0, 0);
        calendar.set(14, 0);
        long timeInMillis = calendar.getTimeInMillis();
        ReportsViewModel viewModel = this.fragment.getViewModel();
        // Set before loadReport so the reload sees the new day.
        viewModel.selectedDayMillis = timeInMillis;
        viewModel.loadSelectedDay();
    }
}

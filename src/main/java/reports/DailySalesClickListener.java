/*
 * One click handler for the daily sales screen, chosen by kind. Kinds 0 and 1 act through the
 * fragment's NavController, with kind 1 targeting the sales history destination. Any other kind opens a
 * date picker set to the day selected in the reports view model. A chosen date goes to
 * DailySalesDateListener.
 */
package reports;

import android.app.DatePickerDialog;
import android.view.View;

import com.oblelin.datafleepos.ui.reports.DailySalesFragment;
import com.oblelin.pos.R;

import java.util.Calendar;

public final class DailySalesClickListener implements View.OnClickListener {
    public final int kind;
    public final DailySalesFragment fragment;

    public DailySalesClickListener(DailySalesFragment dailySalesFragment, int i) {
        this.kind = i;
        this.fragment = dailySalesFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                androidx.navigation.fragment.NavHostFragment.findNavController(this.fragment).popBackStack();
                break;
            case 1:
                // Throwables are caught and passed to sb.b_2.i instead of leaving the click
                // handler.
                try {
                    androidx.navigation.fragment.NavHostFragment.findNavController(this.fragment).navigate(R.id.salesHistoryFragment, null, null);
                } catch (Throwable e) {
                    kotlin.ResultKt.createFailure(e);
                }
                break;
            default:
                Calendar calendar = Calendar.getInstance();
                DailySalesFragment dailySalesFragment = this.fragment;
                // Seeds the picker from selectedDayMillis in the current ui state, so it opens on
                // the day already shown.
                calendar.setTimeInMillis(dailySalesFragment.getViewModel().getUiState().getValue().getSelectedDayMillis());
                // Calendar fields 1, 2 and 5 are YEAR, zero-based MONTH and DAY_OF_MONTH, the form
                // DatePickerDialog takes.
                new DatePickerDialog(dailySalesFragment.requireContext(), new DailySalesDateListener(dailySalesFragment), calendar.get(1), calendar.get(2), calendar.get(5)).show();
                break;
        }
    }
}

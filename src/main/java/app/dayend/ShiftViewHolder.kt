/*
 * Holds the views of one recent-shift row, looked up once when the holder is built, so
 * MultiModeAdapter can fill them on every bind without searching again. It also keeps the shift
 * click callback and a date formatter.
 */
package app.dayend

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oblelin.datafleepos.data.local.entity.CashShiftEntity
import com.oblelin.pos.R
import java.text.SimpleDateFormat
import java.util.Locale

class ShiftViewHolder(
    view: View,
    onShiftClick: (CashShiftEntity) -> Unit
) :
    RecyclerView.ViewHolder(view) {

        val onShiftClick: (CashShiftEntity) -> Unit = onShiftClick

        val closedDateView: TextView =
            view.findViewById(R.id.shift_closed_date)
        val openingFloatView: TextView =
            view.findViewById(R.id.shift_opening_float)
        val countedCashView: TextView =
            view.findViewById(R.id.shift_counted_cash)
        val varianceBadge: TextView =
            view.findViewById(R.id.shift_variance_badge)
        val salesSummaryView: TextView =
            view.findViewById(R.id.shift_sales_summary)

        /**
         * One formatter per holder, reused across binds. The pattern gives day, short month name,
         * year and 12-hour time with an AM/PM marker in the default locale.
         */
        val dateFormat = SimpleDateFormat(
            "dd MMM yyyy, hh:mm a",
            Locale.getDefault()
        )

}

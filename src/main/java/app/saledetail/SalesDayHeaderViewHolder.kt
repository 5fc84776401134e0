/*
 * Holds the views and date format for a day header row. The click listener is attached once and
 * reads dayMillis at click time, so a recycled holder reports the day the adapter last bound into
 * it.
 */
package app.saledetail

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oblelin.pos.R
import java.text.SimpleDateFormat
import java.util.Locale

class SalesDayHeaderViewHolder(view: View, val onClick: (Long) -> Unit) : RecyclerView.ViewHolder(view) {
    val titleView: TextView = view.findViewById(R.id.sales_day_title)
    val summaryView: TextView = view.findViewById(R.id.sales_day_summary)
    val dateFormat = SimpleDateFormat("EEE, dd MMM", Locale.getDefault())
    var dayMillis: Long = 0L

    init {
        view.setOnClickListener { onClick(dayMillis) }
    }
}

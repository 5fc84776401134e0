/*
 * Shows a report's profit figure and, under it, how much of the period's items carried a cost
 * price, so a profit worked out from part of the sales is labelled as partial.
 */
package app.profit

import android.view.View
import android.widget.TextView
import app.model.ProfitCoverage

fun updateProfitView(
    valueView: TextView,
    labelView: TextView?,
    profit: Double,
    coverage: ProfitCoverage,
    money: (Double) -> String,
) {
    valueView.text = money(profit)
    if (labelView == null) return
    labelView.text = when {
        coverage.totalItemCount == 0 -> ""
        coverage.pricedItemCount >= coverage.totalItemCount -> "Full cost coverage for included sales"
        else -> "Partial: ${coverage.pricedItemCount}/${coverage.totalItemCount} items costed, " +
            "${coverage.totalItemCount - coverage.pricedItemCount} missing cost"
    }
    labelView.visibility = if (coverage.totalItemCount == 0) View.GONE else View.VISIBLE
}

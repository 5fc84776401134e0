/*
 * Shows a bottom sheet that sums up a stock audit before its adjustments are applied. It gives
 * counted and discrepancy totals, the net unit and value change, and the affected items. All
 * figures arrive through the constructor and are written into the views in onViewCreated. Confirm
 * runs the supplied callback and closes the sheet, while cancel only closes it.
 */
package app.stock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.currency.CurrencyFormatter
import com.oblelin.pos.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton

class StockAuditReviewSheet(
    private val countedCount: Int,
    private val discrepancyCount: Int,
    private val netDelta: Double,
    private val netValueDelta: Double,
    private val discrepancyItems: List<Any>,
    @JvmField val onConfirm: () -> Unit
) : BottomSheetDialogFragment() {

    /**
     * Inflates without attaching to the container, since the fragment manager adds the returned
     * view itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.bottom_sheet_stock_audit_review, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val statCounted = view.findViewById<TextView>(R.id.text_review_stat_counted)
        val statDiscrepancies = view.findViewById<TextView>(R.id.text_review_stat_discrepancies)
        val statNetDelta = view.findViewById<TextView>(R.id.text_review_stat_net_delta)
        val statNetValue = view.findViewById<TextView>(R.id.text_review_stat_value)
        val listHeading = view.findViewById<TextView>(R.id.text_review_list_heading)
        val recycler = view.findViewById<RecyclerView>(R.id.recycler_audit_review_items)
        val btnCancel = view.findViewById<MaterialButton>(R.id.button_review_cancel)
        val btnConfirm = view.findViewById<MaterialButton>(R.id.button_review_confirm)

        // Populate Summary Stats
        statCounted.text = countedCount.toString()
        statDiscrepancies.text = discrepancyCount.toString()

        // Only a positive delta gets a prefix; for example 3.0 becomes + followed by the formatted
        // 3 and " units", while zero and negative values get no added sign.
        val deltaPrefix = if (netDelta > 0) "+" else ""
        statNetDelta.text = deltaPrefix + CurrencyFormatter.formatNumber3(netDelta, "", "") + " units"

        // Delta color: orange for a gain, error color for a loss, success color when balanced
        val resolvedColor = when {
            netDelta > 0 -> ContextCompat.getColor(requireContext(), R.color.color_dashboard_orange)
            netDelta < 0 -> ContextCompat.getColor(requireContext(), R.color.color_error)
            else -> ContextCompat.getColor(requireContext(), R.color.color_success)
        }
        statNetDelta.setTextColor(resolvedColor)

        // Net value change
        statNetValue.text = CurrencyFormatter.formatMoney(netValueDelta)

        // Setup list
        listHeading.text = "Products to Adjust ($discrepancyCount)"
        recycler.layoutManager = LinearLayoutManager(requireContext())
        // The heading shows discrepancyCount while the rows come from discrepancyItems, so the two
        // agree only if the caller passes matching values.
        recycler.adapter = ReviewItemsAdapter(discrepancyItems)

        btnCancel.setOnClickListener { dismiss() }
        // The callback runs before dismiss, while the sheet is still attached; the cancel button
        // never triggers it.
        btnConfirm.setOnClickListener {
            onConfirm.invoke()
            dismiss()
        }
    }

}

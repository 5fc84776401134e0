/*
 * Acts as a click callback for the sales history screen. Header kinds pass the day's start time to
 * the view model; the other kinds open sale detail with the sale's id stored under sale_id.
 */
package app.saledetail

import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.ui.sales.SalesHistoryFragment
import com.oblelin.pos.R

class SalesHistoryClickHandler(private val fragment: SalesHistoryFragment, private val kind: Int) : (Any?) -> Unit {

    // Kinds 0 and 2 toggle a day header; the others open the clicked sale.
    override fun invoke(arg: Any?) {
        when (kind) {
            // The argument must match the kind, a Long for toggles and a SaleEntity otherwise, or
            // the cast throws.
            0 -> fragment.viewModel.toggleDate(arg as Long)
            1 -> fragment.findNavController().navigate(R.id.action_salesHistoryFragment_to_saleDetailFragment, bundleOf("sale_id" to (arg as SaleEntity).id))
            2 -> fragment.viewModel.toggleDate(arg as Long)
            else -> fragment.findNavController().navigate(R.id.action_salesHistoryFragment_to_saleDetailFragment, bundleOf("sale_id" to (arg as SaleEntity).id))
        }
    }
}

/*
 * Runs one of several coroutine bodies picked by the integer kind: a rapid scan (with or without a
 * short delay), opening a table-selection bottom sheet built from view-model and repository
 * values, rendering the cart with its totals, or collecting a flow into the fragment's views or
 * fields. An instance holds only the fragment and the kind, so the caller picks both the body and
 * the coroutine scope it runs in. Branches that collect keep that coroutine suspended until their
 * flow ends or the coroutine is cancelled.
 */
package app.pos.ui

import android.os.Bundle
import app.model.CartItem
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewModelScope
import app.helpers.AppHelpers
import androidx.lifecycle.repeatOnLifecycle
import com.oblelin.datafleepos.ui.pos.PosFragment
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

// Coroutine bodies started from PosFragment; [kind] selects which one runs.
class PosFragmentActions(
    private val fragment: PosFragment,
    private val kind: Int,
) {
    suspend fun run() {
        when (kind) {
            0 -> {
                // Waits 300 ms, then runs the same rapid scan that any unlisted kind runs at once.
                delay(300L)
                fragment.viewModel.rapidScan(fragment.requireActivity())
            }
            1 -> {
                // Open the table grid bottom sheet
                val tickets = fragment.viewModel.salesRepository.getTickets()
                val currentTable = fragment.viewModel.customerNameFlow.value
                // A blank shop id becomes null, both in the sheet property and in its arguments.
                val shopId = fragment.viewModel.uiState.value.settings.shopId.ifBlank { null }
                val remoteOrders = emptyMap<String, app.remote.RemoteTableOrder>()

                val sheet = TableGridSheet().apply {
                    this.saleEntities = tickets
                    this.selectedTable = currentTable
                    this.shopId = shopId
                    this.remoteOrders = remoteOrders
                    // Already shown: refresh with the new data
                    if (adapter != null) {
                        refreshAdapter()
                    }
                }
                // The current table and shop id also go into the sheet's arguments, in addition to
                // the properties set above.
                val bundle = Bundle()
                bundle.putString("arg_current_table", currentTable)
                bundle.putString("arg_shop_id", shopId)
                sheet.arguments = bundle
                // Choosing a table writes it back into customerNameFlow, the same value read above as
                // currentTable.
                sheet.host = { table ->
                    fragment.viewModel.customerNameFlow.value = table
                    // A table with a held ticket brings the ticket's lines back; paying it or sending
                    // it again replaces that ticket (restored_ticket_id), so it is settled once.
                    tickets.find { AppHelpers.isTicketForTable(it, table) }?.let { ticket ->
                        fragment.viewModel.viewModelScope.launch {
                            val items = fragment.viewModel.buildSaleLineItems(ticket)
                            fragment.viewModel.mutateCart { items }
                            fragment.viewModel.applyTicketAdjustments(ticket, items)
                            fragment.viewModel.savedStateHandle["restored_ticket_id"] = ticket.id
                            fragment.viewModel.savedStateHandle["restored_receipt_number"] = ticket.receiptNumber
                        }
                    }
                }
                sheet.show(fragment.childFragmentManager, "TableGridBottomSheet")
            }
            2 -> {
                var lastContent: List<CartItem> = emptyList()

                // Totals are recomputed from every uiState emission but passed on only when they
                // differ from the previous totals.
                val totalsFlow = fragment.viewModel.uiState
                    .map { fragment.cartTotals(it) }
                    .distinctUntilChanged()

                // Emits whenever either the displayed items or the totals change, and
                // distinctUntilChanged then drops equal pairs, so the same content isn't rendered
                // twice.
                val cartFlow =
                    combine(
                        fragment.viewModel.cartFlow,
                        totalsFlow
                    ) { items, totals ->
                        lastContent = items
                        items to totals
                    }.distinctUntilChanged()

                // With collectLatest, a newer pair cancels the block still handling the previous
                // one.
                cartFlow.collectLatest { (items, totals) ->
                    fragment.renderCart(items, totals)
                }
            }
            // Collects only while the view lifecycle is at least STARTED; the collection is
            // cancelled when the view drops below STARTED and restarts once it reaches STARTED
            // again.
            3 -> fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                fragment.viewModel.rows.collect {
                    (fragment.requireContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager).hideSoftInputFromWindow(fragment.requireView().windowToken, 0)
                }
            }
            // Kinds 4, 5 and 6 stand in PosFragmentActionsUnbuilt.kt, out of the build.
            4, 5, 6 -> throw IllegalStateException("PosFragmentActions kind $kind")
            else -> {
                // Any kind other than 0 to 6 runs the rapid scan with no delay.
                fragment.viewModel.rapidScan(fragment.requireActivity())
            }
        }
    }
}

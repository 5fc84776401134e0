/*
 * Runs one of two cart actions chosen by kind at construction: a sale lookup with a follow-up, or
 * emitting the id as a message event.
 */
package app.pos.ui

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// kind 0 loads the sale and hands it on; any other kind emits the id as a message event
internal class SaleLookupCoroutine(
    private val viewModel: PosCartViewModel,
    private val saleId: String,
    private val kind: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (kind == 0) {
            val sale = viewModel.salesRepository.getSaleById(saleId)
            // A missing sale ends the call silently; the follow-up runs in viewModelScope, so it
            // outlives the scope passed in.
            if (sale != null) {
                viewModel.viewModelScope.launch {
                    // The sale's lines replace the cart and its charges and discount come back, so
                    // checkout completes this sale (CompleteSaleAction reads paying_sale_id).
                    val items = viewModel.buildSaleLineItems(sale)
                    viewModel.mutateCart { items }
                    viewModel.applyTicketAdjustments(sale, items)
                    viewModel.savedStateHandle["paying_sale_id"] = sale.id
                }
            }
        } else {
            viewModel.messageEvents.emit(RawTextLine(saleId))
        }
    }
}

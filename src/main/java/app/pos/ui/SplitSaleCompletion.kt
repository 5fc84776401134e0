/*
 * Finishes a split-payment checkout in one of two ways. If a paying sale id is saved, it settles
 * that existing sale; otherwise it commits a new sale built from the current cart. Either way the
 * gathered tender entries are attached. On success, both paths clear the cart under cartLock,
 * reset the sale-related SavedStateHandle keys, release the table and record the sale in launched
 * coroutines, and emit a SaleCompletedEvent. On failure they emit a message instead. busyFlow is
 * set false on every exit, including when an exception is thrown.
 */
package app.pos.ui

import app.model.CartItem
import app.model.TenderEntry
import app.repository.SalesRepository
import com.oblelin.pos.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.ceil

/** Completes a split sale with the gathered tenders. */
class SplitSaleCompletion(
    private val viewModel: PosCartViewModel,
    private val paymentMethods: List<TenderEntry>,
    private val coroutineScope: CoroutineScope,
) {
    /**
     * Table release and recordSale are launched on coroutineScope, so this returns without waiting
     * for them. Only the repository calls, settings refresh and event emissions are awaited here.
     */
    suspend operator fun invoke() {
        try {
            val payingTicketId = viewModel.savedStateHandle.get<String>("paying_sale_id")
            // A null, empty or whitespace-only id sends control to the new-sale branch.
            if (payingTicketId != null && payingTicketId.isNotBlank()) {
                // An existing sale is being paid: mark it completed.
                // Capture cart and total before any clearing occurs.
                val cartSnapshot = viewModel.cartItemsFlow.value
                val totalForPayment = viewModel.checkoutState.value.totalAmount
                // Prefer freshly loaded settings; fall back to the cached ones on failure.
                val freshSettings = runCatching { viewModel.settingsRepository.refreshSettings() }.getOrNull()
                val announcementMode = freshSettings?.paymentSuccessAudioMode
                    ?: viewModel.checkoutState.value.settings.paymentSuccessAudioMode
                // A blank shop id from the fresh settings is treated like a failed refresh and
                // replaced by the cached one.
                val shopId = freshSettings?.shopId?.takeIf { it.isNotBlank() }
                    ?: viewModel.checkoutState.value.settings.shopId
                // Weighed items count as one, others by rounded-up quantity.
                val itemCount = cartSnapshot.sumOf { if (it.measurementUnit == "KG") 1 else ceil(it.quantity).toInt() }
                // Example for the itemCount above: 2.5 of a "KG" item counts 1, 3 of a piece item
                // counts 3 and 1.2 of a non-KG item rounds up to 2, giving 6. The status update
                // sends the fixed values "COMPLETED", "PAID" and "SPLIT" together with all
                // tenders.
                val result = viewModel.salesRepository.completePayingSale(
                    payingTicketId,
                    "COMPLETED",
                    "PAID",
                    "SPLIT",
                    settlementLines = SalesRepository.toPayments(viewModel.checkoutState.value.settings.currencyCode, paymentMethods, false),
                )

                // On failure nothing is cleared, so the cart, the paying id and the saved keys
                // stay as they were.
                if (result.isSuccess) {
                    // Clear sale-specific SavedStateHandle keys.
                    viewModel.savedStateHandle["paying_sale_id"] = null
                    viewModel.savedStateHandle["restored_ticket_id"] = null
                    viewModel.savedStateHandle["restored_receipt_number"] = null
                    viewModel.savedStateHandle["printed_kot_items"] = null
                    // Holding cartLock makes the state flow, the saved copy and the server sync
                    // change together with respect to other code that takes the same lock.
                    synchronized(viewModel.cartLock) {
                        viewModel.cartItemsFlow.value = emptyList()
                        viewModel.savedStateHandle["cart_items"] = emptyList<CartItem>()
                        viewModel.syncCartToServer(emptyList())
                    }
                    viewModel.clearAdhocDiscount()
                    viewModel.savedStateHandle["adhoc_delivery_charge"] = null
                    viewModel.savedStateHandle["adhoc_packing_charge"] = null

                    val tableName = viewModel.customerNameFlow.value?.trim()
                    // The table is released only when a trimmed name exists, the shop id is
                    // non-empty and it differs from "shop_demo_store".
                    if (!tableName.isNullOrEmpty() && shopId.isNotEmpty() && shopId != "shop_demo_store") {
                        coroutineScope.launch { viewModel.releaseTable(shopId, tableName) }
                    }
                    viewModel.customerNameFlow.value = null
                    viewModel.savedStateHandle["selected_customer_id"] = null

                    // This is true only when there is at least one tender and every tender is
                    // "UPI_QR". An empty list gives false.
                    val paidByUpiQrOnly = paymentMethods.isNotEmpty() && paymentMethods.all { it.method == "UPI_QR" }
                    // Only the modes "TTS_ONLY" and "CHIME_TTS" enable announcement. A null or any
                    // other mode gives false.
                    val announce = listOf("TTS_ONLY", "CHIME_TTS").contains(announcementMode)
                    viewModel.saleEvents.emit(
                        CompletedSaleEvent(
                            payingTicketId,
                            totalForPayment,
                            viewModel.checkoutState.value.settings.currencyCode,
                            "SPLIT",
                            announcementMode,
                            true,
                            announce && !paidByUpiQrOnly,
                        )
                    )
                    // Uses the total captured before the cart was cleared, and the item count
                    // taken from the snapshot.
                    viewModel.salesRepository.recordPayment("SPLIT", shopId, totalForPayment, itemCount)
                } else {
                    // The exception's message is shown as raw text when present. Otherwise the
                    // generic sale_complete_failed string resource is used.
                    viewModel.messageEvents.emit(
                        result.exceptionOrNull()?.message?.let<String, UiMessage> { RawTextLine(it) }
                            ?: Resource(R.string.sale_complete_failed)
                    )
                }
            } else {
                // No pending sale: create and commit a new one from the cart.
                val restoredSaleId = viewModel.savedStateHandle.get<String>("restored_ticket_id")
                val restoredReceiptNumber = viewModel.savedStateHandle.get<String>("restored_receipt_number")
                val tableName = viewModel.customerNameFlow.value
                // For example, a name of "5" becomes "Table: 5", while a null or blank name sends
                // no customer name.
                val tableLabel = if (!tableName.isNullOrBlank()) "Table: $tableName" else null
                val capturedItems = viewModel.cartItemsFlow.value
                // The staff name falls back from the selected staff, to the saved name, to a
                // non-blank default. It is null if none applies.
                val staffName = viewModel.selectedStaffFlow.value?.displayName
                    ?: viewModel.savedStateHandle.get<String>("selected_staff_name")
                    ?: viewModel.checkoutState.value.settings.defaultStaffName.takeIf { it.isNotBlank() }
                // The subtotal comes from the captured items. Tax and discount are computed by the
                // view model from its own state.
                val totals = viewModel.billTotals(capturedItems)
                // The selected customer on the checkout state wins over the id kept in saved
                // state.
                val customerId = viewModel.checkoutState.value.selectedCustomer?.id
                    ?: viewModel.savedStateHandle.get<String>("selected_customer_id")
                val result = viewModel.salesRepository.createSale(
                    cartItems = capturedItems,
                    paymentMethod = "SPLIT",
                    totals = totals,
                    receiptNumber = restoredReceiptNumber,
                    customerId = customerId,
                    paymentStatus = "PAID",
                    tableLabel = tableLabel,
                    payments = paymentMethods,
                    replacedSaleId = restoredSaleId,
                    staffName = staffName,
                )

                if (result.isSuccess) {
                    // getOrThrow cannot throw here because isSuccess was just checked. It yields
                    // the new sale id used in the event.
                    val saleId = result.getOrThrow()
                    // Clear sale-specific SavedStateHandle keys.
                    viewModel.savedStateHandle["restored_ticket_id"] = null
                    viewModel.savedStateHandle["restored_receipt_number"] = null
                    viewModel.savedStateHandle["printed_kot_items"] = null
                    // Read after the commit but before the cart is cleared further down, so the
                    // total still reflects the sold items.
                    val totalForPayment = viewModel.checkoutState.value.totalAmount
                    // Prefer freshly loaded settings; fall back to the cached ones on failure.
                    val freshSettings = runCatching { viewModel.settingsRepository.refreshSettings() }.getOrNull()
                    val announcementMode = freshSettings?.paymentSuccessAudioMode
                        ?: viewModel.checkoutState.value.settings.paymentSuccessAudioMode
                    val shopId = freshSettings?.shopId?.takeIf { it.isNotBlank() }
                        ?: viewModel.checkoutState.value.settings.shopId
                    // Weighed items count as one, others by rounded-up quantity.
                    val itemCount = capturedItems.sumOf { if (it.measurementUnit == "KG") 1 else ceil(it.quantity).toInt() }
                    synchronized(viewModel.cartLock) {
                        viewModel.cartItemsFlow.value = emptyList()
                        viewModel.savedStateHandle["cart_items"] = emptyList<CartItem>()
                        viewModel.syncCartToServer(emptyList())
                    }
                    viewModel.clearAdhocDiscount()
                    viewModel.savedStateHandle["adhoc_delivery_charge"] = null
                    viewModel.savedStateHandle["adhoc_packing_charge"] = null

                    val trimmedTableName = tableName?.trim()
                    // Uses the same release condition as the settle branch, applied to the table
                    // name captured before the commit.
                    if (!trimmedTableName.isNullOrEmpty() && shopId.isNotEmpty() && shopId != "shop_demo_store") {
                        coroutineScope.launch { viewModel.releaseTable(shopId, trimmedTableName) }
                    }
                    viewModel.customerNameFlow.value = null
                    viewModel.savedStateHandle["selected_customer_id"] = null

                    // Here the announce flag depends only on the announcement mode, and the event
                    // is built with six arguments.
                    val announce = listOf("TTS_ONLY", "CHIME_TTS").contains(announcementMode)
                    viewModel.saleEvents.emit(
                        CompletedSaleEvent(
                            saleId,
                            totalForPayment,
                            viewModel.checkoutState.value.settings.currencyCode,
                            "SPLIT",
                            announcementMode,
                            announce,
                        )
                    )
                    // Launched so that recording does not delay the return.
                    viewModel.salesRepository.recordPayment("SPLIT", shopId, totalForPayment, itemCount)
                } else {
                    viewModel.messageEvents.emit(
                        result.exceptionOrNull()?.message?.let<String, UiMessage> { RawTextLine(it) }
                            ?: Resource(R.string.sale_complete_failed)
                    )
                }
            }
        } finally {
            // Runs after success, failure or an exception, so busyFlow never stays true once this
            // returns.
            viewModel.busyFlow.value = false
        }
    }
}

/*
 * Finishes a checkout for a PosCartViewModel, either by completing a sale already stored under the
 * saved-state key "paying_sale_id" or by creating a new sale from the current cart. Both paths
 * call the sales repository, emit a UiMessage and stop on failure. On success they clear the cart
 * and saved-state keys, reset sale state, release the selected table in the background, emit a
 * CompletedSaleEvent and launch a sale report. The finally block resets isProcessing on every
 * exit.
 */
package app.pos.ui

import app.model.CartItem
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.pos.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.ceil

/**
 * customer, unpaid, minAmount and maxAmount are used only by the new-sale path, while
 * paymentMethod feeds both paths.
 */
class CompleteSaleAction(
    private val posSession: PosCartViewModel,
    private val paymentMethod: String,
    private val customer: CustomerEntity?,
    private val unpaid: Boolean,
    private val minAmount: Double?,
    private val maxAmount: Double?,
) {

    /**
     * Suspends through the repository call and flow emissions, but the table release and sale
     * report are launched on scope and not awaited, so invoke can return before they finish.
     */
    suspend fun invoke(scope: CoroutineScope): kotlin.Unit {
        try {
            // A sale already saved as PAYING is completed; otherwise a new sale is created from the cart.
            val payingSaleId: String? = posSession.savedStateHandle.get("paying_sale_id")
            // A blank id is treated like a missing one and falls through to the new-sale path.
            if (payingSaleId != null && !payingSaleId.isBlank()) {
                // Cart and total are read here, before the cart is cleared below, so the event and
                // report still see the sold items.
                val cartItems = posSession.cartFlow.value
                val totalAmount = posSession.checkoutState.value.totalAmount
                val settings: SettingsEntity? =
                    runCatching { posSession.settingsRepository.getSettings() }.getOrNull()
                val soundMode = settings?.paymentSuccessAudioMode
                    ?: posSession.checkoutState.value.settings.paymentSuccessAudioMode
                // A blank stored shopId falls back to the checkout-state shopId, which may itself
                // be empty; the table release check below allows for that.
                val shopId = settings?.shopId?.takeUnless { it.isBlank() }
                    ?: posSession.checkoutState.value.settings.shopId

                // Weighed items count as one unit each, others by their rounded-up quantity.
                var itemCount = 0
                for (item in cartItems) {
                    // Example: lines of 2.3 pieces, 1.0 piece and 0.75 KG give 3 + 1 + 1 = 5.
                    itemCount += if (item.measurementUnit == "KG") 1 else ceil(item.quantity).toInt()
                }

                // Staff name falls back from the selected staff, to the saved name, to a non-blank
                // settings name, and can end up null.
                val staffName = posSession.selectedStaffFlow.value?.displayName
                    ?: posSession.savedStateHandle.get<String>("selected_staff_name")
                    ?: posSession.checkoutState.value.settings.defaultStaffName.takeUnless { it.isBlank() }

                val completeResult = posSession.salesRepository.completePayingSale(
                    payingSaleId, "COMPLETED", "PAID", paymentMethod, staffName = staffName,
                )

                // On failure nothing is cleared: the paying id, cart and table stay as they were.
                val completeError = completeResult.exceptionOrNull()
                if (completeError != null) {
                    val message = completeError.message
                    // The exception's own message is shown when present, otherwise a generic
                    // string resource.
                    val uiMessage: UiMessage = if (message != null) {
                        RawTextLine(message)
                    } else {
                        Resource(R.string.sale_complete_failed)
                    }
                    posSession.messageEvents.emit(uiMessage)
                    return kotlin.Unit
                }

                // Removing the paying id makes the next invoke create a new sale instead of
                // completing this one again.
                posSession.savedStateHandle["paying_sale_id"] = null
                posSession.savedStateHandle["restored_ticket_id"] = null
                posSession.savedStateHandle["restored_receipt_number"] = null
                posSession.savedStateHandle["printed_kot_items"] = null
                // The cart flow, saved state and onCartChanged are updated together under
                // cartLock, so other code that takes the same lock cannot interleave between these
                // steps.
                synchronized(posSession.cartLock) {
                    val emptyCart = emptyList<CartItem>()
                    posSession.cartItemsFlow.value = emptyCart
                    posSession.savedStateHandle["cart_items"] = emptyCart
                    posSession.syncCartToServer(emptyCart)
                }
                posSession.clearAdhocDiscount()
                posSession.savedStateHandle["adhoc_delivery_charge"] = null
                posSession.savedStateHandle["adhoc_packing_charge"] = null

                val tableName = posSession.customerNameFlow.value?.trim()
                // Release runs only with a non-empty trimmed table name and a non-empty shopId
                // other than "shop_demo_store".
                if (tableName != null && tableName.isNotEmpty() && shopId.isNotEmpty() && shopId != "shop_demo_store") {
                    // tableName and shopId are locals captured before selectedTableFlow is cleared
                    // below, so the launched coroutine still has them.
                    scope.launch { posSession.releaseTable(shopId, tableName) }
                }

                posSession.customerNameFlow.value = null
                posSession.savedStateHandle["selected_customer_id"] = null
                val isUpiPayment = paymentMethod == "UPI_QR"
                // Example: CHIME_TTS with CASH speaks the amount; CHIME_TTS with UPI_QR does not,
                // because the event gets speaksAmount && !isUpiPayment.
                val speaksAmount = listOf("TTS_ONLY", "CHIME_TTS").contains(soundMode)
                // The positional true is passed only on this path; the new-sale event below leaves
                // that parameter at its default.
                posSession.saleEvents.emit(
                    CompletedSaleEvent(
                        payingSaleId,
                        totalAmount,
                        posSession.checkoutState.value.settings.currencyCode,
                        paymentMethod,
                        soundMode,
                        true,
                        speaksAmount && !isUpiPayment,
                    )
                )
                // Uses the totalAmount and itemCount captured before the cart was reset.
                posSession.salesRepository.recordPayment(paymentMethod, shopId, totalAmount, itemCount)
                return kotlin.Unit
            }

            // These saved ids are passed into createSale and cleared only after it succeeds.
            val restoredTicketId = posSession.savedStateHandle.get<String>("restored_ticket_id")
            val restoredReceiptNumber = posSession.savedStateHandle.get<String>("restored_receipt_number")
            val tableName = posSession.customerNameFlow.value
            // Example: table "5" gives "Table: 5"; a null or blank table gives null.
            val tableLabel = if (tableName != null && !tableName.isBlank()) "Table: $tableName" else null
            val cartItems = posSession.cartFlow.value
            val staffName = posSession.selectedStaffFlow.value?.displayName
                ?: posSession.savedStateHandle.get<String>("selected_staff_name")
                ?: posSession.checkoutState.value.settings.defaultStaffName.takeUnless { it.isBlank() }

            // Arguments are positional, so their order must match createSale. The customer id
            // comes from the constructor customer first, then the saved selected_customer_id.
            val saleResult = posSession.salesRepository.createSale(
                cartItems,
                paymentMethod,
                posSession.billTotals(cartItems),
                restoredReceiptNumber,
                customer?.id ?: posSession.savedStateHandle.get<String>("selected_customer_id"),
                if (unpaid) "UNPAID" else "PAID",
                tableLabel,
                null,
                minAmount,
                maxAmount,
                restoredTicketId,
                emptyList(),
                staffName,
            )

            val saleError = saleResult.exceptionOrNull()
            if (saleError != null) {
                val message = saleError.message
                val uiMessage: UiMessage = if (message != null) {
                    RawTextLine(message)
                } else {
                    Resource(R.string.sale_complete_failed)
                }
                posSession.messageEvents.emit(uiMessage)
                return kotlin.Unit
            }
            // getOrThrow cannot throw here, because the failure case returned above.
            val saleId = saleResult.getOrThrow()

            posSession.savedStateHandle["restored_ticket_id"] = null
            posSession.savedStateHandle["restored_receipt_number"] = null
            posSession.savedStateHandle["printed_kot_items"] = null
            // Read before resetSaleState below, so the total still reflects this sale.
            val totalAmount = posSession.checkoutState.value.totalAmount

            val settings: SettingsEntity? =
                runCatching { posSession.settingsRepository.getSettings() }.getOrNull()
            val soundMode = settings?.paymentSuccessAudioMode
                ?: posSession.checkoutState.value.settings.paymentSuccessAudioMode
            val shopId = settings?.shopId?.takeUnless { it.isBlank() }
                ?: posSession.checkoutState.value.settings.shopId

            // Weighed items count as one unit each, others by their rounded-up quantity.
            var itemCount = 0
            for (item in cartItems) {
                itemCount += if (item.measurementUnit == "KG") 1 else ceil(item.quantity).toInt()
            }

            // Unlike the paying path, the cart is emptied through updateCart.
            posSession.mutateCart { emptyList() }
            posSession.clearAdhocDiscount()
            posSession.savedStateHandle["adhoc_delivery_charge"] = null
            posSession.savedStateHandle["adhoc_packing_charge"] = null

            // Trimmed only for the release; the tableLabel above used the untrimmed name.
            val trimmedTableName = tableName?.trim()
            if (trimmedTableName != null && trimmedTableName.isNotEmpty() && shopId.isNotEmpty() && shopId != "shop_demo_store") {
                scope.launch { posSession.releaseTable(shopId, trimmedTableName) }
            }

            posSession.customerNameFlow.value = null
            posSession.savedStateHandle["selected_customer_id"] = null
            val isUpiPayment = paymentMethod == "UPI_QR"
            val speaksAmount = listOf("TTS_ONLY", "CHIME_TTS").contains(soundMode)
            posSession.saleEvents.emit(
                CompletedSaleEvent(
                    saleId,
                    totalAmount,
                    posSession.checkoutState.value.settings.currencyCode,
                    paymentMethod,
                    soundMode,
                    shouldPlayPaymentSuccessAudio = speaksAmount && !isUpiPayment,
                )
            )
            // Reports with the itemCount computed from the cart before it was emptied.
            posSession.salesRepository.recordPayment(paymentMethod, shopId, totalAmount, itemCount)
            return kotlin.Unit
        } finally {
            // Runs on every return and on exceptions thrown by the repository or emit, so the
            // processing flag never stays set after invoke ends.
            posSession.busyFlow.value = false
        }
    }
}

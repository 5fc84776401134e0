/*
 * Parks the current cart as a ticket, starts the follow-up work and then resets the cart. If
 * parkTicket fails, the function emits the error text and returns early. On success it launches
 * kitchen printing for printList on the IO dispatcher and, when a table and a non-demo shop id are
 * present, sends an occupied-table order to the remote table list. It then clears the cart items
 * and the saved customer, charge, restored-ticket and printed-KOT state. Because busyFlow is reset
 * in finally, it is cleared on every exit, including the early return and any thrown exception.
 */
package app.pos.ui

import android.os.Build
import app.kitchen.MultiStepCoroutine
import app.model.CartItem
import app.remote.RemoteTableItem
import app.remote.RemoteTableOrder
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun saveTicket(
    viewModel: PosCartViewModel,
    cartItems: List<CartItem>,
    discountInput: Double,
    activeDeliveryCharge: Double,
    activePackingCharge: Double,
    cachedCustomer: CustomerEntity?,
    tableName: String?,
    orderNote: String?,
    waiterName: String?,
    printList: List<CartItem>,
    kotSuccessMsg: String?,
    cntx: CoroutineScope
) {
    try {
        // Prefers the cached customer's id and falls back to the id kept in the saved state
        // handle.
        val customerId = cachedCustomer?.id ?: viewModel.savedStateHandle.get<String>("selected_customer_id")
        val ticketId = viewModel.repository.parkTicket(
            cartItems,
            discountInput,
            activeDeliveryCharge,
            activePackingCharge,
            customerId,
            tableName,
            orderNote,
            waiterName,
        ).getOrElse { e ->
            viewModel.messageEvents.emit(RawTextLine(e.message ?: "Failed to park ticket."))
            // Returning here skips printing, mirroring and clearing, so the cart is left as it
            // was.
            return
        }
        // An empty printList means nothing new goes to the kitchen; only a message is emitted.
        if (printList.isEmpty()) {
            viewModel.messageEvents.emit(RawTextLine("Ticket updated (kitchen already has items)!"))
        } else {
            // Launched but not awaited, so printing runs on IO while this function goes on to
            // clear the cart.
            cntx.launch(
                Dispatchers.IO,
                block = MultiStepCoroutine(
                    viewModel,
                    tableName,
                    kotSuccessMsg,
                    ticketId,
                    printList,
                    null,
                    5
                )
            )
        }
        val shopId = viewModel.checkoutState.value.settings.shopId.trim()
        val safeTableName = tableName?.trim()
        // Mirror the parked ticket to the shared table list, except for the demo shop.
        if (!safeTableName.isNullOrEmpty() && shopId.isNotEmpty() && shopId != "shop_demo_store") {
            var itemsTotal = 0.0

            for (item in cartItems) {
                itemsTotal += item.totalPrice
            }

            // For example, item totals of 30.0 and 20.0, a discount of 10, delivery 5 and packing
            // 2 give 47.0; the next line clamps negative totals to 0.
            val calculatedTotal = (itemsTotal - discountInput) + activeDeliveryCharge + activePackingCharge
            val safePrice = if (calculatedTotal < 0.0) 0.0 else calculatedTotal
            val remoteItems = cartItems.map { item ->
                RemoteTableItem(
                    item.productId,
                    item.name,
                    item.price,
                    item.variantId,
                    item.quantity,
                    item.note,
                    item.variantName,
                    item.unit,
                    item.categoryName
                )
            }
            val deviceName = Build.MODEL ?: "Device"
            val orderCustomerId = cachedCustomer?.id ?: viewModel.savedStateHandle.get<String>("selected_customer_id")
            val order = RemoteTableOrder(
                safeTableName,
                "OCCUPIED",
                safePrice,
                null,
                cartItems.size,
                remoteItems,
                deviceName,
                orderCustomerId,
                discountInput,
                activeDeliveryCharge,
                activePackingCharge,
                null,
                System.currentTimeMillis()
            )

            // Also launched without waiting, so the remote update may finish after the cart is
            // cleared.
            cntx.launch(
                block = app.pos.ui.DynamicCoroutineLaunch(
                    viewModel,
                    shopId,
                    order,
                    null,
                    0
                )
            )
        }
        // Holding cartLock makes the flow, the saved state and the server sync change together for
        // any other code that takes the same lock.
        synchronized(viewModel.cartLock) {
            val currentItems = viewModel.cartItemsFlow.value
            val emptyItems = emptyList<CartItem>()
            viewModel.cartItemsFlow.value = emptyItems
            viewModel.savedStateHandle["cart_items"] = emptyItems
            viewModel.syncCartToServer(emptyItems)
        }
        // Clears the remaining per-order state so the next order starts with no customer, charges
        // or restored ticket.
        viewModel.clearAdhocDiscount()
        viewModel.savedStateHandle["adhoc_delivery_charge"] = null
        viewModel.savedStateHandle["adhoc_packing_charge"] = null
        viewModel.savedStateHandle["selected_customer_id"] = null
        viewModel.savedStateHandle["restored_ticket_id"] = null
        viewModel.savedStateHandle["restored_receipt_number"] = null
        viewModel.savedStateHandle["printed_kot_items"] = null
        viewModel.customerNameFlow.value = null
    } finally {
        viewModel.busyFlow.value = false
    }
}

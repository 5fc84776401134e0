/*
 * Suspend blocks of the QR orders flow, chosen by kind. Kind 0 (OrdersViewModel.rejectOrder) moves
 * the sale to REJECTED, reports the rejected toast and releases the sale from the processing set.
 * Kind 1 (the customer tap on an order row: OrderActionHandler2 kind 2 on the QR orders sheet,
 * OrderActionHandler kind 2 on the orders screen) shows the order's customer: phone, whether they
 * ordered before, and up to five of their earlier sales.
 */
package app.orders

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.currency.CurrencyFormatter
import app.dashboard.submitUpdate
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.oblelin.pos.R
import kotlinx.coroutines.CoroutineScope
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PosSuspendTask(
    private val kind: Int,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
    private val target: Any,
    private val arg: Any,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> (target as OrdersViewModel).submitUpdate(arg as String, "REJECTED", R.string.orders_rejected_toast)
            else -> {
                val host = target as Fragment
                // The host's own view model: viewModels() stored it under the default key.
                val viewModel = ViewModelProvider(host)[OrdersViewModel::class.java]
                showCustomer(host, viewModel, arg as PendingOrder)
            }
        }
    }

    private suspend fun showCustomer(sheet: Fragment, viewModel: OrdersViewModel, order: PendingOrder) {
        val sale = order.sale
        val customerId = order.customer?.id ?: sale.customerId
        val pastOrders = if (customerId.isNullOrBlank()) emptyList() else
            viewModel.salesRepository.getSalesForCustomer(customerId).filter { it.id != sale.id }.take(5)
        val name = order.customerName ?: order.customer?.name ?: "Customer"
        val phone = order.customerPhone ?: order.customer?.phone
        val text = StringBuilder()
        if (!phone.isNullOrBlank()) text.append(phone).append("\n")
        if (order.repeatOrderCount > 0) {
            text.append(sheet.getString(R.string.orders_customer_repeat_label, order.repeatOrderCount))
        } else {
            text.append(sheet.getString(R.string.orders_customer_first_label))
        }
        text.append("\n\n").append(sheet.getString(R.string.orders_customer_past_orders_header)).append(":\n")
        if (pastOrders.isEmpty()) {
            text.append(sheet.getString(R.string.orders_customer_no_past_orders))
        } else {
            val format = SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault())
            for (past in pastOrders) {
                text.append("\u2022 ").append(past.receiptNumber).append(" \u2014 ")
                    .append(CurrencyFormatter.formatMoney(past.totalAmount))
                    .append(" (").append(format.format(Date(past.createdAt))).append(")\n")
            }
        }
        if (!sheet.isAdded) return
        MaterialAlertDialogBuilder(sheet.requireContext())
            .setTitle(name)
            .setMessage(text.toString().trim())
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}

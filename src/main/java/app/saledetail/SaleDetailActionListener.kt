/*
 * Handles the three action buttons of the sale detail screen, chosen by mode: 0 shares the total,
 * 1 asks to refund, and any other value asks to delete. Each branch reads the current detail from
 * the view model state and does nothing when none is loaded. Refund and delete only build a
 * confirmation dialog, and SaleConfirmDialogListener does the work later. That listener numbers
 * its modes the other way round: refund passes 1 and delete passes 0.
 */
package app.saledetail

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import app.dispatch.DispatchingFunction
import app.ui.common.TextColors
import app.menu.PaymentUtils
import com.oblelin.datafleepos.ui.sales.SaleDetailFragment
import app.util.CompareUtil
import app.currency.CurrencyFormatter

class SaleActionClickListener(private val fragment: SaleDetailFragment, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                // Shares only the total formatted by PaymentUtils, not the full receipt.
                val receipt = fragment.viewModel.uiState.value.detail
                if (receipt != null) {
                    CompareUtil.showPaymentMethodPicker(
                        fragment.requireContext(),
                        PaymentUtils.formatCurrencyAmount(receipt.sale.totalAmount),
                        DispatchingFunction(fragment, 18)
                    )
                }
            }
            1 -> { // Refund Sale
                val sale = fragment.viewModel.uiState.value.detail
                if (sale != null) {
                    // A refunded or cancelled sale gets a toast and no dialog, so this path never
                    // offers a second refund.
                    if (sale.sale.paymentStatus == "REFUNDED" || sale.sale.paymentStatus == "CANCELLED") {
                        Toast.makeText(fragment.requireContext(), "Sale is already refunded.", Toast.LENGTH_SHORT).show()
                        return
                    }
                    val amountStr = CurrencyFormatter.formatMoney(sale.sale.totalAmount)
                    val splitTenders = sale.payments
                    // The per-tender breakdown is added only when there are two or more payment
                    // records. For example, payments of 60 and 40 add two lines, each listing a
                    // mode and its formatted amount.
                    val tenderBreakdownStr = if (splitTenders.size >= 2) {
                        "\n\nTender Refund Breakdown:\n${splitTenders.joinToString("\n") { "- ${it.method}: ${CurrencyFormatter.formatMoney(it.amount)}" }}\n"
                    } else {
                        ""
                    }
                    val message = "Are you sure you want to refund this sale ($amountStr)?" +
                        "\n\nThis will cancel the invoice from sales reports and restock all ${sale.items.size} item(s) back to inventory." + tenderBreakdownStr
                    val builder = AlertDialogBuilder(fragment.requireContext())
                    builder.setTitle("Refund Sale #${sale.sale.receiptNumber}?")
                    builder.setMessage(message)
                    // Mode 1 makes SaleConfirmDialogListener call fragment.performSaleAction.
                    builder.setPositiveButton("Confirm Refund", SaleConfirmDialogListener(fragment, sale, 1))
                    builder.setNegativeButton("Cancel", null)
                    TextColors.applyDialogColors(builder.create())
                }
            }
            else -> { // Delete Sale
                val sale = fragment.viewModel.uiState.value.detail
                if (sale != null) {
                    // Unlike refund, delete has no payment-status check, so any loaded sale gets
                    // this prompt.
                    val message = "Are you sure you want to permanently delete this sale record (${CurrencyFormatter.formatMoney(sale.sale.totalAmount)})?" +
                        "\n\nThis will remove the transaction from records and restore all ${sale.items.size} item(s) back to inventory."
                    val builder = AlertDialogBuilder(fragment.requireContext())
                    builder.setTitle("Delete Sale #${sale.sale.receiptNumber}?")
                    builder.setMessage(message)
                    // Mode 0 makes SaleConfirmDialogListener call viewModel.deleteSale.
                    builder.setPositiveButton("Delete", SaleConfirmDialogListener(fragment, sale, 0))
                    builder.setNegativeButton("Cancel", null)
                    TextColors.applyDialogColors(builder.create())
                }
            }
        }
    }
}

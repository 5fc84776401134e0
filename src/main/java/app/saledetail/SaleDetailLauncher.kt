/*
 * Renders each emitted sale detail state onto the views passed in at construction: the header,
 * money rows, payment method, status chip and action buttons, sync status, customer block and item
 * list. start decides how collection is scoped. collectState does the rendering inside
 * collectLatest, so a newer state cancels a render that is still running. Each branch sets
 * visibility in both directions because the same views are reused across emissions. Money values
 * all go through CurrencyFormatter with the currency code and country from settings.
 */
package app.saledetail

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.currency.CurrencyFormatter
import app.dao.PaymentLineFormatter
import com.oblelin.datafleepos.ui.sales.SaleDetailFragment
import com.oblelin.pos.R
import kotlinx.coroutines.flow.collectLatest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds only view references and the fragment and keeps no state of its own, so every render is
 * derived fresh from the latest emitted state.
 */
class SaleDetailLauncher(
    private val mode: Int,
    private val saleFragment: SaleDetailFragment,
    private val titleText: TextView,
    private val dateText: TextView,
    private val totalText: TextView,
    private val subtotalText: TextView,
    private val taxText: TextView,
    private val grandTotalText: TextView,
    private val paymentMethodText: TextView,
    private val cashRow: View,
    private val tenderedText: TextView,
    private val changeRow: View,
    private val changeText: TextView,
    private val statusChipText: TextView,
    private val refundButton: Button,
    private val recordPaymentButton: Button,
    private val chargeButton: Button,
    private val syncStatusText: TextView,
    private val tipRow: View,
    private val tipText: TextView,
    private val discountRow: View,
    private val discountText: TextView,
    private val feeRow: View,
    private val feeText: TextView,
    private val taxRow: View,
    private val taxAmountText: TextView,
    private val noCustomerView: View,
    private val customerView: View,
    private val customerNameText: TextView,
    private val noteText: TextView
) {
    /**
     * repeatOnLifecycle suspends until the view lifecycle is destroyed. It cancels collectState
     * whenever the view drops below STARTED and relaunches it on return, so in that mode start
     * does not return while the view lives.
     */
    suspend fun start() {
        // mode 0 collects directly; otherwise collection restarts each time the view lifecycle reaches STARTED
        when (mode) {
            0 -> collectState()
            else -> {
                saleFragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    collectState()
                }
            }
        }
    }

    private suspend fun collectState() {
        saleFragment.viewModel.uiState.collectLatest { state ->
            val detail = state.detail ?: return@collectLatest
            val customer = state.customer
            val settings = state.settings
            val sale = detail.sale
            val payments = detail.payments
            val items = detail.items

            titleText.text = "Sale #" + sale.receiptNumber
            // A new formatter is built per emission in the device locale, and createdAt is read as
            // epoch milliseconds; a sale made at 14:05 ends with "• 02:05 PM".
            dateText.text = SimpleDateFormat("dd MMM yyyy • hh:mm a", Locale.getDefault()).format(Date(sale.createdAt))
            val cc = settings?.currencyCode ?: ""
            val con = settings?.country ?: ""
            totalText.text = CurrencyFormatter.formatMoney(sale.totalAmount, cc, con)
            subtotalText.text = CurrencyFormatter.formatMoney(sale.subtotal, cc, con)
            taxText.text = CurrencyFormatter.formatMoney(sale.taxAmount, cc, con)
            grandTotalText.text = CurrencyFormatter.formatMoney(sale.totalAmount, cc, con)

            // The profile built from country and currency supplies the UPI label and is passed to
            // the split-payment line formatter.
            val profile = CurrencyFormatter.createProfile(con, cc)
            // Matching is exact. Unknown modes show their raw code, and SPLIT joins one
            // PaymentLineFormatter line per payment with commas, so two payments give "Split (a,
            // b)" and an empty list gives plain "Split".
            val methodLabel = when (sale.paymentMode) {
                "CASH" -> "Cash"
                "UPI_QR" -> profile.upiLabel
                "DIGITAL_OTHER" -> "Digital Transfer"
                "PAY_LATER" -> "Credit"
                "SPLIT" -> if (payments.isNotEmpty()) {
                    "Split (" + payments.joinToString(", ", transform = PaymentLineFormatter(profile, cc, con)) + ")"
                } else "Split"
                else -> sale.paymentMode
            }
            paymentMethodText.text = methodLabel

            // This check ignores case, whereas the label mapping above matches "CASH" exactly.
            val isCash = sale.paymentMode.equals("CASH", ignoreCase = true)
            val tendered = sale.cashReceivedAmount
            // The tendered and change rows appear only for cash sales with a positive received
            // amount. A missing change amount is shown as zero, so tendered 500.0 with no change
            // recorded shows 500.0 and 0.0 before formatting.
            if (isCash && tendered != null && tendered > 0.0) {
                cashRow.visibility = View.VISIBLE
                tenderedText.text = CurrencyFormatter.formatMoney(tendered, cc, con)
                changeRow.visibility = View.VISIBLE
                changeText.text = CurrencyFormatter.formatMoney(sale.changeReturnedAmount ?: 0.0, cc, con)
            } else {
                cashRow.visibility = View.GONE
                changeRow.visibility = View.GONE
            }

            // Each branch sets the chip text, tint and text colour and the state of all three
            // buttons, so nothing carries over from a previous status. The tint is the text colour
            // with an added alpha byte.
            when (sale.paymentStatus) {
                "REFUNDED", "CANCELLED" -> {
                    statusChipText.text = "REFUNDED"
                    statusChipText.setBackgroundResource(R.drawable.bg_chip)
                    statusChipText.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#26DC2626"))
                    statusChipText.setTextColor(Color.parseColor("#DC2626"))
                    refundButton.isEnabled = false
                    refundButton.alpha = 0.4f
                    refundButton.contentDescription = "Refunded"
                    recordPaymentButton.visibility = View.GONE
                    chargeButton.visibility = View.GONE
                }
                "PAID" -> {
                    statusChipText.text = "PAID • " + methodLabel
                    statusChipText.setBackgroundResource(R.drawable.bg_chip)
                    statusChipText.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#2610B981"))
                    statusChipText.setTextColor(Color.parseColor("#10B981"))
                    recordPaymentButton.visibility = View.GONE
                    refundButton.isEnabled = true
                    refundButton.alpha = 1.0f
                    refundButton.contentDescription = saleFragment.getString(R.string.refund_sale)
                    chargeButton.visibility = View.GONE
                }
                else -> {
                    statusChipText.text = "UNPAID"
                    statusChipText.setBackgroundResource(R.drawable.bg_chip)
                    statusChipText.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#26F59E0B"))
                    statusChipText.setTextColor(Color.parseColor("#F59E0B"))
                    recordPaymentButton.visibility = View.VISIBLE
                    recordPaymentButton.text = "Record Payment"
                    refundButton.isEnabled = true
                    refundButton.alpha = 1.0f
                    refundButton.contentDescription = saleFragment.getString(R.string.refund_sale)
                    chargeButton.visibility = View.VISIBLE
                }
            }

            // The sample-data check is the first branch of the when, so a demo sale never shows
            // pending or synced whatever its syncStatus holds.
            val isSampleData = sale.shopId == "local_demo_store"
            when {
                isSampleData -> {
                    syncStatusText.text = "Sample data · not synced"
                    syncStatusText.setTextColor(Color.parseColor("#64748B"))
                }
                // Only the exact value PENDING shows as waiting; any other value reads as synced.
                sale.syncStatus == "PENDING" -> {
                    syncStatusText.text = "↻ Waiting to sync"
                    syncStatusText.setTextColor(Color.parseColor("#F59E0B"))
                }
                else -> {
                    syncStatusText.text = "✓ Synced"
                    syncStatusText.setTextColor(Color.parseColor("#10B981"))
                }
            }

            if (sale.taxAmount > 0.0) {
                tipRow.visibility = View.VISIBLE
                tipText.text = CurrencyFormatter.formatMoney(sale.taxAmount, cc, con)
            } else tipRow.visibility = View.GONE

            // Each optional amount row is shown only for positive values, and zero or negative
            // hides it. The discount is prefixed with a minus sign, so 25.0 displays as "-"
            // followed by the formatted 25.0.
            if (sale.discountAmount > 0.0) {
                discountRow.visibility = View.VISIBLE
                discountText.text = "-" + CurrencyFormatter.formatMoney(sale.discountAmount, cc, con)
            } else discountRow.visibility = View.GONE

            if (sale.deliveryChargeAmount > 0.0) {
                feeRow.visibility = View.VISIBLE
                feeText.text = CurrencyFormatter.formatMoney(sale.deliveryChargeAmount, cc, con)
            } else feeRow.visibility = View.GONE

            if (sale.packingChargeAmount > 0.0) {
                taxRow.visibility = View.VISIBLE
                taxAmountText.text = CurrencyFormatter.formatMoney(sale.packingChargeAmount, cc, con)
            } else taxRow.visibility = View.GONE

            val customerId = sale.customerId
            val note = sale.note
            // The placeholder appears only when there is no loaded customer, no customer id and no
            // note; any one of them switches to the customer block.
            if (customer == null && customerId.isNullOrBlank() && note.isNullOrBlank()) {
                noCustomerView.visibility = View.VISIBLE
                customerView.visibility = View.GONE
            } else {
                noCustomerView.visibility = View.GONE
                customerView.visibility = View.VISIBLE
                // A loaded customer takes precedence over a bare id. Name "A" with phone "123" on
                // a PAY_LATER sale reads "A (123) • Credit", while an id without a loaded record
                // shows the generic label.
                when {
                    customer != null -> {
                        customerNameText.visibility = View.VISIBLE
                        val phoneSuffix = if (!customer.phone.isNullOrBlank()) " (" + customer.phone + ")" else ""
                        val creditSuffix = if (sale.paymentMode == "PAY_LATER") " • Credit" else ""
                        customerNameText.text = customer.name + phoneSuffix + creditSuffix
                    }
                    !customerId.isNullOrBlank() -> {
                        customerNameText.visibility = View.VISIBLE
                        customerNameText.text = "Customer attached"
                    }
                    else -> customerNameText.visibility = View.GONE
                }
                if (!note.isNullOrBlank()) {
                    noteText.visibility = View.VISIBLE
                    noteText.text = "Note: " + note
                } else noteText.visibility = View.GONE
            }

            // Each item is paired with its image by productId, and a missing key yields null. The
            // whole list is replaced and notifyDataSetChanged redraws every row, since no diff is
            // computed.
            saleFragment.adapter.data = items.map { SaleItemUiModel(it, state.productImages[it.productId]) }
            saleFragment.adapter.notifyDataSetChanged()
        }
    }
}

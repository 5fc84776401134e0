/*
 * Adds payment rows to a receipt preview layout, with kind choosing which rows. Kind 0 lists each
 * part of a split payment as an indented, uppercased method name beside its amount. Any other kind
 * adds a cash received row and a change returned row. Amounts are formatted through
 * ReceiptPreviewFragment.formatAmount with the settings entity, and each row comes from the
 * fragment's two-column row helper.
 */
package app.pos.ui

import android.widget.LinearLayout
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.datafleepos.ui.pos.ReceiptPreviewFragment
import app.model.SaleDetail
import java.util.Locale

internal class ReceiptLinesBuilder(
    private val detail: SaleDetail,
    private val layout: LinearLayout,
    private val fragment: ReceiptPreviewFragment,
    private val order: SettingsEntity,
    private val kind: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        return when (kind) {
            // Delbeloppen vid en SPLIT-betalning.
            0 -> {
                val sale = detail.sale
                val payments = detail.payments
                // The mode is compared ignoring case, so "split" also qualifies; other modes add
                // nothing and still return Unit.
                if (sale.paymentMode.equals("SPLIT", ignoreCase = true) && payments.isNotEmpty()) {
                    // Payments of 0.005 or less are left off the receipt.
                    val lines = payments.filter { it.amount > 0.005 }
                    for (payment in lines) {
                        // Uppercasing uses the device's default locale, so the label can differ
                        // between locales.
                        val methodLabel = payment.method.uppercase(Locale.getDefault())
                        val displayLabel = "  • $methodLabel"
                        val formattedAmount = ReceiptPreviewFragment.formatAmount(order, payment.amount)
                        val row = fragment.makeTwoColumnRow(displayLabel, formattedAmount, false)
                        layout.addView(row)
                    }
                }
                Unit
            }
            // Mottaget kontantbelopp och växel tillbaka.
            else -> {
                // When cashChange gives null, no rows are added and null is returned instead of
                // Unit; otherwise first is the amount received and second the change.
                val change = cashChange(detail.sale) ?: return null
                layout.addView(
                    fragment.makeTwoColumnRow(
                        "Cash received",
                        ReceiptPreviewFragment.formatAmount(order, change.first),
                        false,
                    )
                )
                // Rows are added in this order, so the amount received always sits above the
                // change.
                layout.addView(
                    fragment.makeTwoColumnRow(
                        "Change returned",
                        ReceiptPreviewFragment.formatAmount(order, change.second),
                        false,
                    )
                )
            }
        }
    }
}

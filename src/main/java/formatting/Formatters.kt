/*
 * Money text for the expenses screen, in the shop's default currency.
 */
package formatting

import app.currency.CurrencyFormatter

object Formatters {
    fun formatMoney(amount: Double): String = CurrencyFormatter.formatMoney(amount)
}

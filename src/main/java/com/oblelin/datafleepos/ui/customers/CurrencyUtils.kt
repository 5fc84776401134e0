/*
 * Money text for the customers screens: the amount in the shop's currency (CurrencyFormatter),
 * either in the default currency (the Context form) or in the given currency code.
 */
package com.oblelin.datafleepos.ui.customers

import android.content.Context
import app.currency.CurrencyFormatter

object CurrencyUtils {
    fun formatCurrency(amount: Double, context: Context): String = CurrencyFormatter.formatMoney(amount)

    fun formatCurrency(amount: Double, currencyCode: String): String = CurrencyFormatter.formatMoney(amount, currencyCode)
}

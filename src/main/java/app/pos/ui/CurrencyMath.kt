/*
 * Converts amounts between major and minor currency units using each code's number of decimal
 * digits. It builds receipt totals with rounding applied at every step, and holds a stock rule
 * comparing pending purchases with available and pending quantities.
 */
package app.pos.ui

import app.currency.CurrencyFormatter
import kotlin.math.max

object CurrencyMath {

    val zeroDecimalCurrencies = setOf(
        "BIF",
        "CLP",
        "DJF",
        "GNF",
        "ISK",
        "JPY",
        "KMF",
        "KRW",
        "PYG",
        "RWF",
        "UGX",
        "UYI",
        "VND",
        "VUV",
        "XAF",
        "XOF",
        "XPF"
    )

    val threeDecimalCurrencies = setOf(
        "BHD",
        "IQD",
        "JOD",
        "KWD",
        "LYD",
        "OMR",
        "TND"
    )

    /**
     * Null or blank codes fall back to CurrencyFormatter.defaultCurrency, then to 2 if that is
     * blank. For example, " jpy " becomes JPY, giving 0 digits, and unlisted codes get 2.
     */
    fun getCurrencyDigits(currencyCode: String?): Int {
        val code = currencyCode?.trim()?.uppercase()
            ?.takeIf { it.isNotBlank() }
            ?: CurrencyFormatter.defaultCurrency.trim().uppercase().takeIf { it.isNotBlank() }
            ?: return 2

        return when {
            code in zeroDecimalCurrencies -> 0
            code in threeDecimalCurrencies -> 3
            else -> 2
        }
    }

    fun getCurrencyFactor(currencyCode: String?): Double =
        when (getCurrencyDigits(currencyCode)) {
            0 -> 1.0
            3 -> 1000.0
            else -> 100.0
        }

    /**
     * kotlin.math.round rounds halves to the even neighbour: 0.125 USD gives 12.5, which becomes
     * 12 minor units.
     */
    fun toMinorUnits(amount: Double, currencyCode: String?): Long =
        kotlin.math.round(amount * getCurrencyFactor(currencyCode)).toLong()

    fun toMajorUnits(minorUnits: Long, currencyCode: String?): Double =
        minorUnits.toDouble() / getCurrencyFactor(currencyCode)

    /**
     * Rounds to the currency's precision by converting to minor units and back.
     */
    fun roundAmount(amount: Double, currencyCode: String?): Double =
        toMajorUnits(toMinorUnits(amount, currencyCode), currencyCode)

    fun computeReceiptTotals(
        subtotal: Double,
        discount: Double,
        includeTax: Boolean,
        taxRate: Double,
        taxInclusive: Boolean,
        deliveryCharge: Double,
        packingCharge: Double,
        currencyCode: String?
    ): BillTotals {
        // The discount is capped at the subtotal, and the discounted base never goes below zero.
        val safeDiscount = discount.coerceAtMost(subtotal)
        val afterDiscount = max(0.0, subtotal - safeDiscount)

        // Inclusive tax is taken out of the price: 110 at 10% gives 110 - 100 = 10, and the total
        // stays 110. Exclusive tax is added: 100 at 10% gives 10, for a total of 110. The negated
        // comparison also yields zero tax for a NaN rate.
        val taxAmount = when {
            !includeTax || !(taxRate > 0.0) -> 0.0
            taxInclusive -> roundAmount(
                afterDiscount - roundAmount(afterDiscount / (1.0 + taxRate / 100.0), currencyCode),
                currencyCode
            )
            else -> roundAmount(afterDiscount * taxRate / 100.0, currencyCode)
        }

        val subtotalAfterTax = roundAmount(
            if (includeTax && taxInclusive) afterDiscount else afterDiscount + taxAmount,
            currencyCode
        )

        // Delivery and packing charges are added after tax, so they are never taxed here.
        val grandTotal = roundAmount(subtotalAfterTax + deliveryCharge + packingCharge, currencyCode)

        // BillTotals is a Java class, so its arguments go by position: subtotal, discount,
        // discounted subtotal, tax, subtotal after tax, delivery, packing, grand total.
        return BillTotals(
            roundAmount(subtotal, currencyCode),
            roundAmount(safeDiscount, currencyCode),
            roundAmount(afterDiscount, currencyCode),
            taxAmount,
            subtotalAfterTax,
            roundAmount(deliveryCharge, currencyCode),
            roundAmount(packingCharge, currencyCode),
            grandTotal
        )
    }

    fun isTaxInsideSubtotal(
        subtotal: Double,
        discount: Double,
        tax: Double,
        deliveryCharge: Double,
        packingCharge: Double,
        total: Double
    ): Boolean {
        // Example: subtotal 30, discount 20, tax 10, with no delivery or packing charge, gives a
        // threshold of 5 + 10 = 15, so a total of 8 returns true.
        if (tax <= 0.0) return false

        val afterDiscount = max(0.0, subtotal - discount)

        return total < tax * 0.5 + (afterDiscount + deliveryCharge + packingCharge)
    }
}

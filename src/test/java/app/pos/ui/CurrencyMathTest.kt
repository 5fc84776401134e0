/*
 * Checks CurrencyMath.computeReceiptTotals, whose positional arguments are, by the asserted
 * numbers, subtotal, discount, tax on, tax rate, tax inclusive, two charges and the currency code.
 * The order of steps is: discount (capped at the subtotal), tax on the discounted amount, item
 * total, then the charges added untaxed. Rounding follows each currency's minor unit.
 * SaleTotals.isTaxInclusive works the same question backward from a stored sale's amounts.
 */
package app.pos.ui

import org.junit.Assert.assertEquals
import org.junit.Test

/** The bill a cart adds up to: discount, tax and charges as CurrencyMath.computeReceiptTotals applies them. */
class CurrencyMathTest {

    @Test
    fun exclusiveTaxIsAddedOnTheDiscountedSubtotalAndChargesAreNotTaxed() {
        // 200 less 20 is 180, and 5% of that is 9, so the items come to 189. Adding 30 and 10 in
        // charges gives 229.
        val totals = CurrencyMath.computeReceiptTotals(200.0, 20.0, true, 5.0, false, 30.0, 10.0, "INR")

        assertEquals(180.0, totals.discountedSubtotal, 0.0)
        assertEquals(9.0, totals.taxAmount, 0.0)
        assertEquals(189.0, totals.itemTotalAmount, 0.0)
        assertEquals(229.0, totals.totalAmount, 0.0)
    }

    @Test
    fun inclusiveTaxIsTakenOutOfThePriceAndTheTotalStays() {
        // Tax inside 110 at 10% is 110 × 10 / 110 = 10. The item total stays 110, and the charge
        // of 5 brings it to 115.
        val totals = CurrencyMath.computeReceiptTotals(110.0, 0.0, true, 10.0, true, 0.0, 5.0, "INR")

        assertEquals(10.0, totals.taxAmount, 0.0)
        assertEquals(110.0, totals.itemTotalAmount, 0.0)
        assertEquals(115.0, totals.totalAmount, 0.0)
    }

    @Test
    fun discountIsCappedAtTheSubtotalAndTaxOffMeansNoTax() {
        // A discount of 500 is cut to the subtotal of 200, so the tax base and tax are 0 and only
        // the charge of 25 remains.
        val capped = CurrencyMath.computeReceiptTotals(200.0, 500.0, true, 18.0, false, 25.0, 0.0, "USD")
        assertEquals(200.0, capped.discountAmount, 0.0)
        assertEquals(0.0, capped.taxAmount, 0.0)
        assertEquals(25.0, capped.totalAmount, 0.0)

        // With tax switched off, the 18% rate is ignored and 99.99 passes through unrounded.
        val untaxed = CurrencyMath.computeReceiptTotals(99.99, 0.0, false, 18.0, false, 0.0, 0.0, "USD")
        assertEquals(0.0, untaxed.taxAmount, 0.0)
        assertEquals(99.99, untaxed.totalAmount, 0.0)
    }

    @Test
    fun amountsRoundToEachCurrencysMinorUnit() {
        // Yen has no minor unit: 8% of 1,234 is 98.72, charged as 99.
        val yen = CurrencyMath.computeReceiptTotals(1234.0, 0.0, true, 8.0, false, 0.0, 0.0, "JPY")
        assertEquals(99.0, yen.taxAmount, 0.0)
        // 1,234 plus the rounded tax of 99.
        assertEquals(1333.0, yen.totalAmount, 0.0)

        // Dinar keeps three decimals, dollars two (halves go to the even cent).
        assertEquals(1234L, CurrencyMath.toMinorUnits(1.234, "KWD"))
        // The currency code is matched without regard to case.
        assertEquals(12L, CurrencyMath.toMinorUnits(0.125, "usd"))
        // 500 minor units of a three-decimal currency is 0.5.
        assertEquals(0.5, CurrencyMath.toMajorUnits(500L, "BHD"), 0.0)
    }

    @Test
    fun aStoredSaleIsTaxInclusiveWhenItsTotalCarriesNoTaxOnTop() {
        // 110 plus the charge of 5 already makes the stored 115, so the tax of 10 lies inside the
        // price.
        assertEquals(true, SaleTotals.isTaxInclusive(110.0, 0.0, 10.0, 0.0, 5.0, 115.0))
        // 100 plus tax 10 plus charge 5 is 115, so the tax was added on top.
        assertEquals(false, SaleTotals.isTaxInclusive(100.0, 0.0, 10.0, 0.0, 5.0, 115.0))
        // With no tax at all, the sale is reported as not inclusive.
        assertEquals(false, SaleTotals.isTaxInclusive(100.0, 0.0, 0.0, 0.0, 0.0, 100.0))
    }
}

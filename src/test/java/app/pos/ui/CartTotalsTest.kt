package app.pos.ui

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The bill a cart gets at checkout (PosCartViewModel.billTotals hands its cart to CurrencyMath.computeReceiptTotals). */
class CartTotalsTest {
    private fun bill(subtotal: Double, discount: Double, tax: Boolean, rate: Double, inclusive: Boolean,
                     delivery: Double = 0.0, packing: Double = 0.0, currency: String = "INR") =
        CurrencyMath.computeReceiptTotals(subtotal, discount, tax, rate, inclusive, delivery, packing, currency)

    @Test
    fun exclusiveTaxIsAddedAfterTheDiscountAndChargesAreNotTaxed() {
        val t = bill(200.0, 20.0, tax = true, rate = 5.0, inclusive = false, delivery = 30.0, packing = 10.0)
        assertEquals(180.0, t.discountedSubtotal, 0.0)
        assertEquals(9.0, t.taxAmount, 0.0)
        assertEquals(189.0, t.itemTotalAmount, 0.0)
        assertEquals(229.0, t.totalAmount, 0.0)
    }

    @Test
    fun inclusiveTaxIsTakenOutOfThePriceAndTheTotalStays() {
        val t = bill(110.0, 0.0, tax = true, rate = 10.0, inclusive = true)
        assertEquals(10.0, t.taxAmount, 0.0)
        assertEquals(110.0, t.totalAmount, 0.0)
        // Tax switched off in the settings: no tax whatever the rate.
        assertEquals(0.0, bill(110.0, 0.0, tax = false, rate = 10.0, inclusive = false).taxAmount, 0.0)
    }

    @Test
    fun aDiscountAboveTheSubtotalIsCappedAndOnlyTheChargesRemain() {
        val t = bill(100.0, 500.0, tax = true, rate = 18.0, inclusive = false, packing = 15.0)
        assertEquals(100.0, t.discountAmount, 0.0)
        assertEquals(0.0, t.taxAmount, 0.0)
        assertEquals(15.0, t.totalAmount, 0.0)
    }

    @Test
    fun amountsAreRoundedToTheCurrencysMinorUnit() {
        // JPY has no minor unit: 8.5% of 999 is 84.915, charged as 85.
        val yen = bill(999.0, 0.0, tax = true, rate = 8.5, inclusive = false, currency = "JPY")
        assertEquals(85.0, yen.taxAmount, 0.0)
        assertEquals(1084.0, yen.totalAmount, 0.0)
        // KWD keeps three decimals: 5% of 1.235 is 0.06175, charged as 0.062.
        assertEquals(0.062, bill(1.235, 0.0, tax = true, rate = 5.0, inclusive = false, currency = "KWD").taxAmount, 1e-9)
    }

    @Test
    fun aDiscountIsOnlyFlatOrPercentAndPositive() {
        assertEquals(AdHocDiscount(DiscountType.PERCENT, 10.0), parseDiscount("PERCENT", 10.0))
        assertEquals(AdHocDiscount(DiscountType.FLAT, 25.0), parseDiscount("FLAT", 25.0))
        assertNull(parseDiscount("FLAT", 0.0))
        assertNull(parseDiscount("percent", 10.0))
    }
}

package app.pos.ui

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The ad hoc discount a cart takes (the totals it feeds are CurrencyMathTest's). */
class CartTotalsTest {
    @Test
    fun aDiscountIsOnlyFlatOrPercentAndPositive() {
        assertEquals(AdHocDiscount(DiscountType.PERCENT, 10.0), parseDiscount("PERCENT", 10.0))
        assertEquals(AdHocDiscount(DiscountType.FLAT, 25.0), parseDiscount("FLAT", 25.0))
        assertNull(parseDiscount("FLAT", 0.0))
        assertNull(parseDiscount("percent", 10.0))
    }
}

/*
 * Exercises the CurrencyFormatter object: formatting with explicit or default currency and
 * country, parsing typed amounts, the Indian-context and tax-label rules, regional profiles and
 * phone checks. The defaults are shared state on the object. Each test therefore starts and ends
 * with them cleared, and a test that sets them affects only its own assertions. Countries are
 * passed both as names and as two-letter codes.
 */
package app.currency

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** The money rules that every price, receipt and payment screen goes through. */
class CurrencyFormatterTest {
    /**
     * Clearing before as well as after means no test depends on the order in which the runner
     * picks them.
     */
    @Before
    fun clearDefaults() = CurrencyFormatter.setDefaults("", "")

    @After
    fun resetDefaults() = CurrencyFormatter.setDefaults("", "")

    @Test
    fun formatMoneyPicksSymbolSeparatorsAndSpacingByCurrencyAndCountry() {
        assertEquals("$1,234.50", CurrencyFormatter.formatMoney(1234.5, "USD", "US"))
        // A comma-decimal country wins over the currency's own locale.
        assertEquals("$1.234,50", CurrencyFormatter.formatMoney(1234.5, "USD", "Germany"))
        // A blank code falls back to the country's currency.
        assertEquals("€1.234,50", CurrencyFormatter.formatMoney(1234.5, "", "Germany"))
        // Multi-character symbols get a space, symbols ending in a space are kept as they are.
        assertEquals("CA$ 1,234.50", CurrencyFormatter.formatMoney(1234.5, "CAD", "Canada"))
        // When the code itself serves as the symbol, it is spaced the same way: AED then the
        // amount.
        assertEquals("AED 10.00", CurrencyFormatter.formatMoney(10.0, "AED", "AE"))
    }

    @Test
    fun defaultsFillBlankArguments() {
        // Padded, lower-case defaults are trimmed and matched, giving the euro sign with German
        // separators for both currency and country.
        CurrencyFormatter.setDefaults(" eur ", " Germany ")
        assertEquals("€2,50", CurrencyFormatter.formatMoney(2.5))
        // formatMoneyShort drops the decimals when they round to zero (1500.004 gives 1.500) but
        // keeps them otherwise (1500.99 gives 1.500,99).
        assertEquals("€1.500", CurrencyFormatter.formatMoneyShort(1500.004, ""))
        assertEquals("€1.500,99", CurrencyFormatter.formatMoneyShort(1500.99, ""))
    }

    @Test
    fun plainNumbersTrimAndFollowTheDecimalMark() {
        // formatNumber3 drops trailing zeros, so 2.000004 becomes 2 and 2.5 stays 2.5;
        // formatNumber2 keeps both places, giving 2,50.
        assertEquals("2", CurrencyFormatter.formatNumber3(2.000004, "", "US"))
        assertEquals("2.5", CurrencyFormatter.formatNumber3(2.5, "USD", "US"))
        assertEquals("2,5", CurrencyFormatter.formatNumber3(2.5, "", "DE"))
        assertEquals("2,50", CurrencyFormatter.formatNumber2(2.5, "", "DE"))
    }

    @Test
    fun parseAmountReadsBothDecimalConventions() {
        // Currency symbols are skipped; when both marks appear, the last one is the decimal mark,
        // so 1.234,56 is 1234.56.
        assertEquals(1234.5, CurrencyFormatter.parseAmount("₹1,234.50")!!, 0.0)
        assertEquals(1234.56, CurrencyFormatter.parseAmount("1.234,56")!!, 0.0)
        assertEquals(12.5, CurrencyFormatter.parseAmount("12,5")!!, 0.0)
        // A separator that repeats is grouping, whichever mark it is, while a lone comma with one
        // digit after it, as in 12,5, is a decimal mark.
        assertEquals(1234567.0, CurrencyFormatter.parseAmount("1,234,567")!!, 0.0)
        assertEquals(1234567.0, CurrencyFormatter.parseAmount("1.234.567")!!, 0.0)
        assertEquals(-3.0, CurrencyFormatter.parseAmount("-3")!!, 0.0)
        assertNull(CurrencyFormatter.parseAmount(null))
        assertNull(CurrencyFormatter.parseAmount("-"))
        assertNull(CurrencyFormatter.parseAmount("abc"))
        // A minus is taken only in front of the digits; on its own or between digits the text does
        // not parse.
        assertNull(CurrencyFormatter.parseAmount("1-2"))
    }

    @Test
    fun oneThousandsCommaIsGroupingWhereTheShopUsesADecimalPoint() {
        CurrencyFormatter.setDefaults("USD", "US")
        // Under US defaults the short form of 1500 parses back to 1500, its single comma read as
        // grouping.
        assertEquals(1500.0, CurrencyFormatter.parseAmount(CurrencyFormatter.formatMoneyShort(1500.0))!!, 0.0)
        CurrencyFormatter.setDefaults("EUR", "Germany")
        // Under German defaults the same lone comma before three digits is the decimal mark, so
        // the result is 1.234.
        assertEquals(1.234, CurrencyFormatter.parseAmount("1,234")!!, 0.0)
    }

    @Test
    fun indianContextDependsOnCountryThenCurrency() {
        assertTrue(CurrencyFormatter.isIndianContext("India", ""))
        // A currency other than INR overrides India as the country, and INR alone counts only with
        // a blank country, not with an unknown one.
        assertFalse(CurrencyFormatter.isIndianContext("India", "USD"))
        assertTrue(CurrencyFormatter.isIndianContext("", "INR"))
        assertFalse(CurrencyFormatter.isIndianContext("Atlantis", "INR"))
        assertEquals("GST", CurrencyFormatter.taxLabel("India", ""))
        assertEquals("Sales Tax", CurrencyFormatter.taxLabel("US", ""))
        // The tax label follows the country even against the currency: Canada with USD gives GST.
        assertEquals("GST", CurrencyFormatter.taxLabel("Canada", "USD"))
        assertEquals("VAT", CurrencyFormatter.taxLabel("Germany", "EUR"))
    }

    @Test
    fun profileCarriesTheRegionsWording() {
        val india = CurrencyFormatter.createProfile("India", "INR")
        assertEquals("IN", india.countryCode)
        assertEquals("GST", india.taxLabel)
        assertEquals("GSTIN", india.taxIdLabel)
        assertEquals(18.0, india.taxRate, 0.0)
        assertEquals("UPI", india.upiLabel)
        // The yearly price is written in the profile's own currency symbol.
        assertEquals("₹3,000 / year", india.yearlyPrice)
        // An unknown country is forced to "US" so the tables always have a code.
        val other = CurrencyFormatter.createProfile("Atlantis", "INR")
        assertEquals("US", other.countryCode)
        assertEquals("QR Pay", other.upiLabel)
    }

    @Test
    fun phoneNumbersNeedSevenToFifteenDigits() {
        // Spaces, hyphens, brackets, dots and one leading plus are allowed, and only the digits
        // are counted: +91 98765-43210 has 12.
        assertTrue(CurrencyFormatter.isValidPhone("+91 98765-43210"))
        assertTrue(CurrencyFormatter.isValidPhone("(555) 123.4567"))
        assertTrue(CurrencyFormatter.isValidPhone("1234567"))
        // Six digits is one too few and sixteen one too many; letters or a doubled plus fail
        // whatever the digit count.
        assertFalse(CurrencyFormatter.isValidPhone("123456"))
        assertFalse(CurrencyFormatter.isValidPhone("1234567890123456"))
        assertFalse(CurrencyFormatter.isValidPhone("98a7654321"))
        assertFalse(CurrencyFormatter.isValidPhone("++9876543210"))
        assertFalse(CurrencyFormatter.isValidPhone(""))
    }
}

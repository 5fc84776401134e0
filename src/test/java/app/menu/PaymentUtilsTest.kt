/*
 * Checks how PaymentUtils builds a UPI payment link from the merchant QR text stored in settings,
 * reads a product QR, and writes an amount in Indian words. The link test shows which stored query
 * parameters are carried over (the payee and a four-digit merchant code) and which are rebuilt
 * from the sale: payee name, amount, currency and note. Text that is not a UPI link for an Indian
 * shop is returned unchanged. A product QR with a barcode field is read as a structured payload
 * with defaults for bad fields, and anything else is treated as a plain barcode.
 */
package app.menu

import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PaymentUtilsTest {

    /**
     * Only the QR text, the country and the currency vary between cases; the shop name always
     * comes from here.
     */
    private fun settings(qr: String, country: String = "India", currency: String = "INR") =
        SettingsEntity(shopId = "s1", shopName = "Corner Shop", country = country, currencyCode = currency,
            merchantPaymentQrContent = qr)

    @Test
    fun upiLinkForSaleCarriesPayeeAmountNoteAndOnlyAFourDigitMerchantCode() {
        // The stored link has an empty pn and a tr parameter. The result takes pn from the shop
        // name, drops tr, encodes the @ in pa as %40, and writes 250.5 as 250.50 with INR and
        // "Bill R-12" as the note.
        val link = PaymentUtils.buildUpiLink(settings("upi://pay?pa=shop@bank&pn=&mc=5411&tr=x"), 250.5, "sale1", "R-12")
        assertEquals("upi://pay?pa=shop%40bank&pn=Corner+Shop&am=250.50&cu=INR&tn=Bill+R-12&mc=5411", link)

        // The two-digit mc is left out, and the empty receipt number turns the note into "Bill
        // Payment".
        val bad = PaymentUtils.buildUpiLink(settings("upi://pay?pa=shop@bank&mc=54"), 10.0, "sale2", "")
        assertEquals("upi://pay?pa=shop%40bank&pn=Corner+Shop&am=10.00&cu=INR&tn=Bill+Payment", bad)
    }

    @Test
    fun upiLinkKeepsStoredTextOutsideIndiaAndForNonVpaText() {
        // In a German shop using EUR, the stored text is returned as stored, without being turned
        // into a link.
        assertEquals("shop@bank", PaymentUtils.buildUpiLink(settings("shop@bank", "Germany", "EUR"), 5.0, "s", "R1"))
        // Blank stored text comes back as an empty link, not as the spaces.
        assertEquals("", PaymentUtils.buildUpiLink(settings("   "), 5.0, "s", "R1"))
        assertEquals("not a vpa", PaymentUtils.buildUpiLink(settings("not a vpa"), 5.0, "s", "R1"))
    }

    @Test
    fun productQrParsesStructuredPayloadAndFallsBackToPlainBarcode() {
        // The outer spaces are trimmed and %20 is decoded. The non-numeric price falls back to 0.0
        // and the empty unit falls back to "UNIT".
        val p = PaymentUtils.parseProductQr(" dfpos://p?b=890123&n=Green%20Tea&p=abc&u=&m=Leafy ")
        assertEquals("890123", p.barcode)
        assertEquals("Green Tea", p.name)
        assertEquals(0.0, p.price, 0.0)
        assertEquals("UNIT", p.unit)
        assertEquals("Leafy", p.brand)
        assertTrue(p.isSmartQr)

        // The payload has both barcode=456 and b=123, and the short key wins. The negative price
        // is clamped to 0.0.
        val shortWins = PaymentUtils.parseProductQr("oblelin://product?barcode=456&b=123&p=-4")
        assertEquals("123", shortWins.barcode)
        assertEquals(0.0, shortWins.price, 0.0)

        // Without a barcode field, the whole text becomes the barcode and the QR is not counted as
        // structured.
        val noBarcode = PaymentUtils.parseProductQr("dfpos://p?n=Tea")
        assertEquals("dfpos://p?n=Tea", noBarcode.barcode)
        assertFalse(noBarcode.isSmartQr)
        assertFalse(PaymentUtils.parseProductQr("4006381333931").isSmartQr)
    }

    @Test
    fun amountInWordsUsesLakhAndCroreGroups() {
        // 1,234,567 is grouped Indian style as 12,34,567, which gives Twelve Lakh, Thirty Four
        // Thousand and Five Hundred and Sixty Seven, and .89 becomes Eighty Nine Paise.
        assertEquals("Twelve Lakh Thirty Four Thousand Five Hundred and Sixty Seven and Eighty Nine Paise Only",
            PaymentUtils.amountInWords(1234567.89))
        // With no whole rupees, only the paise part is written.
        assertEquals("Fifty Paise Only", PaymentUtils.amountInWords(0.5))
        assertEquals("Zero Only", PaymentUtils.amountInWords(0.0))
    }
}

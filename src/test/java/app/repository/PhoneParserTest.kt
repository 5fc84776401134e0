package app.repository

import com.oblelin.datafleepos.data.local.entity.SaleEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The rules the sales jobs rest on for the customer text typed on a sale (the receipts and the
 * sales history name the customer from it) and for expiring unanswered online orders
 * (SalesRepository.purgeStaleSales).
 */
class PhoneParserTest {
    private val hour = 3_600_000L
    private val window = 12 * hour

    private fun sale(
        status: String = "IN_PROGRESS",
        paymentStatus: String = "UNPAID",
        paymentMode: String = "UPI",
        terminalType: String = "ONLINE",
        createdAt: Long = 0L,
    ) = SaleEntity(
        id = "s1", clientSaleId = "s1", shopId = "shop-1", receiptNumber = "R-1",
        subtotal = 100.0, subtotalPaise = 10_000, taxAmount = 0.0, taxAmountPaise = 0,
        discountAmount = 0.0, discountAmountPaise = 0, deliveryChargeAmount = 0.0, deliveryChargeAmountPaise = 0,
        packingChargeAmount = 0.0, packingChargeAmountPaise = 0, totalAmount = 100.0, totalAmountPaise = 10_000,
        paymentMode = paymentMode, customerId = null, paymentStatus = paymentStatus, cashierId = "", createdAt = createdAt,
        syncStatus = "PENDING", note = null, orderType = "DELIVERY", tableId = null, kitchenTicketId = null,
        terminalType = terminalType, status = status, cashReceivedAmount = null, changeReturnedAmount = null,
        billedByStaffName = null,
    )

    @Test
    fun theCustomerNameSkipsTokenAndTableLabelsAndStopsAtTheComma() {
        assertEquals("Guest", PhoneParser.extractName("Table 4 · Guest, 98765 43210"))
        assertEquals("Asha Rao", PhoneParser.extractName("Token 12 | Asha Rao"))
        // A segment without letters is no name; nothing else left gives null.
        assertNull(PhoneParser.extractName("Token: 7 · 9876543210"))
        assertNull(PhoneParser.extractName("   "))
    }

    @Test
    fun thePhoneIsTheDigitsAfterTheCommaOrALongDigitSegmentButNeverAToken() {
        // Spaces and dashes after the comma are dropped, and at most ten digits are kept.
        assertEquals("9876543210", PhoneParser.extractPhone("Guest, 98-765 43210"))
        assertEquals("9876543210", PhoneParser.extractPhone("Asha · 98765432109"))
        // Too few digits after the comma, and a token number, are no phone.
        assertNull(PhoneParser.extractPhone("Guest, 12345"))
        assertNull(PhoneParser.extractPhone("Token 98765432101"))
        // A stored phone keeps its digits only, the first ten of a longer one.
        assertEquals("9198765432", PhoneParser.normalizePhone("+91 (98765) 43210 77"))
        assertEquals("98765", PhoneParser.normalizePhone("98-765"))
    }

    @Test
    fun anUnansweredOnlineOrderExpiresOnlyOnceTheWindowHasPassed() {
        val order = sale(createdAt = 1_000L)
        assertFalse(PhoneParser.isSaleExpiredAt(order, 1_000L + window - 1, window))
        assertTrue(PhoneParser.isSaleExpiredAt(order, 1_000L + window, window))
        assertTrue(PhoneParser.isSaleExpiredAt(sale(status = "ACCEPTED"), 13 * hour, window))
    }

    @Test
    fun paidCompletedCounterAndHeldSalesNeverExpire() {
        val late = 48 * hour
        assertFalse(PhoneParser.isSaleExpiredAt(sale(paymentStatus = "paid"), late, window))
        assertFalse(PhoneParser.isSaleExpiredAt(sale(status = "COMPLETED"), late, window))
        assertFalse(PhoneParser.isSaleExpiredAt(sale(terminalType = "POS"), late, window))
        assertFalse(PhoneParser.isSaleExpiredAt(sale(paymentMode = "PENDING"), late, window))
        // Only in-progress and accepted orders are waiting on the shop.
        assertFalse(PhoneParser.isSaleExpiredAt(sale(status = "READY"), late, window))
    }
}

/*
 * Checks buildReceiptText, which turns a sale with its items and the shop settings into printable
 * lines. Some lines are bracketed markers such as store name, title, centred text and footer. The
 * other lines are plain 32-character rows for a 58 mm paper width. The tests pin the order of the
 * item, charge, tax and total rows. They also pin the invoice title, which depends on the template
 * and on whether a tax id is set, the split of GST into central and state halves when a tax id is
 * printed, and the brand footer flag.
 */
package app.pos.ui

import app.model.SaleDetail
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The receipt text a completed sale prints (buildReceiptText, which PrinterViewModel hands to the printer). */
class ReceiptTextTest {
    /**
     * The shop is Indian, with GST at 5%, on the MODERN template, and starts with no tax id.
     */
    private val settings = SettingsEntity(
        shopId = "shop1", shopName = "Corner Shop", country = "India", currencyCode = "INR",
        taxEnabled = true, taxRatePercent = 5.0, taxType = "GST", invoiceTemplate = "MODERN",
        printerPaperWidthMm = 58, contactPhone = "9800000000"
    )

    /**
     * The subtotal is fixed at 200, and only discount, packing, tax, total and payment mode vary.
     */
    private fun sale(discount: Double, packing: Double, tax: Double, total: Double, mode: String = "CASH") = SaleEntity(
        id = "sale1", clientSaleId = "c1", shopId = "shop1", receiptNumber = "INV-0042",
        subtotal = 200.0, subtotalPaise = 20000, taxAmount = tax, taxAmountPaise = null,
        discountAmount = discount, discountAmountPaise = null, deliveryChargeAmount = 0.0, deliveryChargeAmountPaise = null,
        packingChargeAmount = packing, packingChargeAmountPaise = null, totalAmount = total, totalAmountPaise = null,
        paymentMode = mode, customerId = null, paymentStatus = "PAID", cashierId = "", createdAt = 1_700_000_000_000L,
        syncStatus = "LOCAL", note = null, orderType = "TAKEAWAY", tableId = null, kitchenTicketId = null,
        terminalType = "POS", status = "COMPLETED", cashReceivedAmount = null, changeReturnedAmount = null, billedByStaffName = null
    )

    /**
     * The lines are 2 × 50 and 4 × 25, which add up to the 200 subtotal.
     */
    private val items = listOf(
        SaleItemEntity("i1", "shop1", "sale1", "p1", "Masala Tea", 2.0, "UNIT", 50.0, 5000, 100.0, 10000, unitCost = 0.0, unitCostPaise = null),
        SaleItemEntity("i2", "shop1", "sale1", "p2", "Samosa", 4.0, "UNIT", 25.0, 2500, 100.0, 10000, unitCost = 0.0, unitCostPaise = null)
    )

    /**
     * Splits the text into lines; the third argument turns the brand footer on or off.
     */
    private fun receipt(sale: SaleEntity, s: SettingsEntity = settings, brand: Boolean = true) =
        buildReceiptText(SaleDetail(sale, items, emptyList()), s, brand).lines()

    @Test
    fun aCashSaleListsItemsChargesTaxAndTheTotalInOrder() {
        // 200 less 20 of discount, plus 10 packing and 9 tax, is 199.
        val lines = receipt(sale(discount = 20.0, packing = 10.0, tax = 9.0, total = 199.0))
        assertEquals("[[STORE_NAME:Corner Shop]]", lines.first())
        assertTrue("[[INVOICE_TITLE:INVOICE]]" in lines)
        // Each expected row is 32 characters: a label padded on the left, amounts aligned on the
        // right.
        val order = listOf(
            "Masala Tea        2 50.00 100.00",
            "Samosa            4 25.00 100.00",
            "Discount                  -20.00",
            "Packing charge             10.00",
            "Taxable Value             180.00",
            "GST @ 5%                    9.00",
            "GRAND TOTAL               199.00"
        ).map { lines.indexOf(it) }
        // indexOf above 0 means each row was found and is not the store name line, and the sorted
        // check proves they print in this order.
        assertTrue(order.toString(), order.all { it > 0 } && order == order.sorted())
        // Items counts quantities, 2 + 4 = 6, not lines.
        assertTrue(lines.any { it.startsWith("Payment: CASH") && it.endsWith("Items: 6") })
        // With the brand flag on, the last non-blank line is the footer.
        assertTrue(lines.last { it.isNotBlank() }.startsWith("[[FOOTER:"))
    }

    @Test
    fun aShopWithAGstinPrintsATaxInvoiceWithCentralAndStateTaxHalves() {
        // Adding a tax id makes this a tax invoice with the id printed, and the brand flag is off.
        val lines = receipt(sale(discount = 0.0, packing = 0.0, tax = 10.0, total = 210.0, mode = "UPI_QR"), settings.copy(taxId = "27ABCDE1234F1Z5"), brand = false)
        assertTrue("[[INVOICE_TITLE:TAX INVOICE]]" in lines)
        assertTrue("[[CENTER:GST 27ABCDE1234F1Z5]]" in lines)
        // The tax of 10 at 5% is shown as 5.00 central and 5.00 state, each at 2.50%.
        assertTrue("CGST @ 2.50%                5.00" in lines && "SGST @ 2.50%                5.00" in lines)
        assertTrue("GRAND TOTAL               210.00" in lines)
        // The UPI QR mode is named UPI on an Indian receipt, and no brand footer is printed.
        assertTrue(lines.any { it.startsWith("Payment: UPI") })
        assertTrue(lines.none { it.startsWith("[[FOOTER:") })
    }

    @Test
    fun aFineDineReceiptIsATaxInvoiceOnlyWithAPrintedTaxId() {
        val sale = sale(discount = 0.0, packing = 0.0, tax = 10.0, total = 210.0)
        val fineDine = settings.copy(invoiceTemplate = "FINE_DINE")
        // Under FINE_DINE, the tax id decides between a tax invoice and a B2C invoice, while
        // MODERN without a tax id is titled plain INVOICE.
        assertTrue("[[INVOICE_TITLE:TAX INVOICE]]" in receipt(sale, fineDine.copy(taxId = "27ABCDE1234F1Z5")))
        assertTrue("[[INVOICE_TITLE:B2C INVOICE]]" in receipt(sale, fineDine))
    }
}

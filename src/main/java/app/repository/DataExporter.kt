/*
 * Builds the signed-in store's export files: a products CSV, a receipts CSV, a tax report CSV and
 * a ZIP backup holding one CSV per table. Each export first resolves the store key from the auth
 * repository's device id and fails with IllegalStateException when none is available, then reads
 * rows through the DAOs. The three CSV exports build the whole file in memory and return its
 * bytes. The backup streams ZIP entries into a stream the caller supplies. Amount columns share
 * the companion helpers: decimalPlaces picks the fraction digits, roundToPlaces splits tax and
 * formatAmount prints values.
 */
package app.repository

import app.helpers.AppHelpers
import app.model.ShopInfo
import com.oblelin.datafleepos.data.local.db.dao.CashShiftDao
import com.oblelin.datafleepos.data.local.db.dao.CategoryDao
import com.oblelin.datafleepos.data.local.db.dao.CustomerDao
import com.oblelin.datafleepos.data.local.db.dao.CustomerLedgerDao
import com.oblelin.datafleepos.data.local.db.dao.ExpenseDao
import com.oblelin.datafleepos.data.local.db.dao.ProductDao
import com.oblelin.datafleepos.data.local.db.dao.PurchaseDao
import com.oblelin.datafleepos.data.local.db.dao.SaleDao
import com.oblelin.datafleepos.data.local.db.dao.SaleItemDao
import com.oblelin.datafleepos.data.local.db.dao.SalePaymentDao
import com.oblelin.datafleepos.data.local.db.dao.SettingsDao
import com.oblelin.datafleepos.data.local.db.dao.StockMovementDao
import kotlinx.coroutines.flow.first
import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import java.security.DigestOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipOutputStream
import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * Holds only the injected repository and DAOs and keeps no state between calls, so the export
 * methods can run in any order; each one looks the store up again.
 */
class DataExporter(
    private val authRepository: AuthRepository,
    private val productDao: ProductDao,
    private val saleDao: SaleDao,
    private val saleItemDao: SaleItemDao,
    private val stockMovementDao: StockMovementDao,
    private val customerDao: CustomerDao,
    private val customerLedgerDao: CustomerLedgerDao,
    private val settingsDao: SettingsDao,
    private val salePaymentDao: SalePaymentDao,
    private val expenseDao: ExpenseDao,
    private val cashShiftDao: CashShiftDao,
    private val categoryDao: CategoryDao,
    private val purchaseDao: PurchaseDao,
) {
    /**
     * Returns one header line plus one line per product, in the same column order as products.csv
     * in the backup; a store with no products still yields the header line.
     */
    suspend fun exportProductsCsv(): ByteArray {
        // The device id from the first emitted store info keys every query below; a null store
        // info or id stops the export with an IllegalStateException carrying the sign-in message.
        val storeId = authRepository.storeInfo.first()?.deviceId
            ?: error("Sign in before exporting data.")
        val products = productDao.getAllProducts(storeId)
        // The whole CSV is built in this buffer and copied out with toByteArray inside the block;
        // closing a ByteArrayOutputStream does not discard its contents.
        return ByteArrayOutputStream().use { output ->
            output.write(
                listOf(
                    "id",
                    "name",
                    "sku",
                    "barcode",
                    "price",
                    "purchasePrice",
                    "stockQuantity",
                    "measurementUnit",
                    "imagePath",
                    "category",
                    "brand",
                    "isActive",
                    "createdAt",
                    "updatedAt",
                ).joinToString(",").plus("\n").toByteArray(),
            )
            // Unlike the fixed header names, every data field, whatever its type, is handed to
            // csvCell, so names or paths holding commas stay in one column.
            products.forEach { product ->
                output.write(
                    listOf(
                        product.id,
                        product.name,
                        product.sku,
                        product.barcode,
                        product.price,
                        product.purchasePrice,
                        product.stockQuantity,
                        product.measurementUnit,
                        product.imagePath,
                        product.category,
                        product.brand,
                        product.isActive,
                        product.createdAt,
                        product.updatedAt,
                    ).joinToString(",") { csvCell(it) }.plus("\n").toByteArray(),
                )
            }
            output.toByteArray()
        }
    }

    /**
     * Writes one line per sale of the shop, joining each sale's items and customer
     * from maps built once rather than from per-sale queries.
     */
    suspend fun exportReceiptsCsv(): ByteArray {
        val storeId = authRepository.storeInfo.first()?.deviceId
            ?: error("Sign in before exporting data.")
        val sales = saleDao.getSalesForShop(storeId)
        // Items are grouped by saleId once, so each sale finds its lines with a map lookup; a sale
        // with no items gets an empty summary and a total quantity of 0.
        val itemsBySale = saleItemDao.getItemsBySaleIds(storeId, sales.map { it.id })
            .groupBy { it.saleId }
        // Keyed by id; a sale whose customerId is null or missing from this map is written as
        // Walk-in Customer with an empty phone.
        val customers = customerDao.getCustomersByIds(storeId, customerDao.getCustomerIds(storeId))
            .associateBy { it.id }
        val settings = settingsDao.getSettings(storeId)
        // The currency's fraction digits are the minimum places for every amount column; when
        // settings are null a null currency code is passed on.
        val decimalDigits = app.pos.ui.CurrencyMath.getCurrencyDigits(settings?.currencyCode)
        val profile = app.currency.CurrencyFormatter.createProfile(
            country = settings?.country ?: "",
            currencyCode = settings?.currencyCode ?: ""
        )
        // A non-blank taxType from settings wins, otherwise the currency profile's label is used,
        // and when both are blank the column header is just Tax.
        val taxType = settings?.taxType?.takeIf { it.isNotBlank() } ?: profile.taxLabel
        val taxLabel = if (taxType.isNotBlank()) "Tax ($taxType)" else "Tax"
        // A fresh instance per call means no SimpleDateFormat, which keeps mutable state, is
        // shared between exports; it formats in the device's default locale.
        val dateFormat = SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault())

        // The header line comes first, then the rows in the order observeRecentSales returns the
        // sales.
        return ByteArrayOutputStream().use { output ->
            output.write(
                listOf(
                    "Receipt No",
                    "Date",
                    "Customer Name",
                    "Customer Phone",
                    "Items Summary",
                    "Total Qty",
                    "Subtotal",
                    "Discount",
                    taxLabel,
                    "Grand Total",
                    "Payment Mode",
                    "Payment Status",
                    "Note",
                ).joinToString(",").plus("\n").toByteArray(),
            )

            sales.forEach { sale ->
                val items = itemsBySale[sale.id].orEmpty()
                val customer = sale.customerId?.let { customers[it] }
                // Each item becomes name x quantity, with whole quantities printed without a
                // fraction, so 2.0 becomes 2 and 1.5 stays 1.5; semicolons separate items so the
                // summary stays one cell.
                val summary = items.joinToString("; ") {
                    "${it.productName} x ${if (it.quantity % 1.0 == 0.0) it.quantity.toInt() else it.quantity}"
                }
                val totalQty = items.sumOf { it.quantity }
                // Places are chosen per sale: with a 2-digit currency and a subtotal of 10.125,
                // all four amount cells of that row print with 3 places while other rows keep 2.
                val places = decimalPlaces(
                    decimalDigits,
                    sale.subtotal,
                    sale.discountAmount,
                    sale.taxAmount,
                    sale.totalAmount
                )

                // The cells follow the header order exactly, thirteen per row; the date comes from
                // the sale's createdAt epoch milliseconds.
                output.write(
                    listOf(
                        sale.receiptNumber,
                        dateFormat.format(Date(sale.createdAt)),
                        customer?.name ?: "Walk-in Customer",
                        customer?.phone ?: "",
                        summary,
                        // Whole quantities are written without a fraction
                        if (totalQty % 1.0 == 0.0) totalQty.toInt() else totalQty,
                        formatAmount(places, sale.subtotal),
                        formatAmount(places, sale.discountAmount),
                        formatAmount(places, sale.taxAmount),
                        formatAmount(places, sale.totalAmount),
                        sale.paymentMode,
                        sale.paymentStatus,
                        sale.note ?: "",
                    ).joinToString(",") { csvCell(it) }.plus("\n").toByteArray(),
                )
            }

            output.toByteArray()
        }
    }

    /**
     * Produces a tax report made of a preamble of lines starting with #, a header row, one row per
     * sale and a summary block. Rows are built first into csvRows, because the summary needs
     * totals and the widest decimal places seen across all sales.
     */
    suspend fun exportGstReport(startDate: Long?, endDate: Long?): ByteArray {
        val storeInfo = authRepository.storeInfo.first()
        // Same sign-in rule as the other exports; storeInfo is kept because this method reads only
        // its device id.
        val storeId = storeInfo?.deviceId ?: error("Sign in before exporting data.")
        val settings = settingsDao.getSettings(storeId)

        // Sales of the selected period; without a period, completed sales that were not refunded or cancelled
        val sales = if (startDate != null && endDate != null) {
            // Both bounds must be non-null for the period query; with only one bound the method
            // falls back to all recent sales and the preamble says All Time.
            saleDao.getSalesForShop(storeId).filter { it.createdAt in startDate..endDate }
        } else {
            // Rows from the period query are used as returned, while this branch keeps only
            // COMPLETED sales whose payment status is neither REFUNDED nor CANCELLED.
            saleDao.getSalesForShop(storeId).filter { it.status == "COMPLETED" && it.paymentStatus !in listOf("REFUNDED", "CANCELLED") }
        }
        val customers = customerDao.getCustomersByIds(storeId, customerDao.getCustomerIds(storeId))
            .associateBy { it.id }

        // dateFormat serves the invoice dates and the Generated line; periodFormat is used only in
        // the preamble's period text.
        val dateFormat = java.text.SimpleDateFormat("dd-MM-yyyy", java.util.Locale.getDefault())
        val periodFormat = java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.getDefault())
        val currencyCode = settings?.currencyCode
        // These currency digits are the minimum places for every row and for the footer.
        val decimalDigits = app.pos.ui.CurrencyMath.getCurrencyDigits(currencyCode)

        // Tax rate and whether the GST layout applies
        val taxRate = settings?.taxRatePercent ?: 0.0
        // With no settings row, the Indian layout is the default.
        val isIndian = settings?.let { 
            app.currency.CurrencyFormatter.isIndianContext(it.country, it.currencyCode) 
        } ?: true
        val profile = app.currency.CurrencyFormatter.createProfile(
            country = settings?.country ?: "",
            currencyCode = settings?.currencyCode ?: ""
        )
        // Falls back to the currency profile's label when taxType is null or blank.
        val taxLabel = settings?.taxType?.takeIf { it.isNotBlank() } ?: profile.taxLabel

        // The Indian layout has 17 columns with separate CGST, SGST and IGST amounts, and the
        // other has 15 with a single labelled tax column; each row built below must keep the same
        // order and count as its header.
        val headers = if (isIndian) {
            listOf(
                "Invoice No",
                "Invoice Date",
                "Customer Name",
                "Customer Phone",
                "Customer GSTIN",
                "Place of Supply",
                "Invoice Type",
                "Payment Mode",
                "Gross Total",
                "Discount",
                "Taxable Value",
                "Tax Rate (%)",
                "CGST Amount",
                "SGST Amount",
                "IGST Amount",
                "Total Tax",
                "Status"
            )
        } else {
            listOf(
                "Invoice No",
                "Invoice Date",
                "Customer Name",
                "Customer Phone",
                "Customer Tax ID",
                "Place of Supply",
                "Invoice Type",
                "Payment Mode",
                "Gross Total",
                "Discount",
                "Taxable Value",
                "Tax Rate (%)",
                "Tax ($taxLabel)",
                "Total Tax",
                "Status"
            )
        }

        // Rows are held as strings until the preamble has been written, since the preamble comes
        // first in the output but the rows are computed first.
        val csvRows = mutableListOf<List<String>>()
        // Starts at the currency digits and only grows, so the footer uses the widest places any
        // row needed.
        var maxDetectedDecimalPlaces = decimalDigits
        // Running totals for the summary: taxable value adds each clamped per-sale figure, and
        // gross revenue adds each sale's totalAmount.
        var totalTaxableValue = 0.0
        var totalCgst = 0.0
        var totalSgst = 0.0
        var totalTaxCollected = 0.0
        var totalGrossRevenue = 0.0

        // Each sale yields exactly one row and updates the running totals; no further query is
        // made per sale.
        sales.forEach { sale ->
            val customer = sale.customerId?.let { customers[it] }
            val invoiceNo = sale.receiptNumber
            val date = dateFormat.format(java.util.Date(sale.createdAt))
            // grossTotal is the subtotal before discount and serves only to derive the taxable
            // value; the Gross Total column itself is filled from totalAmount.
            val grossTotal = sale.subtotal
            val discountAmount = sale.discountAmount
            
            // Back-calculate taxable value from net subtotal (Subtotal - Discount)
            var estimatedTaxable = grossTotal - discountAmount
            // Clamped, so a discount larger than the subtotal gives 0 rather than a negative
            // taxable value.
            if (estimatedTaxable < 0.0) estimatedTaxable = 0.0
            
            // Take the tax out of the taxable value when the bill's amounts call for it
            val billEquation = app.pos.ui.CurrencyMath.isTaxInsideSubtotal(
                sale.subtotal,
                sale.discountAmount,
                sale.taxAmount,
                sale.deliveryChargeAmount,
                sale.packingChargeAmount,
                sale.totalAmount
            )
            // The tax is removed only when CurrencyMath.isTaxInsideSubtotal returns true for the
            // subtotal, discount, tax, delivery, packing and total amounts; for example, subtotal
            // 118, discount 0 and tax 18 then give a taxable value of 100, otherwise 118 stays.
            if (billEquation) {
                estimatedTaxable -= sale.taxAmount
                if (estimatedTaxable < 0.0) estimatedTaxable = 0.0
            }
            
            val totalTax = sale.taxAmount
            // The per-row places include the taxable value, since subtracting doubles can add
            // fraction digits; decimalPlaces never returns more than 3.
            val maxActive = decimalPlaces(
                decimalDigits,
                sale.subtotal,
                sale.discountAmount,
                totalTax,
                sale.totalAmount,
                estimatedTaxable
            )
            if (maxActive > maxDetectedDecimalPlaces) {
                maxDetectedDecimalPlaces = maxActive
            }
            // The rate is recovered from the amounts and rounded to one decimal: tax 18 on 100
            // scales to 180, giving 18.0; tax 5 on 120 scales to 41.67, rounded to 42, giving 4.2.
            // When there is tax but the taxable value is 0, the configured rate is shown.
            val applicableTaxRate = when {
                totalTax <= 0.0 -> 0.0
                estimatedTaxable > 0.0 -> {
                    ((totalTax / estimatedTaxable) * 1000.0).roundToLong() / 10.0
                }
                else -> taxRate
            }

            // Half the tax goes to CGST, rounded at the row's places, and SGST takes the
            // remainder, so the pair adds back to the total tax; with tax 0.07 at 2 places, CGST
            // rounds to 0.03 or 0.04 and SGST gets the rest.
            val cgst = if (isIndian && totalTax > 0.0) roundToPlaces(maxActive, totalTax / 2.0) else 0.0
            val sgst = if (isIndian && totalTax > 0.0) roundToPlaces(maxActive, totalTax - cgst) else 0.0
            
            // Cumulative summary stats aggregation
            totalTaxableValue += estimatedTaxable
            // CGST and SGST totals sum the rounded row values, so the footer matches the rows
            // shown.
            totalCgst += cgst
            totalSgst += sgst
            totalTaxCollected += totalTax
            totalGrossRevenue += sale.totalAmount

            // The customer name falls back to B2C Consumer, and the invoice type is B2B only when
            // the customer has a non-blank GSTIN. Place of supply is a non-blank city, else the
            // country even when blank, and Intrastate only when the country is null.
            val row = if (isIndian) {
                listOf(
                    invoiceNo,
                    date,
                    customer?.name ?: "B2C Consumer",
                    customer?.phone ?: "",
                    customer?.gstNumber?.trim() ?: "",
                    settings?.city?.takeIf { it.isNotBlank() } ?: settings?.country ?: "Intrastate",
                    if (!customer?.gstNumber.isNullOrBlank()) "B2B" else "Regular B2C",
                    sale.paymentMode,
                    formatAmount(maxActive, sale.totalAmount),
                    formatAmount(maxActive, sale.discountAmount),
                    formatAmount(maxActive, estimatedTaxable),
                    String.format(java.util.Locale.US, "%.1f", applicableTaxRate),
                    formatAmount(maxActive, cgst),
                    formatAmount(maxActive, sgst),
                    formatAmount(maxActive, 0.0), // IGST is always zero
                    formatAmount(maxActive, sale.taxAmount),
                    sale.status
                )
            } else {
                // This layout leaves the tax ID empty, uses Walk-in Customer and Standard, falls
                // back from city to a non-blank country and then Local, and writes the tax amount
                // in both the labelled tax column and Total Tax.
                listOf(
                    invoiceNo,
                    date,
                    customer?.name ?: "Walk-in Customer",
                    customer?.phone ?: "",
                    "", // Customer tax ID is left empty
                    settings?.city?.takeIf { it.isNotBlank() } ?: settings?.country?.takeIf { it.isNotBlank() } ?: "Local",
                    "Standard",
                    sale.paymentMode,
                    formatAmount(maxActive, sale.totalAmount),
                    formatAmount(maxActive, sale.discountAmount),
                    formatAmount(maxActive, estimatedTaxable),
                    String.format(java.util.Locale.US, "%.1f", applicableTaxRate),
                    formatAmount(maxActive, sale.taxAmount),
                    formatAmount(maxActive, sale.taxAmount),
                    sale.status
                )
            }
            csvRows.add(row)
        }

        // Unlike the other CSV exports, every write in this method encodes explicitly as UTF-8.
        val outputStream = ByteArrayOutputStream()

        // Write dynamic header elements under country-specific context
        val storeName = settings?.shopName?.trim()?.takeIf { it.isNotBlank() } ?: "Oblelin POS Store"
        // When no non-blank tax ID is set, N/A is printed in the store line, and a blank shop name
        // likewise falls back to a fixed default.
        val gstinVal = settings?.taxId?.trim()?.takeIf { it.isNotBlank() } ?: "N/A"
        // A period is shown only when both bounds were given, matching the choice of sales query
        // above.
        val periodText = if (startDate != null && endDate != null) {
            "${periodFormat.format(java.util.Date(startDate))} to ${periodFormat.format(java.util.Date(endDate))}"
        } else {
            "All Time"
        }

        // The preamble embeds values through csvCell, so a store name with a comma is quoted
        // inside the line; the non-Indian title upper-cases the tax label and names the ID with
        // the profile's taxIdLabel.
        if (isIndian) {
            outputStream.write("# OBLELIN POS - GST / GSTR-1 OUTWARD SUPPLIES REPORT\n".toByteArray(Charsets.UTF_8))
            outputStream.write("# Store: ${csvCell(storeName)} | GSTIN: ${csvCell(gstinVal)} | Period: ${csvCell(periodText)}\n".toByteArray(Charsets.UTF_8))
        } else {
            outputStream.write("# OBLELIN POS - ${taxLabel.uppercase()} TAX REPORT\n".toByteArray(Charsets.UTF_8))
            outputStream.write("# Store: ${csvCell(storeName)} | ${profile.taxIdLabel}: ${csvCell(gstinVal)} | Period: ${csvCell(periodText)}\n".toByteArray(Charsets.UTF_8))
        }
        // The generation stamp uses the day-only dateFormat, and a blank line separates the
        // preamble from the header row.
        outputStream.write("# Generated: ${dateFormat.format(java.util.Date())}\n".toByteArray(Charsets.UTF_8))
        outputStream.write("\n".toByteArray(Charsets.UTF_8))

        // Headers
        outputStream.write(headers.joinToString(",").plus("\n").toByteArray(Charsets.UTF_8))

        // Rows
        csvRows.forEach { row ->
            outputStream.write(row.joinToString(",") { csvCell(it) }.plus("\n").toByteArray(Charsets.UTF_8))
        }

        // Footer Aggregate Stats
        val displayDecimalDigits = maxOf(decimalDigits, maxDetectedDecimalPlaces)
        // The summary is a blank line followed by label,value lines; every amount uses
        // displayDecimalDigits, so totals line up with the widest row.
        outputStream.write("\n".toByteArray(Charsets.UTF_8))
        outputStream.write("SUMMARY TOTALS\n".toByteArray(Charsets.UTF_8))
        // Counts every selected sale, which matches the number of rows written above.
        outputStream.write("Total Invoices,${sales.size}\n".toByteArray(Charsets.UTF_8))
        outputStream.write("Total Taxable Value,${formatAmount(displayDecimalDigits, totalTaxableValue)}\n".toByteArray(Charsets.UTF_8))
        // The IGST total is always zero, as in every row's IGST column.
        if (isIndian) {
            outputStream.write("Total CGST,${formatAmount(displayDecimalDigits, totalCgst)}\n".toByteArray(Charsets.UTF_8))
            outputStream.write("Total SGST,${formatAmount(displayDecimalDigits, totalSgst)}\n".toByteArray(Charsets.UTF_8))
            outputStream.write("Total IGST,${formatAmount(displayDecimalDigits, 0.0)}\n".toByteArray(Charsets.UTF_8))
            outputStream.write("Total GST Collected,${formatAmount(displayDecimalDigits, totalTaxCollected)}\n".toByteArray(Charsets.UTF_8))
        } else {
            outputStream.write("Total $taxLabel Collected,${formatAmount(displayDecimalDigits, totalTaxCollected)}\n".toByteArray(Charsets.UTF_8))
        }
        // Sums totalAmount, the same value written in each row's Gross Total column.
        outputStream.write("Total Gross Revenue,${formatAmount(displayDecimalDigits, totalGrossRevenue)}\n".toByteArray(Charsets.UTF_8))

        return outputStream.toByteArray()
    }

    /**
     * Streams a ZIP with one CSV entry per table into the given stream. Because the writes pass
     * through the DigestOutputStream, its digest covers exactly the ZIP bytes produced. All tables
     * are read before the ZIP is opened, so a failing query throws before any entry is written.
     */
    suspend fun exportBackupZip(outputStream: DigestOutputStream) {
        // Uses currentStoreInfo rather than the first flow value, with the same sign-in failure as
        // the CSV exports.
        val storeId = authRepository.currentStoreInfo()?.deviceId
            ?: error("Sign in before exporting data.")
        val products = productDao.getAllProducts(storeId)
        val sales = saleDao.getSalesForShop(storeId)
        val saleItems = saleItemDao.getItemsBySaleIds(storeId, sales.map { it.id })
        val stockMovements = stockMovementDao.getMovementsForShop(storeId)
        val customers = customerDao.getCustomersByIds(storeId, customerDao.getCustomerIds(storeId))
        val ledger = customerLedgerDao.getAllLedgerEntries(storeId)
        val salePayments = salePaymentDao.getPaymentsForSales(storeId, sales.map { it.id })
        val expenses = expenseDao.getAllForShop(storeId)
        val cashShifts = cashShiftDao.getAllShifts(storeId)
        val categories = categoryDao.getCategoriesForShop(storeId)
        val purchases = purchaseDao.observePurchases(storeId).first()
        val purchaseItems = purchaseDao.findItemsForPurchases(purchases.map { it.id })
        // A null result leaves settings.csv out of the archive.
        val settings = settingsDao.getSettings(storeId)

        // use closes the ZipOutputStream, which finishes the archive and also closes the caller's
        // stream, so the digest is complete only after this method returns.
        ZipOutputStream(outputStream).use { zip ->
            zip.writeCsvEntry(
                name = "products.csv",
                headers = listOf("id", "name", "sku", "barcode", "price", "purchasePrice", "stockQuantity", "measurementUnit", "imagePath", "category", "brand", "isActive", "createdAt", "updatedAt"),
                rows = products.map { listOf(it.id, it.name, it.sku, it.barcode, it.price, it.purchasePrice, it.stockQuantity, it.measurementUnit, it.imagePath, it.category, it.brand, it.isActive, it.createdAt, it.updatedAt) },
            )
            // Nullable columns become empty strings, and the nullable cash amounts are converted
            // with toString first, so a missing value is written as an empty cell.
            zip.writeCsvEntry(
                name = "sales.csv",
                headers = listOf("id", "clientSaleId", "receiptNumber", "subtotal", "taxAmount", "discountAmount", "deliveryChargeAmount", "packingChargeAmount", "totalAmount", "paymentMode", "paymentStatus", "customerId", "cashierId", "note", "createdAt", "cashReceivedAmount", "changeReturnedAmount", "orderType", "tableId", "kitchenTicketId", "terminalType", "status", "billedByStaffName"),
                rows = sales.map { listOf(it.id, it.clientSaleId, it.receiptNumber, it.subtotal, it.taxAmount, it.discountAmount, it.deliveryChargeAmount, it.packingChargeAmount, it.totalAmount, it.paymentMode, it.paymentStatus, it.customerId ?: "", it.cashierId, it.note ?: "", it.createdAt, it.cashReceivedAmount?.toString() ?: "", it.changeReturnedAmount?.toString() ?: "", it.orderType, it.tableId ?: "", it.kitchenTicketId ?: "", it.terminalType, it.status, it.billedByStaffName ?: "") },
            )
            // Each line carries its saleId and productId, which link it back to the sales and
            // products entries.
            zip.writeCsvEntry(
                name = "sale_items.csv",
                headers = listOf("id", "saleId", "productId", "productName", "quantity", "measurementUnit", "unitPrice", "lineTotal", "unitCost"),
                rows = saleItems.map { listOf(it.id, it.saleId, it.productId, it.productName, it.quantity, it.measurementUnit, it.unitPrice, it.lineTotal, it.unitCost) },
            )
            // saleId is written as an empty cell for movements not tied to a sale.
            zip.writeCsvEntry(
                name = "stock_movements.csv",
                headers = listOf("id", "clientMovementId", "productId", "saleId", "quantityDelta", "movementType", "reason", "createdAt"),
                rows = stockMovements.map { listOf(it.id, it.clientMovementId, it.productId, it.saleId ?: "", it.quantityDelta, it.movementType, it.reason, it.createdAt) },
            )
            zip.writeCsvEntry(
                name = "customers.csv",
                headers = listOf("id", "name", "phone", "isActive", "createdAt", "updatedAt"),
                rows = customers.map { listOf(it.id, it.name, it.phone, it.isActive, it.createdAt, it.updatedAt) },
            )
            zip.writeCsvEntry(
                name = "customer_ledger.csv",
                headers = listOf("id", "customerId", "saleId", "amount", "entryType", "note", "createdAt"),
                rows = ledger.map { listOf(it.id, it.customerId, it.saleId ?: "", it.amount, it.entryType, it.note, it.createdAt) },
            )
            // Both the amount and the nullable amountPaise are kept; a null amountPaise becomes an
            // empty cell.
            zip.writeCsvEntry(
                name = "sale_payments.csv",
                headers = listOf("id", "saleId", "method", "amount", "amountPaise", "createdAt"),
                rows = salePayments.map { listOf(it.id, it.saleId, it.method, it.amount, it.amountPaise ?: "", it.createdAt) },
            )
            // purchaseId and amountPaise are nullable and become empty cells when absent.
            zip.writeCsvEntry(
                name = "expenses.csv",
                headers = listOf("id", "amount", "amountPaise", "category", "paymentSource", "note", "createdAt", "purchaseId"),
                rows = expenses.map { listOf(it.id, it.amount, it.amountPaise ?: "", it.category, it.paymentSource, it.note, it.createdAt, it.purchaseId ?: "") },
            )
            // Each nullable closing and cash figure is written as an empty cell when null.
            zip.writeCsvEntry(
                name = "cash_shifts.csv",
                headers = listOf("id", "openedAt", "openingFloat", "openingFloatPaise", "closedAt", "cashSales", "cashExpenses", "expectedCash", "countedCash", "countedCashPaise", "status", "cashierId", "note", "createdAt"),
                rows = cashShifts.map { listOf(it.id, it.openedAt, it.openingFloat, it.openingFloatPaise ?: "", it.closedAt ?: "", it.cashSales ?: "", it.cashExpenses ?: "", it.expectedCash ?: "", it.countedCash ?: "", it.countedCashPaise ?: "", it.status, it.cashierId, it.note, it.createdAt) },
            )
            zip.writeCsvEntry(
                name = "categories.csv",
                headers = listOf("id", "name", "sortOrder", "isActive", "createdAt", "updatedAt"),
                rows = categories.map { listOf(it.id, it.name, it.sortOrder, it.isActive, it.createdAt, it.updatedAt) },
            )
            // Only invoiceNumber is null-coalesced here; the other purchase fields are passed as
            // they are.
            zip.writeCsvEntry(
                name = "purchases.csv",
                headers = listOf(
                    "id",
                    "purchaseNumber",
                    "supplierName",
                    "invoiceNumber",
                    "purchaseDate",
                    "totalAmount",
                    "totalAmountPaise",
                    "paymentStatus",
                    "paymentMode",
                    "itemCount",
                    "totalQuantity",
                    "notes",
                    "createdAt",
                    "updatedAt"
                ),
                rows = purchases.map { listOf(it.id, it.purchaseNumber, it.supplierName, it.invoiceNumber ?: "", it.purchaseDate, it.totalAmount, it.totalAmountPaise, it.paymentStatus, it.paymentMode, it.itemCount, it.totalQuantity, it.notes, it.createdAt, it.updatedAt) },
            )
            // A null barcode becomes an empty cell.
            zip.writeCsvEntry(
                name = "purchase_items.csv",
                headers = listOf(
                    "id",
                    "purchaseId",
                    "productId",
                    "productName",
                    "barcode",
                    "quantity",
                    "unitCost",
                    "unitCostPaise",
                    "totalCost",
                    "totalCostPaise",
                    "createdAt"
                ),
                rows = purchaseItems.map { listOf(it.id, it.purchaseId, it.productId, it.productName, it.barcode ?: "", it.quantity, it.unitCost, it.unitCostPaise, it.totalCost, it.totalCostPaise, it.createdAt) },
            )
            // settings is a local val, so it is smart-cast to non-null inside this block; the file
            // is a single row whose value list must keep the header's order and length.
            if (settings != null) {
                zip.writeCsvEntry(
                    name = "settings.csv",
                    headers = listOf(
                        "shopName",
                        "ownerName",
                        "contactPhone",
                        "contactEmail",
                        "city",
                        "country",
                        "streetAddress",
                        "state",
                        "postalCode",
                        "tagline",
                        "businessLicenseNumber",
                        "printBusinessLicenseEnabled",
                        "printPhoneEnabled",
                        "printEmailEnabled",
                        "printAddressEnabled",
                        "printTaxIdEnabled",
                        "printTaglineEnabled",
                        "printPaymentModeEnabled",
                        "printTotalItemsEnabled",
                        "printCustomerNameEnabled",
                        "taxId",
                        "taxType",
                        "appLanguageCode",
                        "currencyCode",
                        "taxEnabled",
                        "taxInclusive",
                        "taxRatePercent",
                        "globalDiscountEnabled",
                        "globalDiscountPercent",
                        "receiptFooter",
                        "logoImagePath",
                        "printLogoEnabled",
                        "printShopNameWithLogo",
                        "merchantPaymentDisplayName",
                        "merchantPaymentQrContent",
                        "printPaymentQrEnabled",
                        "printerConnectionType",
                        "printerPaperWidthMm",
                        "printerDisplayName",
                        "bluetoothPrinterAddress",
                        "usbVendorId",
                        "usbProductId",
                        "paymentSuccessAudioMode",
                        "printerActiveShiftEnabled",
                        "autoBackupEnabled",
                        "telemetryConsentGiven",
                        "invoiceTemplate",
                        "cashPaymentEnabled",
                        "upiPaymentEnabled",
                        "payLaterEnabled",
                        "autoPrintReceiptEnabled",
                        "useSeparateKitchenPrinter",
                        "kitchenPrinterConnectionType",
                        "kitchenPrinterDisplayName",
                        "kitchenBluetoothPrinterAddress",
                        "kitchenUsbVendorId",
                        "kitchenUsbProductId",
                        "kitchenNetworkIp",
                        "kitchenNetworkPort",
                        "kitchenPaperWidthMm",
                        "staffMembersJson",
                        "printBilledByEnabled",
                        "defaultStaffName",
                        "updatedAt",
                    ),
                    rows = listOf(
                        listOf(
                            settings.shopName,
                            settings.ownerName,
                            settings.contactPhone,
                            settings.contactEmail,
                            settings.city,
                            settings.country,
                            settings.streetAddress,
                            settings.state,
                            settings.postalCode,
                            settings.tagline,
                            settings.businessLicenseNumber,
                            settings.printBusinessLicenseEnabled,
                            settings.printPhoneEnabled,
                            settings.printEmailEnabled,
                            settings.printAddressEnabled,
                            settings.printTaxIdEnabled,
                            settings.printTaglineEnabled,
                            settings.printPaymentModeEnabled,
                            settings.printTotalItemsEnabled,
                            settings.printCustomerNameEnabled,
                            settings.taxId,
                            settings.taxType,
                            settings.appLanguageCode,
                            settings.currencyCode,
                            settings.taxEnabled,
                            settings.taxInclusive,
                            settings.taxRatePercent,
                            settings.globalDiscountEnabled,
                            settings.globalDiscountPercent,
                            settings.receiptFooter,
                            settings.logoImagePath,
                            settings.printLogoEnabled,
                            settings.printShopNameWithLogo,
                            settings.merchantPaymentDisplayName,
                            settings.merchantPaymentQrContent,
                            settings.printPaymentQrEnabled,
                            settings.printerConnectionType,
                            settings.printerPaperWidthMm,
                            settings.printerDisplayName,
                            settings.bluetoothPrinterAddress ?: "",
                            settings.usbVendorId ?: "",
                            settings.usbProductId ?: "",
                            settings.paymentSuccessAudioMode,
                            settings.printerActiveShiftEnabled,
                            settings.autoBackupEnabled,
                            settings.telemetryConsentGiven,
                            settings.invoiceTemplate,
                            settings.cashPaymentEnabled,
                            settings.upiPaymentEnabled,
                            settings.payLaterEnabled,
                            settings.autoPrintReceiptEnabled,
                            settings.useSeparateKitchenPrinter,
                            settings.kitchenPrinterConnectionType,
                            settings.kitchenPrinterDisplayName,
                            settings.kitchenBluetoothPrinterAddress ?: "",
                            settings.kitchenUsbVendorId ?: "",
                            settings.kitchenUsbProductId ?: "",
                            settings.kitchenNetworkIp ?: "",
                            settings.kitchenNetworkPort,
                            settings.kitchenPaperWidthMm,
                            settings.staffMembersJson,
                            settings.printBilledByEnabled,
                            settings.defaultStaffName,
                            settings.updatedAt,
                        ),
                    ),
                )
            }
        }
    }

    /**
     * Helpers shared by the export methods that can be called without an instance.
     */
    companion object {
        /**
         * Rounds at 0 to 3 places, with ties going to the even neighbour as kotlin.math.round
         * does; any other places value falls back to 2. For example, places 1 and 2.36 scale to
         * about 23.6, which rounds to 24, giving 2.4.
         */
        fun roundToPlaces(places: Int, value: Double): Double {
            // NaN or infinite input returns 0.0 instead of propagating.
            if (value.isNaN() ||
                value.isInfinite()
            ) return 0.0
            
            val multiplier = when (places) {
                0 -> 1.0; 1 -> 10.0; 2 -> 100.0; 3 -> 1000.0; else -> 100.0
            }
            
            return kotlin.math.round(value * multiplier) / multiplier
        }

        // Decimal places needed to show the values: at least the currency's, at most 3
        fun decimalPlaces(currencyDigits: Int, vararg values: Double): Int {
            // The currency digits, clamped to 0..3, are the floor, and the loop can only raise it,
            // so the result always lies between that floor and 3.
            val cap = currencyDigits.coerceIn(0, 3)
            var maxD = cap
            for (v in values) {
                // Zero, NaN and infinite values carry no digits and are skipped, so an all-zero
                // row keeps the currency's places.
                if (v.isNaN() || v.isInfinite() || v == 0.0) continue
                // BigDecimal.valueOf goes through the double's shortest decimal string: 10.5 gives
                // scale 1, 100.0 strips to 1E+2 with scale -2 and is clamped to 0, and 0.1 + 0.2,
                // printed as 0.30000000000000004, is clamped to 3.
                val d = BigDecimal.valueOf(abs(v)).stripTrailingZeros().scale().coerceIn(0, 3)
                if (d > maxD) maxD = d
            }
            return maxD
        }

        /**
         * Locale.US keeps a dot as the decimal separator whatever the device locale; places
         * normally comes from decimalPlaces.
         */
        fun formatAmount(places: Int, value: Double): String {
            // Negative zero compares equal to 0.0 and is replaced by positive zero, so -0.0 prints
            // as 0.00 rather than -0.00 at 2 places.
            val safeValue = if (value == 0.0) 0.0 else value
            return String.format(java.util.Locale.US, "%.${places}f", safeValue)
        }
    }
}

// The names this file's calls use. The store info is the session (ShopInfo), and its shop id is
// the store key every export reads by.
private val AuthRepository.storeInfo get() = licensePreferences

private suspend fun AuthRepository.currentStoreInfo(): ShopInfo? = licensePreferences.first()

private val ShopInfo.deviceId: String get() = shopId

/** One CSV cell, quoted and guarded against spreadsheet formulas (AppHelpers.escapeCsvField). */
private fun csvCell(value: Any?): String = AppHelpers.escapeCsvField(value.toString())

private fun ZipOutputStream.writeCsvEntry(name: String, headers: List<String>, rows: List<List<Any?>>) =
    AppHelpers.writeCsvEntry(zos = this, filename = name, headers = headers, rows = rows)

/*
 * Turns a stored sale and the shop settings into receipt text for a thermal printer, along with
 * helpers for share headers, print-result messages, dates and tax breakdowns. buildReceiptText is
 * the entry point. It picks a layout family from the invoice template and then writes the header,
 * meta block, item table, totals, payment details and footer, in that order, into one
 * StringBuilder. Paper width drives every layout decision: widths of 80 mm and up get 48-character
 * rules, narrower paper gets 32, and ThermalPrintFormatter supplies the line width for padding.
 * Logos, titles, QR codes, footers and non-ASCII table rows are written as double-bracket markers
 * instead of plain text, and whatever consumes the string renders them. Tax figures come from
 * netSubtotal and resolveTaxRate, so they stay consistent between the per-line tax labels and the
 * restaurant tax summary.
 */
package app.pos.ui

import app.core.successMessage
import app.menu.PaymentUtils.buildUpiLink
import app.menu.PaymentUtils.formatCurrencyAmount
import app.menu.PaymentUtils.formatDecimalAmount
import app.menu.PaymentUtils.formatMeasurementDefault
import app.model.SaleDetail
import app.printer.PrintResult
import app.printer.ThermalPrintFormatter
import app.util.ReceiptTemplates
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import app.currency.CurrencyFormatter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

/**
 * Percentages that resolveTaxRate may snap a computed rate to. They are listed in ascending order,
 * but the lookup scans all of them, so the order does not matter.
 */
private val taxRates = listOf(0.25, 1.0, 1.5, 3.0, 5.0, 6.0, 7.5, 9.0, 12.0, 14.0, 15.0, 18.0, 20.0, 28.0)

/**
 * Builds a user-facing message for a print attempt. A failure message goes through
 * sanitizeMessage, so low-level connection errors are replaced by the text from
 * result.state.successMessage().
 */
internal fun describePrintResult(result: PrintResult): String {
    return if (result.success) {
        "Receipt printed successfully."
    } else {
        sanitizeMessage(result.message, result.state.successMessage())
    }
}

/**
 * Thin wrapper that exposes formatDateTime, with the US pattern chosen by the caller.
 */
internal fun formatTimestamp(timestamp: Long, useUs: Boolean): String = formatDateTime(timestamp, useUs)

/**
 * Thin wrapper over formatDecimal: whole numbers print without decimals, others with two places.
 */
internal fun formatNumber(value: Double): String = formatDecimal(value)

/**
 * The override parameters take precedence over the customer data stored on the sale detail. The
 * result is trimmed, so it never starts or ends with a blank line.
 */
internal fun buildReceiptText(
    detail: SaleDetail,
    settings: SettingsEntity,
    includeBrandFooter: Boolean,
    logoPathOverride: String? = null,
    customerNameOverride: String? = null,
    customerPhoneOverride: String? = null,
    customerTaxIdOverride: String? = null
): String {
    // A logo override is used only if the file exists on disk. Otherwise the settings path is used
    // if it is non-blank and exists. If neither qualifies the path is null and no logo marker is
    // written.
    val effectiveLogoPath = logoPathOverride?.takeIf { java.io.File(it).exists() } 
        ?: settings.logoImagePath?.takeIf { it.isNotBlank() && java.io.File(it).exists() }
    // A blank shop name falls back to a fixed product name, so the store-name marker is never
    // empty.
    val storeName = settings.shopName.ifBlank { "Northwind Till" }
    val contactEmail = settings.contactEmail
    val contactPhone = settings.contactPhone
    val supportText = settings.receiptFooter
    val width = settings.printerPaperWidthMm
    // Papers of 80 mm and wider get a 48-dash rule and narrower papers get 32, matching the
    // effectiveWidth used by buildItemTable and buildTaxSummary.
    val divider = "-".repeat(if (width >= 80) 48 else 32)
    // A custom invoice template wins unless it is blank or "DEFAULT". In that case
    // CurrencyFormatter.taxRegion picks one from the country and currency code.
    val rawTemplate = settings.invoiceTemplate.takeIf { it.isNotBlank() && it != "DEFAULT" } ?: CurrencyFormatter.taxRegion(
        country = settings.country,
        currencyCode = settings.currencyCode
    )
    // Some flags below test the mapped name and others test the raw one. A change to
    // mapTemplateName therefore affects only the checks that read template, not those that read
    // rawTemplate.
    val template = ReceiptTemplates.normalizeTemplate(rawTemplate)
    val isCompact = template == "COMPACT"
    val isClassic = rawTemplate == "CLASSIC"
    val isModern = rawTemplate == "MODERN"
    val isUs = template in setOf("US", "US_CAFE", "US_RESTAURANT")
    val isEu = template in setOf("EU", "EU_CAFE", "EU_RESTAURANT")
    val isUae = template in setOf("UAE", "UAE_CAFE", "UAE_RESTAURANT")
    val isUsCafe = template == "US_CAFE"
    val isUsRestaurant = template == "US_RESTAURANT"
    val isEuCafe = template == "EU_CAFE"
    val isEuRestaurant = template == "EU_RESTAURANT"
    val isUaeCafe = template == "UAE_CAFE"
    val isUaeRestaurant = template == "UAE_RESTAURANT"
    // A blank tax type reads as "VAT". The value is upper-cased for use in the EU titles and tax
    // labels.
    val taxType = settings.taxType.ifBlank { "VAT" }.uppercase(Locale.getDefault())
    val detailText = formatDateTime(detail.sale.createdAt, isUs)
    // Items sold by weight count as one piece each, and other items add their quantity. For
    // example, 2 units plus 0.75 KG gives 3.0. This total feeds the "Items:" and "Total Qty"
    // lines.
    val itemQuantity = detail.items.fold(0.0) { total, item ->
        total + if (item.measurementUnit == "KG") 1.0 else item.quantity
    }
    // The taxable base is the subtotal after discount, with the tax removed again when the sale is
    // tax-inclusive. Both the tax labels and the snapped rate depend on it.
    val taxableValue = netSubtotal(detail.sale)
    val taxRate = resolveTaxRate(detail.sale.taxAmount, taxableValue, settings.taxRatePercent)
    // The payment link is built for every receipt, but it is printed only when showQrCode allows
    // it further down.
    val paymentQrPayload = buildUpiLink(
        settings = settings,
        amount = detail.sale.totalAmount,
        saleId = detail.sale.id,
        receiptNumber = detail.sale.receiptNumber
    )
    // Restaurant covers the mapped dine-in template plus two raw templates, so FINE_DINE is both a
    // restaurant and its own family. The title and tax branches rely on that overlap.
    val isRestaurant = template == "RESTAURANT_DINE_IN" || rawTemplate == "INDIAN_RESTAURANT" || rawTemplate == "FINE_DINE"
    val isJuiceShop = rawTemplate == "JUICE_SHOP"
    val isFineDine = rawTemplate == "FINE_DINE"
    val isQsr = template == "QSR"
    // The trailing !isJuiceShop cancels the JUICE_SHOP alternative, so juice-shop receipts never
    // take the cafe branches.
    val isCafe = (template == "CAFE_QUICK" || rawTemplate == "CAFE" || rawTemplate == "JUICE_SHOP") && !isJuiceShop
    // Starts as a full-width "=" rule. It is replaced by the dash divider before the totals unless
    // the template is CLASSIC.
    var eqLine = "=".repeat(ThermalPrintFormatter.charsPerLine(width))
    val b = StringBuilder()

    // Common Header: Logo
    val effectivePrintLogo = effectiveLogoPath != null && settings.printLogoEnabled
    // The logo is emitted as a path marker rather than image data, and it is printed only if a
    // usable path was found and logo printing is enabled.
    if (effectivePrintLogo) {
        b.appendLine("[[LOGO_PATH:${effectiveLogoPath}]]")
    }
    
    // The store name is always printed when there is no logo. With a logo it appears only if the
    // settings ask for both.
    val shouldPrintStoreName = !effectivePrintLogo || settings.printShopNameWithLogo
    if (shouldPrintStoreName) {
        b.appendLine("[[STORE_NAME:$storeName]]")
    }
    
    if (!settings.tagline.isNullOrBlank() && settings.printTaglineEnabled) {
        ThermalPrintFormatter.wrapText(width, settings.tagline).forEach { b.appendLine(it) }
    }
    if (settings.printAddressEnabled) {
        if (settings.streetAddress.isNotBlank()) {
            ThermalPrintFormatter.wrapText(width, settings.streetAddress).forEach { b.appendLine(it) }
        }
        // City and state are joined but de-duplicated case-insensitively. City "Pune" with state
        // "pune" yields just "Pune".
        val cityLine = listOf(settings.city.trim(), settings.state.trim())
            .filter { it.isNotBlank() }
            .distinctBy { it.lowercase() }
            .joinToString(", ")
        val postalLine = settings.postalCode.trim()
        val locationLine = when {
            cityLine.isNotBlank() && postalLine.isNotBlank() -> "$cityLine, $postalLine"
            cityLine.isNotBlank() -> cityLine
            else -> postalLine
        }
        val maxWidth = ThermalPrintFormatter.charsPerLine(width)
        // The combined location is centred on one line when it fits the printer's character width.
        // Otherwise the city part is wrapped and the postal code goes on its own centred line.
        if (locationLine.length <= maxWidth) {
            if (locationLine.isNotBlank()) {
                b.appendLine(ThermalPrintFormatter.centerText(width, locationLine))
            }
        } else {
            if (cityLine.isNotBlank()) ThermalPrintFormatter.wrapText(width, cityLine).forEach { b.appendLine(it) }
            if (postalLine.isNotBlank()) b.appendLine(ThermalPrintFormatter.centerText(width, postalLine))
        }
    }
    if (!settings.businessLicenseNumber.isNullOrBlank() && settings.printBusinessLicenseEnabled) {
        // Restaurant templates and Indian settings label the licence "FSSAI NO: ", and others use
        // "License: ". The label is omitted when the number already starts with "FSS" or "LIC"
        // respectively, which avoids printing the prefix twice.
        val label = if (isRestaurant || settings.country.equals("India", ignoreCase = true) || settings.currencyCode.equals("INR", ignoreCase = true)) {
            if (!settings.businessLicenseNumber.uppercase().startsWith("FSS")) "FSSAI NO: " else ""
        } else {
            if (!settings.businessLicenseNumber.uppercase().startsWith("LIC")) "License: " else ""
        }
        b.appendLine(ThermalPrintFormatter.centerText(width, "$label${settings.businessLicenseNumber}"))
    }
    if (settings.printPhoneEnabled && contactPhone.isNotBlank()) {
        // UAE templates label the phone "Tel" and all others "Ph".
        val phLabel = if (isUae) "Tel" else "Ph"
        b.appendLine(ThermalPrintFormatter.centerText(width, "$phLabel: $contactPhone"))
    }
    if (settings.printEmailEnabled && contactEmail.isNotBlank()) {
        b.appendLine(ThermalPrintFormatter.centerText(width, contactEmail))
    }

    if (settings.taxId.isNotBlank() && settings.printTaxIdEnabled) {
        // The tax ID label depends on region. UAE uses "TRN", EU uses "VAT ID", and everything
        // else uses the raw tax type from settings, not the upper-cased taxType.
        val label = if (isUae) "TRN" else if (isEu) "VAT ID" else settings.taxType
        b.appendLine(ThermalPrintFormatter.centerText(width, "$label ${settings.taxId}"))
    }

    val effCustomerName = (customerNameOverride ?: detail.customerName)?.trim()
    // A sale counts as a table sale if it has a table ID or if the customer name starts with
    // "Table". Such names are treated as table labels, not as customers.
    val isTableSale = !detail.sale.tableId.isNullOrBlank() || effCustomerName?.startsWith("Table", ignoreCase = true) == true
    // A named, non-table customer with customer printing enabled switches the meta block to the
    // "Billed To" invoice layout and changes the table's first header to "Product".
    val isActualCustomer = settings.printCustomerNameEnabled && !effCustomerName.isNullOrBlank() && !isTableSale

    // Invoice Title Logic
    val invoiceTitle = when {
        isJuiceShop -> "INVOICE"
        isCafe -> ""
        isFineDine -> if (settings.taxId.isNotBlank() && settings.printTaxIdEnabled) "TAX INVOICE" else "B2C INVOICE"
        isQsr -> "" 
        isRestaurant -> if (settings.taxId.isNotBlank() && settings.printTaxIdEnabled) "TAX INVOICE" else "RESTAURANT BILL"
        isUaeCafe -> {
            // The order number is the last three digits of the receipt number. "INV-00427" gives
            // "427", and a receipt number with no digits gives "1".
            val raw = detail.sale.receiptNumber.filter(Char::isDigit).takeLast(3).ifEmpty { "1" }
            "ORDER #$raw / طلب"
        }
        isUaeRestaurant -> "DINE-IN BILL / فاتورة طعام"
        isUae -> if (settings.taxId.isNotBlank() && settings.printTaxIdEnabled) "TAX INVOICE / فاتورة ضريبية" else "SALES RECEIPT / إيصال مبيعات"
        isEuCafe -> "COUNTER ORDER"
        isEuRestaurant -> "TABLE BILL"
        isEu -> if (settings.taxId.isNotBlank() && settings.printTaxIdEnabled) "SIMPLIFIED ${taxType} INVOICE" else "SALES RECEIPT"
        isActualCustomer -> if (settings.taxId.isNotBlank() && settings.printTaxIdEnabled) "TAX INVOICE" else "SALES INVOICE"
        isUsCafe -> "ORDER #${detail.sale.receiptNumber.filter(Char::isDigit).takeLast(3).ifEmpty { "1" }}"
        isUsRestaurant -> "GUEST CHECK"
        isUs -> "SALES RECEIPT"
        isClassic -> if (settings.taxId.isNotBlank() && settings.printTaxIdEnabled) "TAX INVOICE" else "RETAIL INVOICE"
        isModern -> if (settings.taxId.isNotBlank() && settings.printTaxIdEnabled) "TAX INVOICE" else "INVOICE"
        isCompact -> ""
        else -> "Retail Invoice"
    }
    // A title is written as a marker followed by a divider. An untitled compact receipt skips the
    // divider as well, while other untitled layouts still get one.
    if (invoiceTitle.isNotBlank()) {
        b.appendLine("[[INVOICE_TITLE:$invoiceTitle]]")
        b.appendLine(divider)
    } else if (!isCompact) {
        b.appendLine(divider)
    }

    // The payment label maps internal mode codes to readable names. Here UPI is chosen by the INR
    // currency code, and unknown modes pass through unchanged rather than upper-cased as in
    // formatPaymentMode.
    val paymentModeLabel = when {
        detail.sale.paymentMode.equals("PAY_LATER", ignoreCase = true) -> "Credit"
        detail.sale.paymentMode.equals("UPI_QR", ignoreCase = true) -> if (settings.currencyCode.equals("INR", ignoreCase = true)) "UPI" else "QR Code"
        detail.sale.paymentMode.equals("DIGITAL_OTHER", ignoreCase = true) -> "Digital Transfer"
        else -> detail.sale.paymentMode
    }
    
    // The table label comes from the table ID first, then from a note starting with "Table", then
    // from a customer name starting with "Table". Null means no table line is printed.
    val tableNumber = detail.sale.tableId?.trim()?.takeIf { it.isNotEmpty() }
        ?: detail.sale.note?.trim()?.takeIf { it.startsWith("Table", ignoreCase = true) }
        ?: effCustomerName?.takeIf { it.startsWith("Table", ignoreCase = true) }

    // Common Meta
    if (isActualCustomer) {
        b.appendLine(ThermalPrintFormatter.formatLeftRight(width, "INVOICE NO.", "DATE & TIME"))
        b.appendLine(ThermalPrintFormatter.formatLeftRight(width, detail.sale.receiptNumber, detailText))
        b.appendLine(divider)
        b.appendLine("Billed To:")
        b.appendLine(effCustomerName)
        val phone = (customerPhoneOverride ?: detail.customerPhone)?.trim()
        if (!phone.isNullOrBlank()) b.appendLine("Contact: $phone")
        if (settings.printBilledByEnabled && !detail.sale.billedByStaffName.isNullOrBlank()) {
            b.appendLine("Billed By: ${detail.sale.billedByStaffName}")
        }
        b.appendLine(divider)
    } else if (isCafe) {
        // Cafe receipts format date and time with US locale patterns and lower-case the time, so
        // "PM" prints as "pm".
        val receiptDate = java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.US).format(java.util.Date(detail.sale.createdAt))
        val receiptTime = java.text.SimpleDateFormat("hh:mm a", java.util.Locale.US).format(java.util.Date(detail.sale.createdAt)).lowercase(java.util.Locale.US)
        b.appendLine(ThermalPrintFormatter.formatLeftRight(width, "Receipt: #${detail.sale.receiptNumber}", receiptDate))
        b.appendLine(ThermalPrintFormatter.formatLeftRight(width, "Time: $receiptTime", "Mode: $paymentModeLabel"))
        if (!effCustomerName.isNullOrBlank()) b.appendLine("Customer: $effCustomerName")
        if (settings.printBilledByEnabled && !detail.sale.billedByStaffName.isNullOrBlank()) {
            b.appendLine("Billed By: ${detail.sale.billedByStaffName}")
        }
        b.appendLine(divider)
    } else if (isFineDine) {
        val billedText = java.text.SimpleDateFormat("dd-MM-yyyy hh:mm:ss a", java.util.Locale.US).format(java.util.Date(detail.sale.createdAt))
        b.appendLine("Bill No      : ${detail.sale.receiptNumber}")
        b.appendLine("Date &Time   : $billedText")
        // The leading "Table" and colon are stripped so that only the number prints. "Table: 5"
        // becomes "5".
        if (tableNumber != null) b.appendLine("Table No     : ${tableNumber.removePrefix("Table").removePrefix(":").trim()}")
        if (settings.printBilledByEnabled && !detail.sale.billedByStaffName.isNullOrBlank()) {
            b.appendLine("Waiter       : ${detail.sale.billedByStaffName.uppercase(Locale.getDefault())}")
        }
        b.appendLine(divider)
    } else if (isQsr) {
        val receiptDate = java.text.SimpleDateFormat("dd/MM/yy HH:mm", java.util.Locale.US).format(java.util.Date(detail.sale.createdAt))
        val serviceMode = if (isTableSale) "Dine In" else "Pick Up"
        b.appendLine(ThermalPrintFormatter.formatLeftRight(width, "Date: $receiptDate", serviceMode))
        // When no staff name can be shown, the cashier field prints the literal word "Cashier".
        val cashier = if (settings.printBilledByEnabled && !detail.sale.billedByStaffName.isNullOrBlank()) detail.sale.billedByStaffName else "Cashier"
        b.appendLine(ThermalPrintFormatter.formatLeftRight(width, "Cashier: $cashier", "Bill No.: ${detail.sale.receiptNumber}"))
        // QSR receipts print a token built from the last three digits of the receipt number, using
        // the store-name marker so it gets the same prominent styling.
        val token = detail.sale.receiptNumber.filter(Char::isDigit).takeLast(3).ifEmpty { "1" }
        b.appendLine("[[STORE_NAME:Token No.: $token]]")
        b.appendLine(divider)
    } else if (isJuiceShop) {
        val dateText = java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.US).format(java.util.Date(detail.sale.createdAt))
        val timeText = java.text.SimpleDateFormat("hh:mm a", java.util.Locale.US).format(java.util.Date(detail.sale.createdAt)).uppercase(java.util.Locale.US)
        b.appendLine(ThermalPrintFormatter.formatLeftRight(width, "Bill No: ${detail.sale.receiptNumber}", "Date: $dateText"))
        // A table label already starting with "Table:" is kept as is, and anything else gets the
        // prefix. With no table the left column is empty.
        val tableText = tableNumber?.let { if (it.startsWith("Table:", ignoreCase = true)) it else "Table: $it" } ?: ""
        b.appendLine(ThermalPrintFormatter.formatLeftRight(width, tableText, "Time: $timeText"))
        // The "To" line shows the customer for non-table sales and falls back to the payment label
        // otherwise.
        b.appendLine("To : ${if (!effCustomerName.isNullOrBlank() && !isTableSale) effCustomerName else paymentModeLabel}")
        if (settings.printBilledByEnabled && !detail.sale.billedByStaffName.isNullOrBlank()) b.appendLine("Billed By: ${detail.sale.billedByStaffName}")
        b.appendLine(divider)
    } else {
        // The default meta line uses "Receipt #" for US templates and "INV #" elsewhere, with the
        // formatted date and time right-aligned.
        b.appendLine(ThermalPrintFormatter.formatLeftRight(width, (if (isUs) "Receipt #" else "INV #") + " " + detail.sale.receiptNumber, detailText))
        if (tableNumber != null) b.appendLine(if (tableNumber.startsWith("Table:", ignoreCase = true)) tableNumber else "Table: $tableNumber")
        if (!effCustomerName.isNullOrBlank() && !effCustomerName.startsWith("Table", ignoreCase = true)) {
            val phone = (customerPhoneOverride ?: detail.customerPhone)?.trim()
            b.appendLine("Customer: $effCustomerName${if (!phone.isNullOrBlank()) " ($phone)" else ""}")
            
            // Print GSTIN if provided
            val gstin = customerTaxIdOverride?.trim()
            if (!gstin.isNullOrBlank()) {
                val taxLabel = if (CurrencyFormatter.isIndianContext(settings.country, settings.currencyCode)) "GSTIN" else "Tax ID"
                b.appendLine("$taxLabel: $gstin")
            }
        }
        if (settings.printBilledByEnabled && !detail.sale.billedByStaffName.isNullOrBlank()) b.appendLine("Billed By: ${detail.sale.billedByStaffName}")
        b.appendLine(divider)
    }

    // Table
    val items = detail.items.map { i ->
        ReceiptItemRow(
            name = ThermalPrintFormatter.sanitizeText(i.productName.trim()),
            quantity = ThermalPrintFormatter.sanitizeText(formatMeasurementDefault(i.quantity, i.measurementUnit)),
            rate = ThermalPrintFormatter.sanitizeText(formatCurrencyAmount(i.unitPrice)),
            amount = ThermalPrintFormatter.sanitizeText(formatCurrencyAmount(i.lineTotal))
        )
    }
    // The table header is followed by a divider, and the rows follow directly with no separators
    // between items.
    val table = buildItemTable(items, width, rawTemplate, isActualCustomer)
    b.appendLine(table.header)
    b.appendLine(divider)
    table.lines.forEach { b.appendLine(it) }

    // Discount, delivery and packing lines are collected first and printed later as one section,
    // each line only when its amount is positive.
    val standardBlock = mutableListOf<String>()
    if (detail.sale.discountAmount > 0.0) {
        val lbl = if (isUae) "Discount (الخصم)" else "Discount"
        standardBlock.addAll(formatLabelAmountLines(width, lbl, "-${formatCurrencyAmount(detail.sale.discountAmount)}"))
    }
    if (detail.sale.deliveryChargeAmount > 0.0) standardBlock.addAll(formatLabelAmountLines(width, "Delivery charge", formatCurrencyAmount(detail.sale.deliveryChargeAmount)))
    if (detail.sale.packingChargeAmount > 0.0) standardBlock.addAll(formatLabelAmountLines(width, "Packing charge", formatCurrencyAmount(detail.sale.packingChargeAmount)))
    
    val taxBlock = mutableListOf<String>()
    // The tax block appears only for positive tax. Region templates get a single labelled tax
    // line, non-restaurant and fine-dine sales get splitTaxLines rows, and plain restaurants get
    // nothing here because they use the tax summary table instead.
    if (detail.sale.taxAmount > 0.0) {
        val subLbl = if (isUae) "Taxable (قبل الضريبة)" else if (isEu) "Net Amount" else if (isUs) "Taxable Subtotal" else "Taxable Value"
        taxBlock.addAll(formatLabelAmountLines(width, subLbl, formatCurrencyAmount(taxableValue)))
        if (isUae) {
            taxBlock.addAll(formatLabelAmountLines(width, "VAT ${formatDecimal(taxRate)}% (ضريبة القيمة)", formatCurrencyAmount(detail.sale.taxAmount)))
        } else if (isEu) {
            taxBlock.addAll(formatLabelAmountLines(width, "$taxType Amount", formatCurrencyAmount(detail.sale.taxAmount)))
        } else if (isUs) {
            taxBlock.addAll(formatLabelAmountLines(width, "Sales Tax", formatCurrencyAmount(detail.sale.taxAmount)))
        } else if (!isRestaurant || isFineDine) {
            val tLines = splitTaxLines(settings, detail.sale.taxAmount, taxableValue)
            tLines.forEach { taxBlock.addAll(formatLabelAmountLines(width, it.label, formatCurrencyAmount(it.amount))) }
        }
    }
    
    // Add Tax Summary table for Restaurant
    val taxSummary = if (isRestaurant && !isFineDine && detail.sale.taxAmount > 0.0) {
        buildTaxSummary(taxRate, taxableValue, detail.sale.taxAmount, width)
    } else emptyList()

    // Cafe, fine-dine and QSR receipts print their own totals below, so the shared sections are
    // skipped for them. Compact receipts merge all three lists into one section, so only one
    // divider precedes it.
    if (!isCafe && !isFineDine && !isQsr) {
        // Show discount and tax sections after the item table
        val sectionsWithData = if (isCompact) {
            listOf(standardBlock + taxBlock + taxSummary)
        } else {
            listOf(standardBlock, taxBlock, taxSummary)
        }
        
        // Each non-empty section is preceded by a divider, and empty sections leave no stray rule.
        sectionsWithData.filter { it.isNotEmpty() }.forEach { lines ->
            b.appendLine(divider)
            lines.forEach { b.appendLine(it) }
        }
    }
    
    // Only the classic template keeps the double rule
    if (!isClassic) {
        eqLine = divider
    }

    // The cafe total goes on its own line, right-aligned to the 48- or 32-character width, under a
    // bare "TOTAL:" label.
    if (isCafe) {
        b.appendLine(divider)
        formatLabelAmountLines(width, "Subtotal:", formatCurrencyAmount(detail.sale.subtotal)).forEach { b.appendLine(it) }
        if (detail.sale.discountAmount > 0) formatLabelAmountLines(width, "Discount:", "-${formatCurrencyAmount(detail.sale.discountAmount)}").forEach { b.appendLine(it) }
        b.appendLine("TOTAL:")
        val totalStr = "${formatCurrencyAmount(detail.sale.totalAmount)}"
        b.appendLine(totalStr.padStart(if (width >= 80) 48 else 32))
        b.appendLine(divider)
    } else if (isFineDine) {
        b.appendLine(divider)
        // On fine-dine receipts "TOTAL:" shows the taxable value before tax. The payable amount
        // comes after the tax rows.
        formatLabelAmountLines(width, "TOTAL:", formatCurrencyAmount(taxableValue)).forEach { b.appendLine(it) }
        if (detail.sale.taxAmount > 0.0) {
            splitTaxLines(settings, detail.sale.taxAmount, taxableValue).forEach { tax ->
                formatLabelAmountLines(width, tax.label, formatCurrencyAmount(tax.amount)).forEach { b.appendLine(it) }
            }
        }
        b.appendLine(divider)
        formatLabelAmountLines(width, "TOTAL AMOUNT PAYABLE", formatCurrencyAmount(detail.sale.totalAmount)).forEach { b.appendLine(it) }
        b.appendLine(divider)
        // Pax reuses the weight-as-one counting rule, truncates to a whole number and is never
        // below 1. Quantities summing to 2.5 print "Pax: 2".
        val totalPax = detail.items.sumOf { if (it.measurementUnit == "KG") 1.0 else it.quantity }.toInt().coerceAtLeast(1)
        // The kitchen order reference is the last six digits of the receipt number, or "1" when it
        // has none.
        val kotRef = detail.sale.receiptNumber.filter { it.isDigit() }.takeLast(6).ifEmpty { "1" }
        b.appendLine(ThermalPrintFormatter.formatLeftRight(width, "Pax: $totalPax", "K.O.T : $kotRef"))
        val captain = detail.sale.billedByStaffName
        if (settings.printBilledByEnabled && !captain.isNullOrBlank()) b.appendLine("Captain : ${captain.uppercase(Locale.getDefault())}")
        b.appendLine("Pay Mode # $paymentModeLabel")
        if (settings.printBilledByEnabled && !captain.isNullOrBlank()) b.appendLine("Billed By : ${captain.uppercase(Locale.getDefault())}")
        b.appendLine(divider)
    } else if (isQsr) {
        b.appendLine(divider)
        // The QSR quantity is formatted as plain units, even when some items were sold by weight.
        val qtyDisp = formatMeasurementDefault(itemQuantity, "UNIT")
        b.appendLine(ThermalPrintFormatter.formatLeftRight(width, "Total Qty: $qtyDisp", "Sub Total ${formatCurrencyAmount(detail.sale.subtotal)}"))
        if (detail.sale.taxAmount > 0.0) {
            splitTaxLines(settings, detail.sale.taxAmount, taxableValue).forEach { tax ->
                formatLabelAmountLines(width, tax.label, formatCurrencyAmount(tax.amount)).forEach { b.appendLine(it) }
            }
        }
        b.appendLine(divider)
        formatLabelAmountLines(width, "Grand Total", formatCurrencyAmount(detail.sale.totalAmount)).forEach { b.appendLine(it) }
        b.appendLine("Paid via $paymentModeLabel")
        b.appendLine(divider)
    } else if (isJuiceShop) {
        b.appendLine(divider)
        val tQty = formatMeasurementDefault(itemQuantity, "UNIT")
        
        // Align with table headers
        val columnHeaders = columnHeaders(rawTemplate, isActualCustomer)
        val h1 = columnHeaders[0] // "# Name"
        val h2 = columnHeaders[1] // "Qty"
        val h3 = columnHeaders[2] // "Rate"
        val h4 = columnHeaders[3] // "Total"
        
        // Each column width is the widest item value or the header, whichever is longer. The name
        // column gets what remains after three one-space separators.
        val qtyColW = maxOf(detail.items.maxOfOrNull { formatMeasurementDefault(it.quantity, it.measurementUnit).length } ?: 0, h2.length)
        val rateColW = maxOf(detail.items.maxOfOrNull { formatCurrencyAmount(it.unitPrice).length } ?: 0, h3.length)
        val amtColW = maxOf(detail.items.maxOfOrNull { formatCurrencyAmount(it.lineTotal).length } ?: 0, h4.length)
        val nameW = ThermalPrintFormatter.charsPerLine(width) - (qtyColW + 1) - (rateColW + 1) - (amtColW + 1)
        
        // The quantity total sits under the quantity column and the sale total under the amount
        // column, while the rate column is left as blank padding.
        b.appendLine("Total".padEnd(nameW) + " " + tQty.padStart(qtyColW) + " " + " ".repeat(rateColW) + " " + formatCurrencyAmount(detail.sale.totalAmount).padStart(amtColW))
        b.appendLine(divider)
        b.appendLine(ThermalPrintFormatter.formatLeftRight(width, "Bill Amount:", formatCurrencyAmount(detail.sale.totalAmount)))
        b.appendLine(ThermalPrintFormatter.centerText(width, formatDecimalAmount(detail.sale.totalAmount)))
        b.appendLine(divider)
    } else {
        // Default grand total section
        b.appendLine(eqLine)
        val totLbl = if (isUs) "TOTAL DUE" else if (isEu) "GROSS TOTAL" else if (isUae) "TOTAL (الإجمالي)" else "GRAND TOTAL"
        formatLabelAmountLines(width, totLbl, formatCurrencyAmount(detail.sale.totalAmount)).forEach { b.appendLine(it) }
    }
    
    val showPaymentMode = settings.printPaymentModeEnabled
    val showItemsCount = settings.printTotalItemsEnabled
    val itemsQtyText = formatMeasurementDefault(itemQuantity, "UNIT")
    val paymentLabel = if (isUae) "Payment (الدفع)" else "Payment"

    // The QR code is suppressed for cash and card sales even when a payload exists and QR printing
    // is enabled.
    val isCashOrCard = detail.sale.paymentMode.equals("CASH", ignoreCase = true) ||
                    detail.sale.paymentMode.equals("CARD", ignoreCase = true)
    val showQrCode = paymentQrPayload.isNotBlank() && settings.printPaymentQrEnabled && !isCashOrCard
    val isSplit = detail.sale.paymentMode.equals("SPLIT", ignoreCase = true)

    if (!isJuiceShop && !isCafe && !isFineDine && !isQsr) {
        // Split payments of 0.005 or less are treated as rounding residue and do not count.
        val hasSplit = isSplit && detail.payments.any { it.amount > 0.005 }

        // Divider between the grand total and the payment details
        if (showPaymentMode || showItemsCount || cashChange(detail.sale) != null || hasSplit ||
            detail.sale.discountAmount > 0.0 || showQrCode
        ) {
            b.appendLine(eqLine)
        }

        // Payment mode / items
        if (showPaymentMode && showItemsCount) {
            b.appendLine(ThermalPrintFormatter.formatLeftRight(width, "$paymentLabel: $paymentModeLabel", "Items: $itemsQtyText"))
        } else if (showPaymentMode) {
            b.appendLine("$paymentLabel: $paymentModeLabel")
        } else if (showItemsCount) {
            b.appendLine("Items: $itemsQtyText")
        }
    }

    // Cash change
    val changeData = cashChange(detail.sale)
    if (changeData != null) {
        formatLabelAmountLines(width, "Cash received", formatCurrencyAmount(changeData.first)).forEach { b.appendLine(it) }
        formatLabelAmountLines(width, "Change returned", formatCurrencyAmount(changeData.second)).forEach { b.appendLine(it) }
    }

    // Split breakdown
    if (isSplit) {
        // Each split payment above the rounding threshold gets its own indented line with the
        // method upper-cased.
        detail.payments.filter { it.amount > 0.005 }.forEach { payment ->
            formatLabelAmountLines(width, "  - ${payment.method.uppercase(Locale.getDefault())}", formatCurrencyAmount(payment.amount)).forEach { b.appendLine(it) }
        }
    }

    // You saved line
    if (detail.sale.discountAmount > 0.0) {
        formatLabelAmountLines(width, "You Saved", formatCurrencyAmount(detail.sale.discountAmount)).forEach { b.appendLine(it) }
    }

    // Currency info
    if (!settings.currencyCode.isNullOrBlank()) {
        b.appendLine("Currency: ${settings.currencyCode.uppercase(Locale.US)}")
    }

    // QR code data
    if (showQrCode) {
        b.appendLine(divider)
        b.appendLine(ThermalPrintFormatter.centerText(width, "Scan QR to pay"))
        b.appendLine("[[PAYMENT_QR:$paymentQrPayload]]")
    } else {
        // Spacing before footer if no QR
        b.appendLine("")
    }

    // Explicit template rules
    if (isUsCafe) {
        b.appendLine(divider)
        b.appendLine(ThermalPrintFormatter.centerText(width, "Tip Guide: 15% | 18% | 20%"))
    } else if (isUsRestaurant) {
        b.appendLine(divider)
        b.appendLine("Tip: __________  Total: __________")
        b.appendLine("Signature: _______________________")
    } else if (isEuRestaurant || isUaeRestaurant) {
        b.appendLine(divider)
        b.appendLine(ThermalPrintFormatter.centerText(width, "Service Charge: Optional"))
    }

    // Footer
    val footerText = if (supportText == "__DISABLED__") "" else supportText
    if (footerText.isNotBlank()) {
        val lines = footerText.lines().map { it.trim() }.filter { it.isNotEmpty() }
        lines.forEach { b.appendLine("[[FOOTER:$it]]") }
    } else if (isCafe) {
        b.appendLine("[[CENTER:Thank you! Visit again]]")
        b.appendLine("[[CENTER:Powered by Northwind Online Till]]")
    } else if (isFineDine) {
        b.appendLine("[[CENTER:Kindly consume the packed food within 2 hr of purchase]]")
        b.appendLine("[[CENTER:!!! Thank You Visit again !!!]]")
    } else if (isQsr) {
        b.appendLine("[[CENTER:Thank You, Visit Again!]]")
    } else if (isJuiceShop) {
        b.appendLine("[[CENTER:***** THANK YOU VISIT AGAIN *****]]")
    }
    // The brand footer is controlled only by the caller's flag and is added after any shop footer.
    if (includeBrandFooter) {
        b.appendLine("[[FOOTER:Bill with Northwind Till (till.northwind.example)]]")
    }
    
    // Trimming removes the final line break and any blank spacing lines left at either end.
    return b.toString().trim()
}

internal fun formatLabelAmountLines(width: Int, label: String, amount: String): List<String> =
    wrapLabelAmount(width, label, amount)

/**
 * Builds a one-line header for sharing a bill. The shop name is wrapped in asterisks on its own
 * line, followed by the bill number and a date and time in the default locale.
 */
internal fun buildShareHeader(detail: SaleDetail, settings: SettingsEntity): String {
    val sale = detail.sale
    val shopName = settings.shopName.trim()
    val formatter = SimpleDateFormat("d MMM yyyy 'at' h:mm a", Locale.getDefault())
    return buildString {
        append("*")
        append(shopName.ifBlank { "Northwind Till" })
        append("*\n")
        append("Bill No. ")
        append(sale.receiptNumber)
        append(" · ")
        append(formatter.format(Date(sale.createdAt)))
    }
}

/**
 * US mode uses a month-first pattern with Locale.US. Other modes use a day.month.year pattern in
 * the default locale. The result is lower-cased, so the AM/PM marker prints as "am" or "pm".
 */
internal fun formatDateTime(timestamp: Long, useUs: Boolean): String {
    val formatter = SimpleDateFormat(
        if (useUs) "MM/dd/yyyy h:mma" else "d.M.yyyy h:mma",
        if (useUs) Locale.US else Locale.getDefault()
    )
    return formatter.format(Date(timestamp)).lowercase(Locale.getDefault())
}

/**
 * Maps payment-mode codes to display names. The UPI label depends on the current region's
 * supportsUpi flag, and unrecognised modes are upper-cased.
 */
internal fun formatPaymentMode(paymentMode: String): String {
    return when {
        paymentMode.equals("PAY_LATER", ignoreCase = true) -> "Credit"
        paymentMode.equals("UPI_QR", ignoreCase = true) -> if (CurrencyFormatter.isIndianContext("", "")) "UPI" else "QR Pay"
        paymentMode.equals("DIGITAL_OTHER", ignoreCase = true) -> "Digital Transfer"
        else -> paymentMode.uppercase(Locale.getDefault())
    }
}

/**
 * Whole values print without decimals, so 18.0 gives "18" and 2.5 gives "2.50". The two-decimal
 * form uses the default locale's decimal separator.
 */
internal fun formatDecimal(value: Double): String {
    return if (value % 1.0 == 0.0) value.toInt().toString() else "%.2f".format(value)
}

/**
 * An Indian GST setup with a tax ID and positive tax is split into CGST and SGST rows at half the
 * rate each. Every other case returns a single row labelled with the tax type and, when known, the
 * rate.
 */
internal fun splitTaxLines(
    settings: SettingsEntity,
    taxAmount: Double,
    taxableValue: Double
): List<TaxBreakupRow> {
    val isGstIndia = settings.taxType.equals("GST", ignoreCase = true) &&
        (settings.currencyCode.equals("INR", ignoreCase = true) || settings.country.equals("India", ignoreCase = true))
    val resolvedTaxRate = resolveTaxRate(taxAmount, taxableValue, settings.taxRatePercent)

    if (!isGstIndia || taxAmount <= 0.0 || resolvedTaxRate <= 0.0 || settings.taxId.isBlank()) {
        val baseLabel = settings.taxType.ifBlank { "Tax" }
        val label = if (resolvedTaxRate > 0.0) "$baseLabel @ ${formatDecimal(resolvedTaxRate)}%" else baseLabel
        return listOf(TaxBreakupRow(amount = taxAmount, label = label))
    }

    // The first half is rounded to cents with ties to even, and the second half takes the
    // remainder, so both rows always sum to the tax. Tax 7.25 at rate 5 gives "CGST @ 2.50%" 3.62
    // and "SGST @ 2.50%" 3.63.
    val splitRate = resolvedTaxRate / 2.0
    val cgst = kotlin.math.round((taxAmount / 2.0) * 100.0) / 100.0
    val sgst = taxAmount - cgst

    return listOf(
        TaxBreakupRow(
            amount = cgst,
            label = "CGST @ ${formatDecimal(splitRate)}%"
        ),
        TaxBreakupRow(
            amount = sgst,
            label = "SGST @ ${formatDecimal(splitRate)}%"
        )
    )
}

/**
 * Lays out a label and right-aligned amount within the printer's character width. It tries one
 * padded line first, then wraps the label and places the amount on its last line, and finally
 * places the amount on a line of its own.
 */
internal fun wrapLabelAmount(width: Int, label: String, amount: String): List<String> {
    val safeLabel = ThermalPrintFormatter.sanitizeText(label)
    val safeAmount = ThermalPrintFormatter.sanitizeText(amount)
    val charsPerLine = ThermalPrintFormatter.charsPerLine(width)
    fun pad(lbl: String, amt: String): String {
        // At least one space always separates label and amount, even if the two together overflow
        // the line.
        val spaces = (charsPerLine - lbl.length - amt.length).coerceAtLeast(1)
        return "$lbl${" ".repeat(spaces)}$amt"
    }
    
    // Try to fit on one line
    if (safeLabel.length + 1 + safeAmount.length <= charsPerLine) {
        return listOf(pad(safeLabel, safeAmount))
    }
    
    // Label too long, wrap label and fit amount on last line
    val labelLines = wrapText(charsPerLine, charsPerLine, safeLabel)
    val lastLabel = labelLines.last()
    if (lastLabel.length + 1 + safeAmount.length <= charsPerLine) {
        return labelLines.dropLast(1) + pad(lastLabel, safeAmount)
    }
    
    // Last label line + amount too long, just put amount on its own line
    return labelLines + safeAmount.padStart(charsPerLine)
}

/**
 * Returns the cash received and the change for cash sales, or null. A stored change amount wins,
 * and otherwise it is computed as received minus total, so 500 received on 430 gives 70. Change of
 * 0.005 or less returns null, so exact payments print no change lines.
 */
internal fun cashChange(sale: SaleEntity): Pair<Double, Double>? {
    if (!sale.paymentMode.equals("CASH", ignoreCase = true)) return null
    val received = sale.cashReceivedAmount ?: return null
    if (received <= 0.0) return null
    val change = sale.changeReturnedAmount ?: (received - sale.totalAmount)
    return if (change > 0.005) received to change else null
}

/**
 * Returns four labels in the order name, quantity, rate, amount. The first label is "Product" for
 * a real customer and "Item" otherwise, and US templates upper-case all four.
 */
internal fun columnHeaders(template: String, isActualCustomer: Boolean): List<String> {
    val firstColumn = if (isActualCustomer) "Product" else "Item"
    return when (template) {
        "INDIAN_RESTAURANT" -> listOf("Sl Item", "Qty", "Rate", "Amount")
        "RESTAURANT_DINE_IN" -> listOf("Sl Item", "Qty", "Rate", "Amount")
        "FINE_DINE" -> listOf("Sl Dish", "Qty", "Rate", "Amount")
        "JUICE_SHOP" -> listOf("# Name", "Qty", "Rate", "Total")
        "QSR" -> listOf("Item", "Qty.", "Price", "Amount")
        "CAFE_QUICK" -> listOf("Item (Qty)", "", "", "Amt")
        "CAFE" -> listOf("Item (Qty)", "", "", "Amt")
        "EU_CAFE" -> listOf(firstColumn, "Qty", "Rate", "Total")
        "EU_RESTAURANT" -> listOf(firstColumn, "Qty", "Rate", "Total")
        "UAE_CAFE" -> listOf(firstColumn, "Qty", "Rate", "Total")
        "UAE_RESTAURANT" -> listOf(firstColumn, "Qty", "Rate", "Total")
        "US" -> listOf(firstColumn.uppercase(), "QTY", "RATE", "TOTAL")
        "US_CAFE" -> listOf(firstColumn.uppercase(), "QTY", "RATE", "TOTAL")
        "US_RESTAURANT" -> listOf(firstColumn.uppercase(), "QTY", "RATE", "TOTAL")
        "EU" -> listOf(firstColumn, "Qty", "Rate", "Total")
        "UAE" -> listOf(firstColumn, "Qty", "Rate", "Total")
        else -> listOf(firstColumn, "Qty", "Rate", "Amount")
    }
}

/**
 * Picks one of three layouts. Cafe templates print a name line with a quantity and amount line
 * under it. The columnar table is used when the name column stays wide enough, and otherwise a
 * stacked fallback prints the name above a "qty x rate" line.
 */
internal fun buildItemTable(items: List<ReceiptItemRow>, width: Int, template: String, isActualCustomer: Boolean): ReceiptItemTable {
    val effectiveWidth = if (width >= 80) 48 else 32
    
    // Cafe templates: item name, then quantity and amount on the next line.
    if (template == "CAFE" || template == "CAFE_QUICK") {
        val lines = mutableListOf<String>()
        items.forEach { item ->
            val itemLine = "  x ${item.quantity} unit"
            val amountLine = item.amount
            
            // Product name above quantity
            wrapText(effectiveWidth, effectiveWidth, item.name).forEach { lines.add(it) }
            formatLabelAmountLines(width, itemLine, amountLine).forEach { lines.add(it) }
        }
        return ReceiptItemTable(
            header = formatLabelAmountLines(width, "Item (Qty)", "Amt").first(),
            lines = ArrayList(lines)
        )
    }

    // The four local variables hold, in order, the name, quantity, rate and amount labels. Each
    // width below is the larger of the widest item value and the matching header.
    val headers = columnHeaders(template, isActualCustomer)
    val qtyHeader = headers[0]
    val rateHeader = headers[1]
    val amountHeader = headers[2]
    val itemsHeader = headers[3]

    val quantityWidth = maxOf(items.maxOfOrNull { it.quantity.length } ?: 0, rateHeader.length)
    val rateWidth = maxOf(items.maxOfOrNull { it.rate.length } ?: 0, amountHeader.length)
    val amountWidth = maxOf(items.maxOfOrNull { it.amount.length } ?: 0, itemsHeader.length)
    // The three separating spaces are subtracted, so a full row is exactly effectiveWidth long. On
    // 32-character paper, with widths 3, 6 and 6, the name column gets 14 characters, which passes
    // the minimum of 10.
    val itemWidth = effectiveWidth - quantityWidth - rateWidth - amountWidth - 3
    val fitsTable = itemWidth >= if (effectiveWidth >= 42) 12 else 10

    if (!fitsTable) {
        val lines = mutableListOf<String>()
        items.forEach { item ->
            val itemLines = wrapText(effectiveWidth, effectiveWidth, item.name)
            itemLines.forEach { lines.add(it) }
            formatLabelAmountLines(width, "  ${item.quantity} x ${item.rate}", item.amount).forEach { lines.add(it) }
        }
        return ReceiptItemTable(
            header = formatLabelAmountLines(width, qtyHeader, itemsHeader).first(),
            lines = ArrayList(lines)
        )
    }

    val isJuice = template == "JUICE_SHOP"
    val isFineDine = template == "FINE_DINE"
    // Any character outside ASCII in an item name or the name header switches every row to the
    // marker form. The name wrap then uses the full width for continuation lines.
    val useUnicode = items.any { item -> item.name.any { it.code > 127 } } || qtyHeader.any { it.code > 127 }
    val rawLines = mutableListOf<List<String>>()

    items.forEachIndexed { idx, item ->
        val itemNameText = if (isJuice) {
            "${idx + 1}  ${item.name}"
        } else if (isFineDine) {
            "${idx + 1}  ${item.name.uppercase(Locale.getDefault())}"
        } else {
            item.name
        }
        // Only the first wrapped name line goes into the columnar row. The remaining lines follow
        // it on their own and carry no amounts.
        val itemLines = wrapText(itemWidth, if (useUnicode) effectiveWidth else itemWidth, itemNameText)
        val mainRow = listOf(
            formatItemRow(
                useUnicode = useUnicode,
                itemWidth = itemWidth,
                quantityWidth = quantityWidth,
                rateWidth = rateWidth,
                amountWidth = amountWidth,
                name = itemLines.first(),
                quantity = item.quantity,
                rate = item.rate,
                amount = item.amount,
                isHeader = false
            )
        )
        rawLines.add(mainRow + itemLines.drop(1))
    }

    return ReceiptItemTable(
        header = formatItemRow(
            useUnicode = useUnicode,
            itemWidth = itemWidth,
            quantityWidth = quantityWidth,
            rateWidth = rateWidth,
            amountWidth = amountWidth,
            name = qtyHeader,
            quantity = rateHeader,
            rate = amountHeader,
            amount = itemsHeader,
            isHeader = true
        ),
        lines = ArrayList(rawLines.flatten())
    )
}

/**
 * Non-ASCII rows are emitted as a ":::"-separated marker that carries the cells, the four widths
 * and the header flag, leaving alignment to the consumer. ASCII rows are padded here, with the
 * name left-aligned and the numbers right-aligned.
 */
internal fun formatItemRow(
    useUnicode: Boolean,
    itemWidth: Int,
    quantityWidth: Int,
    rateWidth: Int,
    amountWidth: Int,
    name: String,
    quantity: String,
    rate: String,
    amount: String,
    isHeader: Boolean
): String {
    if (useUnicode) {
        return buildString {
            append("[[ROW:")
            append(name)
            append(":::")
            append(quantity)
            append(":::")
            append(rate)
            append(":::")
            append(amount)
            append(":::")
            append(itemWidth)
            append(":::")
            append(quantityWidth)
            append(":::")
            append(rateWidth)
            append(":::")
            append(amountWidth)
            append(":::")
            append(isHeader)
            append("]]")
        }
    }
    val nameCol = name.padEnd(itemWidth)
    return "$nameCol ${quantity.padStart(quantityWidth)} ${rate.padStart(rateWidth)} ${amount.padStart(amountWidth)}"
}

/**
 * Builds a GST summary with a header row and a value row when the four padded columns and their
 * separating spaces fit the 48- or 32-character width. Otherwise it uses one label-amount line per
 * figure. The CGST and SGST halves use the same ties-to-even rounding as splitTaxLines.
 */
internal fun buildTaxSummary(taxRate: Double, taxableValue: Double, taxAmount: Double, width: Int): List<String> {
    val effectiveWidth = if (width >= 80) 48 else 32
    val gstLabel = "${formatDecimal(taxRate)}%"
    val taxableLabel = formatCurrencyAmount(taxableValue)
    val cgstAmount = kotlin.math.round((taxAmount / 2.0) * 100.0) / 100.0
    val cgstLabel = formatCurrencyAmount(cgstAmount)
    val sgstLabel = formatCurrencyAmount(taxAmount - cgstAmount)
    
    val headers = listOf("GST%", "TAXABLE", "CGST", "SGST")
    val values = listOf(gstLabel, taxableLabel, cgstLabel, sgstLabel)
    val columnWidths = headers.indices.map { maxOf(headers[it].length, values[it].length) }
    
    if (columnWidths.sum() + headers.size - 1 <= effectiveWidth) {
        return listOf(
            headers.mapIndexed { index, value -> value.padEnd(columnWidths[index]) }.joinToString(" "),
            values.mapIndexed { index, value -> value.padEnd(columnWidths[index]) }.joinToString(" ")
        )
    }

    // Vertical fallback
    val lines = mutableListOf<String>()
    lines.addAll(formatLabelAmountLines(width, "Taxable (GST $gstLabel)", taxableLabel))
    lines.addAll(formatLabelAmountLines(width, "CGST", cgstLabel))
    lines.addAll(formatLabelAmountLines(width, "SGST", sgstLabel))
    return lines
}

/**
 * Without positive tax and a positive base it returns the configured rate unchanged. Otherwise it
 * keeps the configured rate when that rate is within tolerance, then tries the nearest listed
 * rate. If neither fits, it uses the computed rate rounded to two decimals. For tax 17.99 on 100
 * with no configured rate, the computed 17.99 snaps to 18.0.
 */
internal fun resolveTaxRate(
    taxAmount: Double,
    taxableValue: Double,
    fallbackRate: Double
): Double {
    if (taxAmount <= 0.0 || taxableValue <= 0.0) return fallbackRate

    val computedRate = (taxAmount / taxableValue) * 100.0
    // The tolerance is at least 0.05 percentage points and grows as the taxable base shrinks,
    // where cent rounding of the tax distorts the computed rate more.
    val tolerance = maxOf(0.05, 1.0999999999999999 / taxableValue)

    if (fallbackRate > 0.0 && abs(computedRate - fallbackRate) <= tolerance) {
        return fallbackRate
    }

    val nearest = taxRates.minByOrNull { abs(it - computedRate) }
    return if (nearest != null && abs(nearest - computedRate) <= tolerance) {
        nearest
    } else {
        kotlin.math.round(computedRate * 100.0) / 100.0
    }
}

/**
 * Subtracts the discount from the subtotal and never goes below zero. When SaleTotals reports the
 * amounts as tax-inclusive, the tax is also taken out, again clamped at zero.
 */
internal fun netSubtotal(sale: SaleEntity): Double {
    var baseline = (sale.subtotal - sale.discountAmount).coerceAtLeast(0.0)
    // Tax-inclusive prices carry the tax inside the subtotal
    if (SaleTotals.isTaxInclusive(
            sale.subtotal,
            sale.discountAmount,
            sale.taxAmount,
            sale.deliveryChargeAmount,
            sale.packingChargeAmount,
            sale.totalAmount
        )
    ) {
        baseline -= sale.taxAmount
        if (baseline < 0.0) return 0.0
    }
    return baseline
}

/**
 * Returns the fallback for blank messages and for messages mentioning socket, read, pipe or
 * timeout failures. Any other message is returned unchanged.
 */
internal fun sanitizeMessage(message: String?, fallback: String): String {
    if (message.isNullOrBlank()) {
        return fallback
    }
    val lower = message.lowercase(Locale.ROOT)
    return when {
        "socket" in lower -> fallback
        "read failed" in lower -> fallback
        "ret: -1" in lower -> fallback
        "broken pipe" in lower -> fallback
        "timed out" in lower -> fallback
        "timeout" in lower -> fallback
        else -> message
    }
}

/**
 * Splits text into lines no longer than width. The secondaryWidth limit applies only to a
 * bracketed suffix split off on its own line: "Paneer Tikka (Full)" at width 14 becomes "Paneer
 * Tikka" and "(Full)".
 */
internal fun wrapText(width: Int, secondaryWidth: Int, text: String): List<String> {
    if (text.length <= width) return listOf(text)

    val open = text.indexOf('(')
    val close = text.lastIndexOf(')', text.length)
    if (open > 0 && close > open) {
        val base = text.substring(0, open).trim()
        val bracket = text.substring(open).trim()
        if (base.isNotEmpty() && base.length <= width && bracket.length <= secondaryWidth) {
            return listOf(base, bracket)
        }
    }

    // Splitting on single spaces means repeated spaces yield empty words, which the inner loop
    // skips.
    val words = text.split(" ")
    val lines = mutableListOf<String>()
    var line = StringBuilder()

    fun flush() {
        if (line.isNotEmpty()) {
            lines.add(line.toString())
            line = StringBuilder()
        }
    }

    for (word in words) {
        var chunk = word
        // On an empty line, a word longer than width is cut into width-sized pieces. At width 4,
        // "ABCDEFGHIJ" emits "ABCD" and "EFGH", and "IJ" starts a new line. A word that does not
        // fit after existing text flushes the line and is retried on an empty one.
        while (chunk.isNotEmpty()) {
            if (line.isEmpty()) {
                if (chunk.length <= width) {
                    line.append(chunk)
                    break
                }
                lines.add(chunk.take(width))
                chunk = chunk.drop(width)
                continue
            }

            val spaceNeeded = line.length + 1 + chunk.length
            if (spaceNeeded <= width) {
                line.append(" ").append(chunk)
                break
            }

            flush()
        }
    }

    flush()
    // If every word was empty, for example text made only of spaces, the original text is returned
    // as a single line.
    return lines.ifEmpty { listOf(text) }
}

/**
 * The receipt formatter the app's graph hands to screens; the receipt text itself comes from
 * buildReceiptText.
 */
class ReceiptFormatter(val context: android.content.Context)

/**
 * Shares a sale's receipt through the system share sheet: the drawn receipt image as a PNG from
 * the cache folder (through the FileProvider of [authority]) with the caption as its text, or the
 * caption alone when no image could be drawn.
 */
suspend fun shareReceiptImage(
    fragment: androidx.fragment.app.Fragment,
    bitmap: android.graphics.Bitmap?,
    context: android.content.Context,
    detail: SaleDetail,
    authority: String,
    caption: String,
    settings: SettingsEntity,
    isAutoShare: Boolean
) {
    val uri = if (bitmap == null) null else kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
        val dir = java.io.File(context.cacheDir, "receipts").apply { mkdirs() }
        val file = java.io.File(dir, "receipt_${detail.sale.receiptNumber.ifBlank { detail.sale.id }}.png")
        file.outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        androidx.core.content.FileProvider.getUriForFile(context, authority, file)
    }
    val intent = android.content.Intent(android.content.Intent.ACTION_SEND).apply {
        if (uri != null) {
            type = "image/png"
            putExtra(android.content.Intent.EXTRA_STREAM, uri)
            addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            type = "text/plain"
        }
        putExtra(android.content.Intent.EXTRA_TEXT, caption)
    }
    if (fragment.isAdded) {
        fragment.startActivity(android.content.Intent.createChooser(intent, fragment.getString(com.oblelin.pos.R.string.send_receipt_whatsapp)))
    }
}

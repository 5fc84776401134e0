/*
 * Shows a finished sale as an on-screen receipt inside a full-screen dialog, and offers printing,
 * sharing as an image, and retry or cancel of a failed print job. onViewCreated reads the sale id
 * and auto flags from the arguments, starts the PrinterViewModel loads, and collects printerState.
 * Each emitted state rebuilds the whole receipt through updateReceipt and the row builders below
 * it, and sets the print-job buttons. Once both sale and settings are present, it can trigger one
 * automatic print and one automatic share. shareReceipt draws the receipt_share_sheet view into a
 * size-capped bitmap and hands it to shareReceiptImage.
 */
package com.oblelin.datafleepos.ui.pos

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.BidiFormatter
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import app.activitytasks.HiltDialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.pos.R
import app.currency.CurrencyFormatter
import dagger.hilt.android.AndroidEntryPoint
import app.device.FeatureDetector
import app.util.ReceiptTemplates
import com.google.android.material.snackbar.Snackbar
import java.util.Locale
import javax.inject.Inject
import kotlin.math.min
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.model.SaleDetail
import app.pos.ui.PrinterViewModel
import app.pos.ui.ReceiptBitmapRenderSpec
import app.pos.ui.buildShareHeader
import app.pos.ui.formatNumber
import app.pos.ui.formatPaymentMode
import app.pos.ui.formatTimestamp as formatInvoiceDate
import app.pos.ui.netSubtotal
import app.pos.ui.resolveTaxRate
import app.pos.ui.shareReceiptImage
import app.pos.ui.splitTaxLines
import app.pos.ui.ReceiptPreviewUiState
import app.device.DeviceCapabilities
import app.menu.QrCodeGenerator
import app.helpers.AppHelpers
import android.content.Context
import android.graphics.BitmapFactory
import java.io.File
import java.net.URL
import app.menu.PaymentUtils

@AndroidEntryPoint
class ReceiptPreviewFragment : HiltDialogFragment() {

    override fun onCreateView(inflater: android.view.LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_receipt_preview, container, false)

    /**
     * Scoped to this fragment, so its printerState and its loads outlive view recreation but end
     * when the fragment is destroyed.
     */
    val viewModel: PrinterViewModel by viewModels()

    companion object {
        @JvmStatic
        fun formatAmount(settings: SettingsEntity, amount: Double): String {
            return if (CurrencyFormatter.isIndianContext(settings.currencyCode, settings.countryCode)) {
                PaymentUtils.formatCurrencyAmount(amount)
            } else {
                CurrencyFormatter.formatMoney(amount, settings.countryCode, settings.currencyCode)
            }
        }
    }

    /**
     * Set by the automatic share path to the sale id that was shared, and restored from saved
     * state in onViewCreated.
     */
    var lastSharedSaleId: String? = null
    /**
     * Restored from saved state in onViewCreated, so a rotation or recreation does not print the
     * same sale a second time.
     */
    var hasAutoPrinted = false
    /**
     * Guards against sharing automatically more than once per view; unlike hasAutoPrinted it is
     * not written to saved state.
     */
    var hasAutoShared = false
    /**
     * True only while a shareReceiptImage coroutine runs; the finally block in shareReceipt clears
     * it.
     */
    var isShareInProgress = false
    /**
     * Read from the "from_register" argument in onViewCreated.
     */
    var fromRegister = false
    /**
     * Cleared by cancelPrintJob, which the scroll view's touch listener, goToSalesHistory and the
     * back handler all call.
     */
    var printJob: Job? = null

    /**
     * Injected by Hilt; decides whether the print button is shown at all.
     */
    @Inject
    lateinit var deviceCapabilityManager: FeatureDetector

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Theme 0 keeps the default dialog theme and only drops the title bar.
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing id becomes an empty string, which is still passed to the loads below.
        val saleId = requireArguments().getString("sale_id") ?: ""
        // Only a true flag is applied, so a fresh start keeps the field's false default.
        if (savedInstanceState != null && savedInstanceState.getBoolean("has_auto_printed", false)) {
            hasAutoPrinted = true
        }
        if (savedInstanceState != null) lastSharedSaleId = savedInstanceState.getString("last_shared_sale_id")
        val autoPrint = arguments?.getBoolean("auto_print", false) ?: false
        val autoShare = arguments?.getBoolean("auto_share", false) ?: false
        fromRegister = arguments?.getBoolean("from_register", false) ?: false

        val btnPrint = view.findViewById<Button>(R.id.button_print_receipt)
        val btnSendWhatsApp = view.findViewById<Button>(R.id.button_send_whatsapp_receipt)
        val shareSheet = view.findViewById<LinearLayout>(R.id.receipt_share_sheet)
        val btnRetryPrint = view.findViewById<Button>(R.id.button_retry_print_job)
        val btnCancelPrint = view.findViewById<Button>(R.id.button_cancel_print_job)
        val tvShopName = view.findViewById<TextView>(R.id.receipt_shop_name)
        val tvTagline = view.findViewById<TextView>(R.id.receipt_shop_tagline)
        val tvAddress = view.findViewById<TextView>(R.id.receipt_shop_address)
        val tvContact = view.findViewById<TextView>(R.id.receipt_shop_contact)
        val tvInvoiceTitle = view.findViewById<TextView>(R.id.receipt_invoice_title)
        val tvMetaPrimary = view.findViewById<TextView>(R.id.receipt_meta_primary)
        val tvMetaSecondary = view.findViewById<TextView>(R.id.receipt_meta_secondary)
        val tvMetaCustomer = view.findViewById<TextView>(R.id.receipt_meta_customer)
        val itemsContainer = view.findViewById<LinearLayout>(R.id.receipt_items_container)
        val totalsContainer = view.findViewById<LinearLayout>(R.id.receipt_totals_container)
        val tvFooter = view.findViewById<TextView>(R.id.receipt_footer)
        val tvPaymentQrLabel = view.findViewById<TextView>(R.id.receipt_payment_qr_label)
        val ivPaymentQr = view.findViewById<ImageView>(R.id.receipt_payment_qr_image)
        val ivShopLogo = view.findViewById<ImageView>(R.id.receipt_shop_logo)
        val tableHeader = view.findViewById<LinearLayout>(R.id.receipt_table_header)
        val tvColItem = view.findViewById<TextView>(R.id.receipt_col_item)
        val tvColQty = view.findViewById<TextView>(R.id.receipt_col_qty)
        val tvColRate = view.findViewById<TextView>(R.id.receipt_col_rate)
        val tvColAmount = view.findViewById<TextView>(R.id.receipt_col_amount)

        val receiptViewModel = viewModel
        // The state is replaced with a copy holding the sale id before either load starts, so the
        // first collected emission already carries it.
        receiptViewModel.printerState.value = receiptViewModel.printerState.value.copy(saleId = saleId)
        // Both loads run in viewModelScope rather than the view's scope, so they carry on through
        // a view teardown and rotation.
        receiptViewModel.viewModelScope.launch { receiptViewModel.loadSale(saleId) }
        receiptViewModel.viewModelScope.launch { receiptViewModel.loadPrintJobs(saleId) }

        // Hidden rather than disabled, so devices without printing never see the control; auto
        // print still calls performClick on it.
        btnPrint.visibility = if (deviceCapabilityManager.detectFeatures().supportsPrinting) View.VISIBLE else View.GONE

        // Returning false leaves the touch unconsumed, so scrolling still works after the print
        // job is cancelled.
        view.findViewById<ScrollView>(R.id.receipt_scroll_view)?.setOnTouchListener { _, _ ->
            cancelPrintJob()
            false
        }

        // Tied to viewLifecycleOwner, so the callback is removed with the view and back always
        // goes through goToSalesHistory.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                goToSalesHistory()
            }
        })

        btnPrint.setOnClickListener { viewModel.printReceipt() }
        btnSendWhatsApp.setOnClickListener {
            val state = viewModel.printerState.value
            // Reads the state at click time, so a tap before loading finishes passes nulls and
            // ends in the unavailable message.
            shareReceipt(state.saleDetail, state.settings, false)
        }
        btnRetryPrint.setOnClickListener { viewModel.retryPrintJob() }
        btnCancelPrint.setOnClickListener { viewModel.cancelPrintJob() }
        view.findViewById<Button>(R.id.button_done_receipt).setOnClickListener { goToSalesHistory() }
        // A print's outcome (e.g. no printer selected) shows as a toast.
        viewLifecycleOwner.lifecycleScope.launch { viewModel.messageFlow.collect { Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show() } }

        // Collection is bound to the view lifecycle, so it stops when the view is destroyed and
        // starts again with a new view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.printerState.collect { state ->
                updateReceipt(
                    tvShopName, tvTagline, tvAddress, tvContact, tvInvoiceTitle,
                    tvMetaPrimary, tvMetaSecondary, tvMetaCustomer,
                    tvColItem, tvColQty, tvColRate, tvColAmount,
                    itemsContainer, totalsContainer, tvFooter,
                    tvPaymentQrLabel, ivPaymentQr, ivShopLogo,
                    state.saleDetail, state.settings
                )
                // The column header only makes sense with items; updateReceipt clears the rows
                // when the sale is missing.
                tableHeader.visibility = if (state.saleDetail != null) View.VISIBLE else View.GONE

                // Retry and cancel appear together, only while the view model reports a failed
                // job.
                val hasFailedPrintJob = state.failedPrintJob != null
                btnRetryPrint.visibility = if (hasFailedPrintJob) View.VISIBLE else View.GONE
                btnCancelPrint.visibility = if (hasFailedPrintJob) View.VISIBLE else View.GONE

                // Auto actions wait for both sale and settings, since updateReceipt and
                // shareReceipt do nothing useful without them.
                val isReady = state.saleDetail != null && state.settings != null
                if (autoPrint && !hasAutoPrinted && isReady) {
                    // The flag is set before the click, so an emission caused by printing cannot
                    // start a second print.
                    hasAutoPrinted = true
                    btnPrint.performClick()
                }
                if (autoShare && !hasAutoShared && lastSharedSaleId != saleId && isReady) {
                    hasAutoShared = true
                    lastSharedSaleId = saleId
                    // Posted to run after the current layout pass, so the share sheet has a
                    // measured size when shareReceipt draws it.
                    view.post { shareReceipt(state.saleDetail, state.settings, true) }
                }
            }
        }
    }

    /**
     * Rebuilds every header, meta, item, totals, footer and QR view from scratch on each call, so
     * it must handle being run again with the same state. It resolves one template name, sets
     * template flags from it, and then picks text and layout by checking those flags in a fixed
     * order. This means the more specific flags have to come first.
     */
    fun updateReceipt(
        tvShopName: TextView, tvTagline: TextView, tvAddress: TextView, tvContact: TextView,
        tvInvoiceTitle: TextView, tvMetaPrimary: TextView, tvMetaSecondary: TextView, tvMetaCustomer: TextView,
        colItem: TextView, colQty: TextView, colRate: TextView, colAmount: TextView,
        tableContainer: LinearLayout, totalsContainer: LinearLayout, tvFooter: TextView,
        tvPaymentQrLabel: TextView, ivPaymentQr: ImageView, ivShopLogo: ImageView,
        saleDetail: SaleDetail?, settings: SettingsEntity?
    ) {
        // Missing data puts the dialog into a blank "Sale not found." state and removes any rows
        // left from an earlier state.
        if (saleDetail == null || settings == null) {
            tvShopName.text = ""; tvTagline.visibility = View.GONE; tvAddress.visibility = View.GONE; tvContact.visibility = View.GONE
            tvInvoiceTitle.text = ""; tvMetaPrimary.text = "Sale not found."; tvMetaSecondary.text = ""; tvMetaCustomer.visibility = View.GONE; tableContainer.removeAllViews(); totalsContainer.removeAllViews()
            tvFooter.text = ""; tvPaymentQrLabel.visibility = View.GONE; ivPaymentQr.visibility = View.GONE; ivShopLogo.visibility = View.GONE; return
        }

        val userEmail = settings.email
        val userPhone = settings.phoneNumber
        // A blank or "DEFAULT" template falls back to the tax region worked out from country and
        // currency. Note that these are the plain fields, not the code fields that formatAmount
        // uses.
        val templateName = if (settings.invoiceTemplate.isBlank() || settings.invoiceTemplate == "DEFAULT") {
            CurrencyFormatter.taxRegion(settings.country, settings.currency)
        } else settings.invoiceTemplate
        // The flags below mix both names: some checks use the raw template name and others the
        // mapped database name.
        val dbTemplate = ReceiptTemplates.normalizeTemplate(templateName)

        // Only one flag per family is meant to win, but several can be true together, for example
        // FINE_DINE also sets isDineIn. For that reason the order of every when below matters.
        val isModern = templateName == "MODERN"
        val isCompact = dbTemplate == "COMPACT"
        val isClassic = templateName == "CLASSIC"

        val isUS = dbTemplate in setOf("US", "US_CAFE", "US_RESTAURANT")
        val isEU = dbTemplate in setOf("EU", "EU_CAFE", "EU_RESTAURANT")
        val isUAE = dbTemplate in setOf("UAE", "UAE_CAFE", "UAE_RESTAURANT")

        val isUSCafe = dbTemplate == "US_CAFE"
        val isUSRestaurant = dbTemplate == "US_RESTAURANT"
        val isEUCafe = dbTemplate == "EU_CAFE"
        val isEURestaurant = dbTemplate == "EU_RESTAURANT"
        val isUAECafe = dbTemplate == "UAE_CAFE"
        val isUAERestaurant = dbTemplate == "UAE_RESTAURANT"

        // A blank label becomes "VAT", and the label is uppercased, so "gst" is shown as "GST".
        val taxType = settings.taxLabel.ifBlank { "VAT" }.uppercase(Locale.getDefault())

        // isUS is passed so US templates get their own date layout.
        val formattedInvoiceDate = formatInvoiceDate(saleDetail.sale.createdAt, isUS)

        // Weighed items count as a single unit
        var totalQty = 0.0
        // Example: 2 pieces plus 0.75 KG of another item gives totalQty 3.0, not 2.75.
        saleDetail.items.forEach { item -> totalQty += if (item.measurementUnit == "KG") 1.0 else item.quantity }

        // Tax rate is derived from the recorded tax and net subtotal, with the settings rate
        // handed in as well.
        val netSubtotal = netSubtotal(saleDetail.sale)
        val taxRatePercent = resolveTaxRate(
            saleDetail.sale.taxAmount, netSubtotal, settings.taxRatePercent
        )

        // Dine-in covers the mapped RESTAURANT_DINE_IN and the raw INDIAN_RESTAURANT and FINE_DINE
        // names.
        val isDineIn = dbTemplate == "RESTAURANT_DINE_IN" || templateName == "INDIAN_RESTAURANT" || templateName == "FINE_DINE"
        val isJuiceShop = templateName == "JUICE_SHOP"
        val isFineDine = templateName == "FINE_DINE"
        val isQSR = dbTemplate == "QSR"
        // Because of the trailing !isJuiceShop, a JUICE_SHOP template is never treated as cafe.
        val isCafe = (dbTemplate == "CAFE_QUICK" || templateName == "CAFE" || templateName == "JUICE_SHOP") && !isJuiceShop
        val isDefault = dbTemplate == "DEFAULT"

        // A blank shop name prints as "DEMO STORE", always in upper case.
        val shopDisplayName = if (settings.shopName.isBlank()) "DEMO STORE" else settings.shopName
        tvShopName.text = shopDisplayName.uppercase(Locale.getDefault())
        // The tagline needs both text and the showTagline switch.
        if (settings.tagline.isNotBlank() && settings.showTagline) { tvTagline.text = settings.tagline; tvTagline.visibility = View.VISIBLE } else tvTagline.visibility = View.GONE
        if (settings.showAddress) {
            val addressLines = mutableListOf<String>()
            if (settings.addressLine.isNotBlank()) addressLines += settings.addressLine
            // City and state are trimmed, empty ones are dropped, and entries equal apart from
            // case appear once. For example "Delhi" and "delhi" print as "Delhi".
            val cityStateText = listOf(settings.city.trim(), settings.state.trim()).filter { it.isNotBlank() }.distinctBy { it.lowercase() }.joinToString(", ")
            val zipText = settings.postalCode.trim()
            // Example: "Springfield, Illinois" with zip "62704" gives "Springfield, Illinois,
            // 62704"; with no city or state only the zip is kept.
            val compactLocation = when { cityStateText.isNotBlank() && zipText.isNotBlank() -> "$cityStateText, $zipText"; cityStateText.isBlank() -> zipText; else -> cityStateText }
            // Wider paper fits more characters per line
            val wrapColumn = if (settings.paperWidthMm >= 80) 42 else 32
            // On 58 mm paper the limit is 32, so a 28-character location stays on one line, while
            // a 40-character one splits into city/state and zip lines.
            if (compactLocation.length <= wrapColumn) { if (compactLocation.isNotBlank()) addressLines += compactLocation } else { if (cityStateText.isNotBlank()) addressLines += cityStateText; if (zipText.isNotBlank()) addressLines += zipText }
            if (addressLines.isNotEmpty()) { tvAddress.text = addressLines.joinToString("\n"); tvAddress.visibility = View.VISIBLE } else tvAddress.visibility = View.GONE
        } else { tvAddress.visibility = View.GONE }
        val contactLines = mutableListOf<String>()
        // A license prints only when a number is set and showLicense is on.
        if (settings.licenseNumber.isNotBlank() && settings.showLicense) {
            // Dine-in templates, India or INR get "FSSAI NO: " unless the number already starts
            // with FSS in any case; all others get "License: " unless it starts with LIC. For
            // example "12345" prints as "FSSAI NO: 12345".
            val licenseTag = when {
                isDineIn || settings.country.equals("India", ignoreCase = true) || settings.currency.equals("INR", ignoreCase = true) -> { val upperLic = settings.licenseNumber.uppercase(); if (upperLic.startsWith("FSS")) "" else "FSSAI NO: " }
                else -> { val upperLic = settings.licenseNumber.uppercase(); if (upperLic.startsWith("LIC")) "" else "License: " }
            }
            contactLines += "$licenseTag${settings.licenseNumber}"
        }
        // UAE templates label the phone "Tel"; all others use "Ph".
        if (settings.showPhone && userPhone.isNotBlank()) contactLines += "${if (isUAE) "Tel" else "Ph"}: $userPhone"
        if (settings.showEmail && userEmail.isNotBlank()) contactLines += userEmail
        if (contactLines.isNotEmpty()) { tvContact.text = contactLines.joinToString(" • "); tvContact.visibility = View.VISIBLE } else tvContact.visibility = View.GONE

        // Branch order picks the winner. JUICE_SHOP is checked before cafe, FINE_DINE before the
        // wider isDineIn, and US_CAFE before isUS.
        val title = when {
            isJuiceShop -> "INVOICE"
            isCafe -> ""
            isFineDine -> if (settings.taxId.isNotBlank() && settings.taxEnabled) "B2C INVOICE" else "RESTAURANT BILL"
            // Invoice "INV-00427" keeps its digits "00427" and takes the last three, which gives
            // "TOKEN NO.: 427". An invoice with no digits prints token "1".
            isQSR -> "TOKEN NO.: " + saleDetail.sale.invoiceNumber.filter { Character.isDigit(it) }.takeLast(3).ifEmpty { "1" }

            isDineIn -> if (settings.taxId.isNotBlank() && settings.taxEnabled) "TAX INVOICE" else "RESTAURANT BILL"
            isUSCafe -> "ORDER #" + saleDetail.sale.invoiceNumber.filter { Character.isDigit(it) }.takeLast(3).ifEmpty { "1" }
            isUSRestaurant -> "GUEST CHECK"
            isUS -> "SALES RECEIPT"
            isEUCafe -> "COUNTER ORDER"
            isEURestaurant -> "TABLE BILL"
            isEU -> if (settings.taxId.isNotBlank() && settings.taxEnabled) "SIMPLIFIED $taxType INVOICE" else "SALES RECEIPT"
            isUAECafe -> "ORDER #" + saleDetail.sale.invoiceNumber.filter { Character.isDigit(it) }.takeLast(3).ifEmpty { "1" } + " / طلب"
            isUAERestaurant -> "DINE-IN BILL / فاتورة طعام"
            isUAE -> if (settings.taxId.isNotBlank() && settings.taxEnabled) "TAX INVOICE  /  فاتورة ضريبية" else "SALES RECEIPT / إيصال مبيعات"

            isClassic -> if (settings.taxId.isNotBlank() && settings.taxEnabled) "TAX INVOICE" else "RETAIL INVOICE"
            isModern -> if (settings.taxId.isNotBlank() && settings.taxEnabled) "TAX INVOICE" else "INVOICE"
            isCompact -> ""
            else -> "Retail Invoice"
        }
        // COMPACT always hides the title, and an empty title hides it too. A credit sale below can
        // still force it visible.
        tvInvoiceTitle.text = title; tvInvoiceTitle.visibility = if (isCompact || tvInvoiceTitle.text.isNullOrBlank()) View.GONE else View.VISIBLE

        // For UAE with tax on, the TRN takes the date's place here, and the date moves to the
        // secondary line.
        tvMetaPrimary.text = when {
            isCafe -> "Receipt: #${saleDetail.sale.invoiceNumber}   •   $formattedInvoiceDate"
            isFineDine -> "Bill No: ${saleDetail.sale.invoiceNumber}   •   $formattedInvoiceDate"
            isQSR -> "Bill No: ${saleDetail.sale.invoiceNumber}   •   $formattedInvoiceDate"
            isJuiceShop -> "Bill No: ${saleDetail.sale.invoiceNumber}   •   $formattedInvoiceDate"
            isDineIn -> "Bill No: ${saleDetail.sale.invoiceNumber}   •   $formattedInvoiceDate"
            isUS -> "Receipt #: ${saleDetail.sale.invoiceNumber}   •   $formattedInvoiceDate"
            isEU -> "Invoice No: ${saleDetail.sale.invoiceNumber}   •   Tax Point: $formattedInvoiceDate"
            isUAE -> if (settings.taxId.isNotBlank() && settings.taxEnabled) "TRN: ${settings.taxId}   •   INV #${saleDetail.sale.invoiceNumber}" else "INV #${saleDetail.sale.invoiceNumber}   •   $formattedInvoiceDate"
            isClassic -> "Invoice No: ${saleDetail.sale.invoiceNumber}       Date: $formattedInvoiceDate"
            isModern -> "INV #${saleDetail.sale.invoiceNumber}   •   $formattedInvoiceDate"
            isCompact -> "INV#${saleDetail.sale.invoiceNumber} | $formattedInvoiceDate" else -> "INV # ${saleDetail.sale.invoiceNumber}    $formattedInvoiceDate"
        }

        // UAE and EU use their own wording. Other templates show the raw taxLabel and tax ID only
        // when tax is enabled and an ID is set.
        tvMetaSecondary.text = when {
            isUAE -> if (settings.taxId.isNotBlank() && settings.taxEnabled) "Date: $formattedInvoiceDate" else ""
            isEU -> if (settings.taxId.isNotBlank() && settings.taxEnabled) "VAT ID: ${settings.taxId}" else ""
            else -> if (settings.taxEnabled) settings.taxId.takeIf { it.isNotBlank() }?.let { "${settings.taxLabel} $it" } ?: "" else ""
        }
        tvMetaSecondary.visibility = if (!tvMetaSecondary.text.isNullOrBlank()) View.VISIBLE else View.GONE

        // Names are trimmed before checking, so a name of only spaces counts as no customer.
        val displayCustomer = saleDetail.customerName?.trim()
        val tableName = saleDetail.sale.tableName
        // A sale is a table order if it has a table name, or if the customer name itself starts
        // with "Table" in any case.
        val isTableOrder = !tableName.isNullOrBlank() || displayCustomer?.startsWith("Table", ignoreCase = true) == true
        // Any named customer who is not a table is treated as a credit sale and shown under
        // "Billed To".
        val isCreditSale = !displayCustomer.isNullOrBlank() && !isTableOrder

        if (isCreditSale) {
            val dispPhone = saleDetail.customerPhone?.trim()
            var metaText = "Billed To:\n$displayCustomer"
            if (!dispPhone.isNullOrBlank()) metaText += "\nContact: $dispPhone"
            tvMetaCustomer.text = metaText
            tvMetaCustomer.visibility = View.VISIBLE
            colItem.text = "Product"

            // Outside the US, EU and UAE families, a credit sale replaces the title and forces it
            // visible, even for COMPACT and cafe, which hid it above.
            if (!isUAE && !isUS && !isEU) {
                tvInvoiceTitle.text = if (settings.taxId.isNotBlank() && settings.taxEnabled) "TAX INVOICE" else "SALES INVOICE"
                tvInvoiceTitle.visibility = View.VISIBLE
            }
        } else {
            if (isTableOrder) {
                // The sale's table name wins; the customer name is used only when no table name is
                // set.
                val tableCol = saleDetail.sale.tableName?.trim().takeIf { !it.isNullOrBlank() } ?: displayCustomer?.takeIf { it.isNotBlank() }
                // "5" prints as "Table: 5", while "Table 5" is kept as it is.
                tvMetaCustomer.text = if (tableCol?.startsWith("Table", ignoreCase = true) == true) { "$tableCol" } else { "Table: $tableCol" }
                tvMetaCustomer.visibility = View.VISIBLE; colItem.text = if (isJuiceShop) "# Name" else "Item"
            } else if (!displayCustomer.isNullOrBlank()) {
                val dispPhone = saleDetail.customerPhone?.trim()
                tvMetaCustomer.text = "Customer: $displayCustomer" + (if (!dispPhone.isNullOrBlank()) " ($dispPhone)" else "")
                tvMetaCustomer.visibility = View.VISIBLE; colItem.text = if (isJuiceShop) "# Name" else "Item"
            } else {
                tvMetaCustomer.visibility = View.GONE
                colItem.text = if (isJuiceShop) "# Name" else "Item"
            }
        }

        // Runs after the customer block because it appends to tvMetaCustomer when that line is
        // already showing.
        val saleWaiterInfo = saleDetail.sale.cashierName
        val waiterText = when {
            !settings.showCashierName || saleWaiterInfo.isNullOrBlank() -> null
            isFineDine -> "Waiter: ${saleDetail.sale.cashierName}"
            isQSR -> "Cashier: ${saleDetail.sale.cashierName}"
            else -> "Billed By: ${saleDetail.sale.cashierName}"
        }

        // Adds the name as a new line under the customer or table text, or shows it alone when
        // that line was hidden.
        if (waiterText != null) {
            if (tvMetaCustomer.visibility == View.VISIBLE) { tvMetaCustomer.text = tvMetaCustomer.text.toString() + "\n$waiterText" }
            else { tvMetaCustomer.text = waiterText; tvMetaCustomer.visibility = View.VISIBLE }
        }

        // The logo shows only when a path is set and showLogo is on; loadShopLogo fills the view
        // right away.
        if (settings.logoPath.isNotBlank() && settings.showLogo) {
            PaymentUtils.loadShopLogo(ivShopLogo, settings.logoPath); ivShopLogo.visibility = View.VISIBLE
            // A remote logo with no local file triggers a background ensureShopLogo on the IO
            // dispatcher. The view is not refreshed from here.
            if (PaymentUtils.isHttpUrl(settings.logoPath) && PaymentUtils.resolveLogoFile(requireContext(), settings.logoPath) == null) {
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) { context?.let { PaymentUtils.ensureShopLogo(it, settings) } }
            }
        } else ivShopLogo.visibility = View.GONE

        // With a logo shown, the shop name is hidden unless showShopNameWithLogo is set.
        tvShopName.visibility = if (settings.logoPath.isNotBlank() && settings.showLogo && !settings.showShopNameWithLogo) View.GONE else View.VISIBLE
        // The same flag order as the title decides which headers apply. Only the cafe and COMPACT
        // branches hide columns; the others set rate visible again.
        if (isCafe) { colItem.text = "Item (Qty)"; colQty.visibility = View.GONE; colRate.visibility = View.GONE; colAmount.text = "Amt" }
        else if (isFineDine) { colItem.text = "Sl Dish"; colQty.text = "Qty"; colRate.text = "Rate"; colAmount.text = "Amount"; colRate.visibility = View.VISIBLE }
        else if (isQSR) { colItem.text = "Item"; colQty.text = "Qty."; colRate.text = "Price"; colAmount.text = "Amount"; colRate.visibility = View.VISIBLE }
        else if (isUS) { colItem.text = "ITEM"; colQty.text = "QTY"; colRate.text = "RATE"; colAmount.text = "TOTAL"; colRate.visibility = View.VISIBLE }
        else if (isEU) { colItem.text = "Description"; colQty.text = "Qty"; colRate.text = "Rate"; colAmount.text = "Total"; colRate.visibility = View.VISIBLE }
        else if (isUAE) { colItem.text = "Item / الوصف"; colQty.text = "Qty"; colRate.text = "Rate"; colAmount.text = "Total"; colRate.visibility = View.VISIBLE }
        else if (isModern) { colItem.text = "PRODUCT"; colQty.text = "QTY"; colRate.text = "RATE"; colAmount.text = "TOTAL"; colRate.visibility = View.VISIBLE }
        else if (isCompact) { colItem.text = "Item"; colQty.text = "Qty"; colRate.visibility = View.GONE; colAmount.text = "Total" }
        else if (isClassic) { colItem.text = "#  Item Description"; colQty.text = "Qty"; colRate.text = "Rate"; colAmount.text = "Amount"; colRate.visibility = View.VISIBLE }
        else { colItem.text = getString(R.string.receipt_header_item); colQty.text = getString(R.string.receipt_header_qty); colRate.text = getString(R.string.receipt_header_rate); colAmount.text = getString(R.string.receipt_header_amount); colRate.visibility = View.VISIBLE }

        // Rows are rebuilt on every emission, so the old ones must be removed first.
        tableContainer.removeAllViews()
        saleDetail.items.forEachIndexed { index, item ->
            when {
                isCafe -> {
                    // unicodeWrap isolates each product name, so right-to-left or mixed-direction
                    // names do not reorder the numbers in the same row.
                    val safeItemName = BidiFormatter.getInstance().unicodeWrap(item.productName)
                    tableContainer.addView(makeItemBlock(safeItemName, PaymentUtils.formatQuantity(item.quantity, item.measurementUnit), formatAmount(settings, item.lineTotal)))
                }
                isFineDine -> {
                    val safeItemName = BidiFormatter.getInstance().unicodeWrap(item.productName.uppercase(Locale.getDefault()))
                    // Numbering starts at 1 from the item's list position.
                    tableContainer.addView(makeNumberedItemRow(index + 1, safeItemName, PaymentUtils.formatQuantity(item.quantity, item.measurementUnit), formatAmount(settings, item.unitPrice), formatAmount(settings, item.lineTotal)))
                }
                isCompact -> {
                    val safeItemName = BidiFormatter.getInstance().unicodeWrap(item.productName)
                    tableContainer.addView(makeThreeColumnRow(safeItemName, PaymentUtils.formatQuantity(item.quantity, item.measurementUnit), formatAmount(settings, item.lineTotal)))
                }
                isClassic -> {
                    val safeItemName = BidiFormatter.getInstance().unicodeWrap(item.productName)
                    tableContainer.addView(makeNumberedItemRow(index + 1, safeItemName, PaymentUtils.formatQuantity(item.quantity, item.measurementUnit), formatAmount(settings, item.unitPrice), formatAmount(settings, item.lineTotal)))
                }
                else -> {
                    val safeItemName = BidiFormatter.getInstance().unicodeWrap(item.productName)
                    tableContainer.addView(makeFourColumnRow(safeItemName, PaymentUtils.formatQuantity(item.quantity, item.measurementUnit), formatAmount(settings, item.unitPrice), formatAmount(settings, item.lineTotal)))
                }
            }
        }

        // Cleared for the same reason as the item rows, since totals are added again each time.
        totalsContainer.removeAllViews()

        // The four lambdas each add a row only when their amount is above zero, so optional rows
        // drop out of every template alike.
        val addPackingChargeRow = {
            if (saleDetail.packingCharge > 0.0) totalsContainer.addView(makeTwoColumnRow("Packing Charge", if (isUS || isEU || isUAE) formatAmount(settings, saleDetail.packingCharge) else PaymentUtils.formatCurrencyAmount(saleDetail.packingCharge), false))
        }
        val addServiceChargeRow = {
            if (saleDetail.serviceCharge > 0.0) totalsContainer.addView(makeTwoColumnRow("Service Charge", if (isUS || isEU || isUAE) formatAmount(settings, saleDetail.serviceCharge) else PaymentUtils.formatCurrencyAmount(saleDetail.serviceCharge), false))
        }
        val addChangeDueRow = {
            if (saleDetail.changeDue > 0.0) totalsContainer.addView(makeTwoColumnRow("Change", formatAmount(settings, saleDetail.changeDue), false))
        }
        val addAmountReceivedRow = {
            if (saleDetail.amountReceived > 0.0) totalsContainer.addView(makeTwoColumnRow("Amount Received", formatAmount(settings, saleDetail.amountReceived), false))
        }

        // Formatted once because every totals branch shows the payment mode.
        val paymentModeFormatted = formatPaymentMode(saleDetail.sale.paymentMode)

        // Each branch lists discounts and tax, then packing and service charges, then one bold
        // total. After that come the payment mode, amount received and change.
        when {
            isUS -> {
                totalsContainer.addView(makeTwoColumnRow("Subtotal", formatAmount(settings, saleDetail.sale.subtotal), false))
                // A discount is shown with a leading minus on the formatted amount, for example
                // "-" plus "5.00".
                if (saleDetail.sale.discount > 0.0) totalsContainer.addView(makeTwoColumnRow("Discount", "-${formatAmount(settings, saleDetail.sale.discount)}", false))
                if (saleDetail.sale.taxAmount > 0.0) totalsContainer.addView(makeTwoColumnRow("Sales Tax", formatAmount(settings, saleDetail.sale.taxAmount), false))
                addPackingChargeRow(); addServiceChargeRow()

                totalsContainer.addView(makeTwoColumnRow("TOTAL DUE", formatAmount(settings, saleDetail.sale.totalAmount), true))
                totalsContainer.addView(makeTwoColumnRow("Payment Method", paymentModeFormatted, false))
                addAmountReceivedRow(); addChangeDueRow()
                if (saleDetail.sale.discount > 0.0) totalsContainer.addView(makeTwoColumnRow("You Saved", formatAmount(settings, saleDetail.sale.discount), false))
            }
            isEU -> {
                // With a discount, the gross subtotal and the discount are shown; without one, a
                // single net amount row takes their place.
                if (saleDetail.sale.discount > 0.0) { totalsContainer.addView(makeTwoColumnRow("Subtotal", formatAmount(settings, saleDetail.sale.subtotal), false)); totalsContainer.addView(makeTwoColumnRow("Discount", "-${formatAmount(settings, saleDetail.sale.discount)}", false)) } else totalsContainer.addView(makeTwoColumnRow("Net Amount", formatAmount(settings, netSubtotal), false))
                if (saleDetail.sale.taxAmount > 0.0) totalsContainer.addView(makeTwoColumnRow("$taxType Amount", formatAmount(settings, saleDetail.sale.taxAmount), false))
                addPackingChargeRow(); addServiceChargeRow()

                totalsContainer.addView(makeTwoColumnRow("GROSS TOTAL", formatAmount(settings, saleDetail.sale.totalAmount), true))
                totalsContainer.addView(makeTwoColumnRow("Payment Mode", paymentModeFormatted, false))
                addAmountReceivedRow(); addChangeDueRow()
            }
            isUAE -> {
                if (saleDetail.sale.discount > 0.0) { totalsContainer.addView(makeTwoColumnRow("Subtotal (المجموع الفرعي)", formatAmount(settings, saleDetail.sale.subtotal), false)); totalsContainer.addView(makeTwoColumnRow("Discount (الخصم)", "-${formatAmount(settings, saleDetail.sale.discount)}", false)) } else totalsContainer.addView(makeTwoColumnRow("Taxable Amount (قبل الضريبة)", formatAmount(settings, netSubtotal), false))
                if (saleDetail.sale.taxAmount > 0.0) totalsContainer.addView(makeTwoColumnRow("VAT ${formatNumber(taxRatePercent)}% (ضريبة القيمة المضافة)", formatAmount(settings, saleDetail.sale.taxAmount), false))
                addPackingChargeRow(); addServiceChargeRow()

                // The total's label says VAT is included only when tax was charged.
                val totalLabel = if (saleDetail.sale.taxAmount > 0.0) "TOTAL INCL. VAT (الإجمالي)" else "TOTAL (الإجمالي)"
                totalsContainer.addView(makeTwoColumnRow(totalLabel, formatAmount(settings, saleDetail.sale.totalAmount), true))

                totalsContainer.addView(makeTwoColumnRow("Payment Mode (طريقة الدفع)", paymentModeFormatted, false))
                addAmountReceivedRow(); addChangeDueRow()
            }
            isCompact -> {
                // COMPACT has no subtotal row. It counts weighed items as one unit, using
                // totalQty.
                totalsContainer.addView(makeTwoColumnRow("Items", PaymentUtils.formatQuantity(totalQty, "UNIT"), false))
                if (saleDetail.sale.discount > 0.0) totalsContainer.addView(makeTwoColumnRow("Discount", "-${PaymentUtils.formatCurrencyAmount(saleDetail.sale.discount)}", false))
                addPackingChargeRow(); addServiceChargeRow()

                totalsContainer.addView(makeTwoColumnRow("TOTAL", PaymentUtils.formatCurrencyAmount(saleDetail.sale.totalAmount), true))
                // Any mode except PAY_LATER is labelled "PAID"; pay-later sales keep the plain
                // "Payment Mode" label.
                totalsContainer.addView(makeTwoColumnRow(if (!saleDetail.sale.paymentMode.equals("PAY_LATER", ignoreCase = true)) "PAID" else "Payment Mode", paymentModeFormatted, false))
                addAmountReceivedRow(); addChangeDueRow()
            }
            isClassic -> {
                totalsContainer.addView(makeTwoColumnRow("Total Quantity", PaymentUtils.formatQuantity(totalQty, "UNIT"), false))
                if (saleDetail.sale.discount > 0.0) totalsContainer.addView(makeTwoColumnRow("Less: Discount", "-${PaymentUtils.formatCurrencyAmount(saleDetail.sale.discount)}", false))
                // The taxable value row and the split tax lines appear only when tax was charged;
                // splitTaxLines decides the labels and amounts.
                if (saleDetail.sale.taxAmount > 0.0) { totalsContainer.addView(makeTwoColumnRow("Taxable Value", PaymentUtils.formatCurrencyAmount(netSubtotal), false)); splitTaxLines(settings, saleDetail.sale.taxAmount, netSubtotal).forEach { row -> totalsContainer.addView(makeTwoColumnRow(row.label, PaymentUtils.formatCurrencyAmount(row.amount), false)) } }
                addPackingChargeRow(); addServiceChargeRow()

                totalsContainer.addView(makeTwoColumnRow("NET INVOICE TOTAL", PaymentUtils.formatCurrencyAmount(saleDetail.sale.totalAmount), true))
                totalsContainer.addView(makeTwoColumnRow("Mode of Payment", paymentModeFormatted, false))
                addAmountReceivedRow(); addChangeDueRow()
            }
            isModern -> {
                totalsContainer.addView(makeTwoColumnRow("Subtotal", PaymentUtils.formatCurrencyAmount(saleDetail.sale.subtotal), false))
                if (saleDetail.sale.discount > 0.0) totalsContainer.addView(makeTwoColumnRow("Discount", "-${PaymentUtils.formatCurrencyAmount(saleDetail.sale.discount)}", false))
                if (saleDetail.sale.taxAmount > 0.0) totalsContainer.addView(makeTwoColumnRow("Tax", PaymentUtils.formatCurrencyAmount(saleDetail.sale.taxAmount), false))
                addPackingChargeRow(); addServiceChargeRow()

                totalsContainer.addView(makeTwoColumnRow("GRAND TOTAL", PaymentUtils.formatCurrencyAmount(saleDetail.sale.totalAmount), true))
                totalsContainer.addView(makeTwoColumnRow("Payment Method", paymentModeFormatted, false))
                addAmountReceivedRow(); addChangeDueRow()
            }
            isCafe -> {
                totalsContainer.addView(makeTwoColumnRow("Subtotal:", PaymentUtils.formatCurrencyAmount(saleDetail.sale.subtotal), false))
                if (saleDetail.sale.discount > 0.0) totalsContainer.addView(makeTwoColumnRow("Discount:", "-${PaymentUtils.formatCurrencyAmount(saleDetail.sale.discount)}", false))
                if (saleDetail.sale.taxAmount > 0.0) totalsContainer.addView(makeTwoColumnRow("Tax:", PaymentUtils.formatCurrencyAmount(saleDetail.sale.taxAmount), false))
                addPackingChargeRow(); addServiceChargeRow()

                totalsContainer.addView(makeTwoColumnRow("TOTAL:", PaymentUtils.formatCurrencyAmount(saleDetail.sale.totalAmount), true))
                totalsContainer.addView(makeTwoColumnRow("Mode:", paymentModeFormatted, false))
                addAmountReceivedRow(); addChangeDueRow()
            }
            isFineDine -> {
                // Fine dine labels the pre-tax net subtotal "TOTAL:"; the payable amount follows
                // as the bold row.
                totalsContainer.addView(makeTwoColumnRow("TOTAL:", PaymentUtils.formatCurrencyAmount(netSubtotal), false))
                if (saleDetail.sale.taxAmount > 0.0) splitTaxLines(settings, saleDetail.sale.taxAmount, netSubtotal).forEach { row -> totalsContainer.addView(makeTwoColumnRow(row.label, PaymentUtils.formatCurrencyAmount(row.amount), false)) }
                addPackingChargeRow(); addServiceChargeRow()

                totalsContainer.addView(makeTwoColumnRow("TOTAL AMOUNT PAYABLE", PaymentUtils.formatCurrencyAmount(saleDetail.sale.totalAmount), true))
                totalsContainer.addView(makeTwoColumnRow("Pay Mode #", paymentModeFormatted, false))

                // The biller is repeated here inside the totals, also subject to showCashierName
                // and a non-blank name.
                if (settings.showCashierName) {
                    val cashierName = saleDetail.sale.cashierName
                    if (cashierName != null && cashierName.isNotBlank()) totalsContainer.addView(makeTwoColumnRow("Billed By :", cashierName, false))
                }
                addAmountReceivedRow(); addChangeDueRow()
            }
            isQSR -> {
                // QSR packs total quantity and subtotal into one row, with both amounts already
                // formatted as text.
                totalsContainer.addView(makeTwoColumnRow("Total Qty: ${PaymentUtils.formatQuantity(totalQty, "UNIT")}", "Sub Total ${PaymentUtils.formatCurrencyAmount(saleDetail.sale.subtotal)}", false))
                if (saleDetail.sale.discount > 0.0) totalsContainer.addView(makeTwoColumnRow("Discount", "-${PaymentUtils.formatCurrencyAmount(saleDetail.sale.discount)}", false))
                if (saleDetail.sale.taxAmount > 0.0) splitTaxLines(settings, saleDetail.sale.taxAmount, netSubtotal).forEach { row -> totalsContainer.addView(makeTwoColumnRow(row.label, PaymentUtils.formatCurrencyAmount(row.amount), false)) }
                addPackingChargeRow(); addServiceChargeRow()

                totalsContainer.addView(makeTwoColumnRow("Grand Total", PaymentUtils.formatCurrencyAmount(saleDetail.sale.totalAmount), true))
                totalsContainer.addView(makeTwoColumnRow("Paid via", paymentModeFormatted, false))
                addAmountReceivedRow(); addChangeDueRow()
            }
            else -> {
                totalsContainer.addView(makeTwoColumnRow("Total Qty", PaymentUtils.formatQuantity(totalQty, "UNIT"), false))
                if (saleDetail.sale.discount > 0.0) totalsContainer.addView(makeTwoColumnRow("Discount", "-${PaymentUtils.formatCurrencyAmount(saleDetail.sale.discount)}", false))
                if (saleDetail.sale.taxAmount > 0.0) { totalsContainer.addView(makeTwoColumnRow("Taxable Value", PaymentUtils.formatCurrencyAmount(netSubtotal), false)); splitTaxLines(settings, saleDetail.sale.taxAmount, netSubtotal).forEach { row -> totalsContainer.addView(makeTwoColumnRow(row.label, PaymentUtils.formatCurrencyAmount(row.amount), false)) } }
                addPackingChargeRow(); addServiceChargeRow()

                totalsContainer.addView(makeTwoColumnRow("GRAND TOTAL", PaymentUtils.formatCurrencyAmount(saleDetail.sale.totalAmount), true))
                totalsContainer.addView(makeTwoColumnRow("Payment Mode", paymentModeFormatted, false))
                addAmountReceivedRow(); addChangeDueRow()
                // The savings line comes last, after change, and only when a discount exists.
                if (saleDetail.sale.discount > 0.0) totalsContainer.addView(makeTwoColumnRow("You Saved", PaymentUtils.formatCurrencyAmount(saleDetail.sale.discount), false))
            }
        }

        val tipGuide = when {
            // Example: a total of 40.00 gives a tip guide of 15% (6.00), 18% (7.20) and 20%
            // (8.00).
            isUSCafe -> "Tip Guide: 15% (${formatAmount(settings, saleDetail.sale.totalAmount * 0.15)}) | 18% (${formatAmount(settings, saleDetail.sale.totalAmount * 0.18)}) | 20% (${formatAmount(settings, saleDetail.sale.totalAmount * 0.2)})"
            isUSRestaurant -> "Tip: ________   Total: ________\nSignature: ____________________"
            isEURestaurant || isUAERestaurant -> "Service Charge: Optional"
            else -> ""
        }

        // Only cafe, fine dine and QSR have a default footer; all others have none unless the
        // settings supply one.
        val defaultFooter = when {
            isCafe -> "Thank you! Visit again\nPowered by Acme Register"
            isFineDine -> "Kindly consume the packed food within 2 hr of purchase\n!!! Thank You Visit again !!!"
            isQSR -> "Thank You, Visit Again!"
            else -> ""
        }

        // A disabled footer suppresses the defaults too
        val finalFooterText = if (settings.footerText == "__DISABLED__") "" else settings.footerText.ifBlank { defaultFooter }

        // Blank parts are dropped, so the tip guide and the footer are joined with one newline
        // only when both exist.
        val combinedFooter = listOf(tipGuide, finalFooterText).filter { it.isNotBlank() }.joinToString("\n")
        tvFooter.text = combinedFooter; tvFooter.visibility = if (combinedFooter.isBlank()) View.GONE else View.VISIBLE

        // The link is built from the settings and the sale's total, id and invoice number; a blank
        // link means no QR.
        val upiLink = PaymentUtils.buildUpiLink(settings, saleDetail.sale.totalAmount, saleDetail.sale.id, saleDetail.sale.invoiceNumber)
        // Cash and card sales never show a payment QR, whatever the settings say.
        val isCashOrCard = saleDetail.sale.paymentMode.equals("CASH", ignoreCase = true) || saleDetail.sale.paymentMode.equals("CARD", ignoreCase = true)
        if (upiLink.isNotBlank() && settings.showPaymentQr && !isCashOrCard) {
            // Labelled as the printed receipt labels its QR (ReceiptFormatter).
            tvPaymentQrLabel.text = "Scan QR to pay"; tvPaymentQrLabel.visibility = View.VISIBLE; ivPaymentQr.visibility = View.VISIBLE
            // The view's tag holds the link of the QR on screen, so later emissions for the same
            // link skip making the bitmap again.
            if (ivPaymentQr.tag != upiLink) {
                ivPaymentQr.tag = upiLink; ivPaymentQr.setImageDrawable(null)
                viewLifecycleOwner.lifecycleScope.launch {
                    val qrBitmap = PaymentUtils.createUpiQrBitmap(upiLink)
                    // If no bitmap can be made, the label and image are hidden, but the tag keeps
                    // the link.
                    if (qrBitmap != null) ivPaymentQr.setImageBitmap(qrBitmap) else { tvPaymentQrLabel.visibility = View.GONE; ivPaymentQr.visibility = View.GONE }
                }
            }
        } else { tvPaymentQrLabel.visibility = View.GONE; ivPaymentQr.visibility = View.GONE; ivPaymentQr.setImageBitmap(null); ivPaymentQr.tag = null }
    }

    /**
     * Cancels the local print job first, then leaves only while the fragment is still attached.
     */
    fun goToSalesHistory() {
        cancelPrintJob()
        if (isAdded) {
            val navController = findNavController()
            // popBackStack returns false when nothing is on the stack, for example after a deep
            // link. In that case it navigates to sales history directly.
            if (!navController.popBackStack()) PaymentUtils.navigateSafely(navController, R.id.salesHistoryFragment)
        }
    }

    /**
     * Needs both sale and settings; otherwise it shows the receipt_share_unavailable text on the
     * root view. The bitmap is drawn on the calling thread, and the sharing call runs in the
     * view's lifecycle scope.
     */
    fun shareReceipt(saleDetail: SaleDetail?, settings: SettingsEntity?, isAutoShare: Boolean) {
        if (saleDetail != null && settings != null) {
            val shareCaption = buildShareHeader(saleDetail, settings)
            // Uses the current view, so it finds nothing once the view is gone; the share then
            // goes ahead with a null bitmap.
            val shareSheet = view?.findViewById<View>(R.id.receipt_share_sheet)
            var receiptBitmap: Bitmap? = null
            if (shareSheet != null) {
                // A laid-out width or height is preferred; the measured size is the fallback for a
                // sheet that has not been laid out.
                var width = if (shareSheet.width > 0) shareSheet.width else shareSheet.measuredWidth
                var height = if (shareSheet.height > 0) shareSheet.height else shareSheet.measuredHeight
                // Example: a 1080-pixel-wide screen gives a fallback width of 972.
                if (width <= 0) width = (resources.displayMetrics.widthPixels * 0.9f).toInt()
                // With no height, the sheet is measured at that exact width with unbounded height
                // and laid out, so it can be drawn in full.
                if (height <= 0) {
                    shareSheet.measure(
                        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                    shareSheet.layout(0, 0, width, shareSheet.measuredHeight)
                    height = shareSheet.measuredHeight
                }
                // Padding is 24 dp on each side and 20 dp top and bottom, turned into pixels by
                // the screen density.
                val density = resources.displayMetrics.density
                val paddingX = (24 * density).toInt()
                val paddingY = (20 * density).toInt()
                val totalWidth = paddingX * 2 + width
                val totalHeight = paddingY * 2 + height
                // Scale is capped by width, height and total pixel count to stay within memory limits
                val renderSpec = if (totalWidth > 0 && totalHeight > 0 && totalHeight <= 8192) {
                    val widthF = totalWidth.toFloat()
                    var scale = 1.5f
                    // Example: density 2 and a 1000 by 3000 sheet give 1096 by 3080 with padding.
                    // Width at 1.5 is 1644, within 2048, so the scale stays 1.5.
                    if (widthF * 1.5f > 2048f) scale = min(1.5f, 2048f / widthF)
                    val heightF = totalHeight.toFloat()
                    // Continuing the example, 3080 × 1.5 = 4620 is above 4096, so the scale drops
                    // to 4096 / 3080 ≈ 1.33.
                    if (heightF * scale > 4096f) scale = min(scale, 4096f / heightF)
                    val pixelCount = totalWidth.toDouble() * totalHeight
                    val scaleD = scale.toDouble()
                    // 1096 × 3080 is about 3.38 million pixels, or about 5.97 million at 1.33,
                    // below the 8 million cap. The scale therefore stays 1.33, giving a bitmap of
                    // about 1457 by 4096.
                    if (pixelCount * scaleD * scaleD > 8_000_000.0) scale = min(scale, sqrt(8_000_000.0 / pixelCount).toFloat())
                    // A scale under 0.5 would give an unreadable image, so no bitmap is made and
                    // sharing goes ahead without one.
                    if (scale < 0.5f) {
                        null
                    } else {
                        // Sizes are kept at least 1 pixel so createBitmap never gets a zero
                        // dimension.
                        val scaledWidth = (widthF * scale).toInt().coerceAtLeast(1)
                        val scaledHeight = (heightF * scale).toInt().coerceAtLeast(1)
                        ReceiptBitmapRenderSpec(scale, scaledWidth, scaledHeight)
                    }
                } else null
                if (renderSpec != null) {
                    try {
                        // ARGB_8888 uses four bytes per pixel, so the 8 million pixel cap bounds
                        // this at about 32 MB.
                        receiptBitmap = Bitmap.createBitmap(renderSpec.scaledWidth, renderSpec.scaledHeight, Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(receiptBitmap)
                        canvas.drawColor(Color.WHITE)
                        // Scaling is applied before the translate, so the padding is scaled along
                        // with the receipt.
                        canvas.scale(renderSpec.scale, renderSpec.scale)
                        canvas.save()
                        // Moves the drawing origin into the padding, leaving a white border round
                        // the sheet.
                        canvas.translate(paddingX.toFloat(), paddingY.toFloat())
                        shareSheet.draw(canvas)
                        canvas.restore()
                    } catch (e: OutOfMemoryError) {
                        receiptBitmap?.recycle()
                        receiptBitmap = null
                    }
                }
            }
            // The application context is captured before the coroutine, so the share does not hold
            // on to this fragment's context.
            val appContext = requireContext().applicationContext
            // FileProvider resolves shared file URIs by authority, so this must match the
            // authority declared for the provider.
            val fileProviderAuthority = "${appContext.packageName}.fileprovider"
            val bitmapToShare = receiptBitmap
            // Runs in the view lifecycle scope, so leaving the screen cancels a share that is
            // still running; finally still clears the flag.
            viewLifecycleOwner.lifecycleScope.launch {
                isShareInProgress = true
                try {
                    shareReceiptImage(
                        this@ReceiptPreviewFragment, bitmapToShare, appContext, saleDetail,
                        fileProviderAuthority, shareCaption, settings, isAutoShare
                    )
                } finally {
                    isShareInProgress = false
                }
            }
            return
        }
        val rootView = requireView()
        Snackbar.make(rootView, rootView.resources.getText(R.string.receipt_share_unavailable), Snackbar.LENGTH_SHORT).show()
    }

    /**
     * The four columns share the row width in the ratio 1.7 : 0.85 : 1.0 : 1.1, so the item column
     * gets about 37%. Padding values are raw pixels.
     */
    fun makeFourColumnRow(item: String, qty: String, rate: String, amount: String): LinearLayout {
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.HORIZONTAL; layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); setPadding(0, 8, 0, 8)
            addView(createTextView(item, 1.7f, Gravity.START, false, 15f))
            addView(createTextView(qty, 0.85f, Gravity.END, false, 15f))
            addView(createTextView(rate, 1.0f, Gravity.END, false, 15f))
            addView(createTextView(amount, 1.1f, Gravity.END, false, 15f))
        }
    }

    /**
     * Same weights as the four-column row at 14sp, with the item text prefixed by its 1-based
     * number, for example "3. PANEER TIKKA".
     */
    fun makeNumberedItemRow(index: Int, item: String, qty: String, rate: String, amount: String): LinearLayout {
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.HORIZONTAL; layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); setPadding(0, 6, 0, 6)
            addView(createTextView("$index. $item", 1.7f, Gravity.START, false, 14f))
            addView(createTextView(qty, 0.85f, Gravity.END, false, 14f))
            addView(createTextView(rate, 1.0f, Gravity.END, false, 14f))
            addView(createTextView(amount, 1.1f, Gravity.END, false, 14f))
        }
    }

    /**
     * Used by COMPACT; with no rate column, the item gets half the width (2.0 of 4.0).
     */
    fun makeThreeColumnRow(item: String, qty: String, amount: String): LinearLayout {
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.HORIZONTAL; layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); setPadding(0, 4, 0, 4)
            addView(createTextView(item, 2.0f, Gravity.START, false, 14f))
            addView(createTextView(qty, 0.8f, Gravity.END, false, 14f))
            addView(createTextView(amount, 1.2f, Gravity.END, false, 14f))
        }
    }

    /**
     * Used by cafe; stacks the full-width name above a line with the quantity on the left and the
     * amount on the right.
     */
    fun makeItemBlock(name: String, qty: String, amount: String): LinearLayout {
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL; layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); setPadding(0, 4, 0, 4)
            addView(TextView(requireContext()).apply { layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); text = name; textSize = 14f; setTextColor(resources.getColor(R.color.color_on_surface, null)) })
            addView(LinearLayout(requireContext()).apply { orientation = LinearLayout.HORIZONTAL; layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); addView(createTextView("  x $qty unit", 1.0f, Gravity.START, false, 13f)); addView(createTextView(amount, 1.0f, Gravity.END, false, 14f)) })
        }
    }

    /**
     * All totals rows use this. Bold rows take the 17sp default from createTextView, and others
     * take 15sp.
     */
    fun makeTwoColumnRow(left: String, right: String, isBold: Boolean): LinearLayout {
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.HORIZONTAL; layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); setPadding(0, 6, 0, 6)
            addView(createTextView(left, 1.7f, Gravity.START, isBold))
            addView(createTextView(right, 1.0f, Gravity.END, isBold))
        }
    }

    /**
     * Width 0 with a weight makes the parent LinearLayout share out its width by weight. The
     * default size can read isBold because Kotlin lets default values use earlier parameters.
     */
    fun createTextView(
        text: String,
        weight: Float,
        alignment: Int,
        isBold: Boolean,
        textSizeSp: Float = if (isBold) 17f else 15f
    ): TextView {
        return TextView(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight)
            this.text = text
            gravity = alignment
            setTextColor(resources.getColor(R.color.color_on_surface, null))
            textSize = textSizeSp
            // Keeps the view's current typeface family and only adds bold.
            if (isBold) setTypeface(typeface, Typeface.BOLD)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Pairs with the reads in onViewCreated; the print flag and the shared sale id survive
        // recreation.
        outState.putBoolean("has_auto_printed", hasAutoPrinted)
        outState.putString("last_shared_sale_id", lastSharedSaleId)
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart because the dialog window exists by then; the layout makes the dialog
        // fill the screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Safe to call when no job is set; the reference is cleared so a later call does nothing.
     */
    fun cancelPrintJob() { printJob?.cancel(); printJob = null }
}

// The names this screen reads, for the fields the entities and the state hold under other names.
private val SettingsEntity.countryCode: String get() = country
private val SettingsEntity.email: String get() = contactEmail
private val SettingsEntity.phoneNumber: String get() = contactPhone
private val SettingsEntity.currency: String get() = currencyCode
private val SettingsEntity.taxLabel: String get() = taxType
private val SettingsEntity.showTagline: Boolean get() = printTaglineEnabled
private val SettingsEntity.showAddress: Boolean get() = printAddressEnabled
private val SettingsEntity.addressLine: String get() = streetAddress
private val SettingsEntity.paperWidthMm: Int get() = printerPaperWidthMm
private val SettingsEntity.licenseNumber: String get() = businessLicenseNumber
private val SettingsEntity.showLicense: Boolean get() = printBusinessLicenseEnabled
private val SettingsEntity.showPhone: Boolean get() = printPhoneEnabled
private val SettingsEntity.showEmail: Boolean get() = printEmailEnabled
private val SettingsEntity.showCashierName: Boolean get() = printBilledByEnabled
private val SettingsEntity.logoPath: String get() = logoImagePath
private val SettingsEntity.showLogo: Boolean get() = printLogoEnabled
private val SettingsEntity.showShopNameWithLogo: Boolean get() = printShopNameWithLogo
private val SettingsEntity.footerText: String get() = receiptFooter
private val SettingsEntity.showPaymentQr: Boolean get() = printPaymentQrEnabled
private val com.oblelin.datafleepos.data.local.entity.SaleEntity.invoiceNumber: String get() = receiptNumber
private val com.oblelin.datafleepos.data.local.entity.SaleEntity.tableName: String? get() = AppHelpers.getTableName(this)
private val com.oblelin.datafleepos.data.local.entity.SaleEntity.cashierName: String? get() = billedByStaffName
private val com.oblelin.datafleepos.data.local.entity.SaleEntity.discount: Double get() = discountAmount
private val SaleDetail.packingCharge: Double get() = sale.packingChargeAmount
private val SaleDetail.serviceCharge: Double get() = sale.deliveryChargeAmount
private val SaleDetail.changeDue: Double get() = sale.changeReturnedAmount ?: 0.0
private val SaleDetail.amountReceived: Double get() = sale.cashReceivedAmount ?: 0.0
private val ReceiptPreviewUiState.saleDetail: SaleDetail? get() = detail
/** The id of the sale's print job that is waiting for the user, or null. */
private val ReceiptPreviewUiState.failedPrintJob: String? get() = activePrintJobId.takeIf { hasPendingPrintJob }
/** Any transport a receipt printer can use: Bluetooth, USB host or the network. */
private val DeviceCapabilities.supportsPrinting: Boolean get() = hasBluetoothOrUsbHost || hasWifi

/** The payment QR shown under the receipt, drawn from the UPI link. */
private fun PaymentUtils.createUpiQrBitmap(upiLink: String): Bitmap? =
    runCatching { QrCodeGenerator.createQrBitmap(512, upiLink) }.getOrNull()

/** Downloads a web logo once into the logo cache file, where resolveLogoFile finds it. */
private fun PaymentUtils.ensureShopLogo(context: Context, settings: SettingsEntity) {
    if (!isHttpUrl(settings.logoImagePath) || resolveLogoFile(context, settings.logoImagePath) != null) return
    runCatching {
        val bytes = URL(settings.logoImagePath).openStream().use { it.readBytes() }
        if (BitmapFactory.decodeByteArray(bytes, 0, bytes.size) != null) {
            val target: File = getLogoCacheFile(context)
            target.parentFile?.mkdirs()
            target.writeBytes(bytes)
        }
    }
}

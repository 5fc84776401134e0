/*
 * Shares a sale receipt, trying WhatsApp first. With a bitmap, a task on Dispatchers.IO produces a
 * Uri, and the receipt is sent as a PNG with shareText as its caption. With no bitmap, or a null
 * Uri, a plain-text receipt is built from the sale detail and settings. The intent is tried
 * against WhatsApp, then WhatsApp Business, then a generic chooser. If all three fail, a
 * receipt_share_unavailable message is shown on the fragment's view.
 */
package app.pos.ui

import com.google.android.material.snackbar.Snackbar

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import app.auth.UiCoroutineTask
import app.currency.CurrencyFormatter
import app.data.dao.CartTextAction
import app.menu.PaymentUtils
import app.model.SaleDetail
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.datafleepos.ui.pos.ReceiptPreviewFragment
import com.oblelin.pos.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Currency
import java.util.Locale

suspend fun shareReceipt(
    bitmap: Bitmap?,
    fragment: ReceiptPreviewFragment,
    context: Context,
    detail: SaleDetail,
    fileName: String,
    shareText: String,
    settings: SettingsEntity,
    showBranding: Boolean,
) {
    // The Uri is null when there is no bitmap or when the task returns null. Either case falls
    // through to the text branch.
    val uri = if (bitmap != null) {
        withContext(Dispatchers.IO, UiCoroutineTask(bitmap, context, detail, fileName, null, 2)) as Uri?
    } else {
        null
    }
    // The IO hop can outlast the fragment. Once it is detached, startActivity and getString would
    // throw, so the function returns quietly instead.
    if (!fragment.isAdded) return
    val sendIntent = Intent(Intent.ACTION_SEND)
    if (uri != null) {
        sendIntent.type = "image/png"
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri)
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText)
        // The read grant lets the receiving app open the content Uri.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    } else {
        sendIntent.type = "text/plain"
        val sale = detail.sale
        settings.shopName.trim().isBlank()
        val footer = run {
            val rawFooter = settings.receiptFooter
            // The "__DISABLED__" sentinel means there is no footer. Any other value is trimmed.
            if (rawFooter == "__DISABLED__") "" else rawFooter.trim()
        }
        val shareCurrencyCodeUpper = settings.currencyCode.trim().uppercase(Locale.ROOT)
        // INR is used only when the shop's currency code, the shop's country and both formatter
        // defaults are all blank. Otherwise the trimmed, upper-cased shop code is kept, even when
        // it is blank.
        val fallbackCurrencyCodeUpper = if (
            shareCurrencyCodeUpper.isBlank() &&
            settings.country.isBlank() &&
            CurrencyFormatter.defaultCurrency.isBlank() &&
            CurrencyFormatter.defaultCountry.isBlank()
        ) {
            "INR"
        } else {
            shareCurrencyCodeUpper
        }
        // For a non-INR code, the platform symbol for the default locale is tried. An unknown code
        // throws inside runCatching, and a null or blank symbol falls back to the code plus a
        // space, such as "XYZ ". INR and blank codes go through CurrencyFormatter.currencySymbol
        // with the shop country.
        val currencySymbol: String = if (
            !fallbackCurrencyCodeUpper.isBlank() && fallbackCurrencyCodeUpper != "INR"
        ) {
            val systemSymbol = runCatching {
                Currency.getInstance(fallbackCurrencyCodeUpper).getSymbol(Locale.getDefault())
            }.getOrNull()
            if (systemSymbol != null && !systemSymbol.isBlank()) {
                systemSymbol
            } else {
                "$fallbackCurrencyCodeUpper "
            }
        } else {
            CurrencyFormatter.currencySymbol(fallbackCurrencyCodeUpper, settings.country)
        }
        val formatCurrency: Function1<Double, String> = { amount -> CartTextAction(currencySymbol, 28).invoke(amount) as String }
        // This is an exact, case-sensitive match. It selects "On credit" on the total line and
        // adds the Pending line.
        val isSaleUnpaid = sale.paymentStatus == "UNPAID"
        val receiptText = buildString {
            append(buildShareHeader(detail, settings))
            // The billed-by name joins the header line before its newline, and only when the
            // setting is enabled and the name is non-blank.
            if (settings.printBilledByEnabled && !sale.billedByStaffName.isNullOrBlank()) {
                append(" · Billed by: ")
                append(sale.billedByStaffName)
            }
            append('\n')
            if (!settings.tagline.isBlank() && settings.printTaglineEnabled) {
                append(settings.tagline)
                append('\n')
            }
            if (settings.printAddressEnabled) {
                if (!settings.streetAddress.isBlank()) {
                    append(settings.streetAddress)
                    append('\n')
                }
                // Blank parts are dropped before joining. City "Springfield", an empty state and
                // postal code "12345" give "Springfield, 12345".
                val addressLine = listOf(settings.city, settings.state, settings.postalCode)
                    .filter { !it.isBlank() }
                    .joinToString(", ")
                if (!addressLine.isBlank()) {
                    append(addressLine)
                    append('\n')
                }
            }
            if (!settings.taxId.isBlank() && settings.printTaxIdEnabled) {
                append("${settings.taxType}: ")
                append(settings.taxId)
                append('\n')
            }
            append('\n')
            // Each item prints as one line: name, quantity with its unit, unit price and line
            // total.
            for (item in detail.items) {
                append(item.productName)
                append("  ")
                append(PaymentUtils.formatQuantity(item.quantity, item.measurementUnit))
                append(" × ")
                append(formatCurrency(item.unitPrice))
                append(" = ")
                append(formatCurrency(item.lineTotal))
                append('\n')
            }
            append('\n')
            // Each adjustment line appears only for an amount above zero.
            if (sale.discountAmount > 0.0) {
                append("Discount: −").append(formatCurrency(sale.discountAmount)).append('\n')
            }
            if (sale.deliveryChargeAmount > 0.0) {
                append("Delivery charge: ").append(formatCurrency(sale.deliveryChargeAmount)).append('\n')
            }
            if (sale.packingChargeAmount > 0.0) {
                append("Packing charge: ").append(formatCurrency(sale.packingChargeAmount)).append('\n')
            }
            // Tax lines need a positive tax amount. The taxable value comes from netSubtotal, and
            // splitTaxLines turns the tax into labelled lines.
            if (sale.taxAmount > 0.0) {
                val subtotal = netSubtotal(sale)
                append("Taxable value: ").append(formatCurrency(subtotal)).append('\n')
                for (line in splitTaxLines(settings, sale.taxAmount, subtotal)) {
                    append(line.label).append(": ").append(formatCurrency(line.amount)).append('\n')
                }
            }
            // The asterisks make the total bold in WhatsApp's text formatting, and the underscores
            // around the branding make it italic.
            append("*Total: ").append(formatCurrency(sale.totalAmount)).append('*')
            if (isSaleUnpaid) {
                append(" · On credit")
            } else {
                append(" · Paid by ")
                // PAY_LATER reads as "Credit". Other modes are title-cased word by word, so
                // "CARD_ONLINE" becomes "card online" and then "Card Online".
                val paymentLabel = if (sale.paymentMode.equals("PAY_LATER", ignoreCase = true)) {
                    "Credit"
                } else {
                    sale.paymentMode
                        .replace('_', ' ')
                        .lowercase(Locale.ROOT)
                        .split(' ')
                        .filter { !it.isBlank() }
                        .joinToString(" ") { word ->
                            word.replaceFirstChar { c ->
                                if (c.isLowerCase()) c.titlecase(Locale.getDefault()) else c.toString()
                            }
                        }
                }
                append(paymentLabel)
            }
            append('\n')
            // cashChange gives a received/change pair or null. Both cash lines print only when it
            // is non-null.
            cashChange(sale)?.let { (received, change) ->
                append("Cash received: ").append(formatCurrency(received)).append('\n')
                append("Change returned: ").append(formatCurrency(change)).append('\n')
            }
            // The per-method breakdown appears only for split sales that have recorded payments.
            // Amounts of 0.005 or less are skipped, so near-zero parts do not print.
            if (sale.paymentMode.equals("SPLIT", ignoreCase = true) && detail.payments.isNotEmpty()) {
                for (payment in detail.payments.filter { it.amount > 0.005 }) {
                    append("  • ")
                    append(payment.method.uppercase(Locale.getDefault()))
                    append(": ")
                    append(formatCurrency(payment.amount))
                    append('\n')
                }
            }
            // Unpaid sales show the full total as pending, plus the UPI payee when one can be
            // extracted from the merchant QR content.
            if (isSaleUnpaid) {
                append("Pending: ").append(formatCurrency(sale.totalAmount))
                PaymentUtils.extractPayeeFromUpi(settings.merchantPaymentQrContent)?.let {
                    append(" — pay by UPI to ").append(it)
                }
                append('\n')
            }
            append('\n')
            val footerLine = if (footer == "__DISABLED__") "" else footer
            if (!footerLine.isBlank()) {
                append(footerLine)
                append('\n')
            }
            // Contact lines carry their own leading newline, so they add no trailing blank line.
            if (settings.printPhoneEnabled) {
                val phone = settings.contactPhone.trim()
                if (!phone.isBlank()) {
                    append("\nPh: ").append(phone)
                }
            }
            if (settings.printEmailEnabled) {
                val email = settings.contactEmail.trim()
                if (!email.isBlank()) {
                    append("\nEmail: ").append(email)
                }
            }
            if (showBranding) {
                append("\n\n_Billed free with Sample POS · pos.sample.example_")
            }
        }.trimEnd()
        // The text was trimmed at its end, which drops trailing newlines such as the one after the
        // footer when nothing follows it.
        sendIntent.putExtra(Intent.EXTRA_TEXT, receiptText)
    }
    // The base intent targets WhatsApp. The copies are made after this line, so the Business copy
    // overrides the package and the chooser copy clears it.
    sendIntent.setPackage("com.whatsapp")
    val sendIntentBusiness = Intent(sendIntent).apply { setPackage("com.whatsapp.w4b") }
    val chooserIntent = Intent(sendIntent).apply { setPackage(null) }
    // startActivity throws when no app handles the intent, for example when WhatsApp is not
    // installed. runCatching turns that into a failure flag so the next target is tried.
    var shareFailed = runCatching { fragment.startActivity(sendIntent) }.isFailure
    if (shareFailed) {
        shareFailed = runCatching { fragment.startActivity(sendIntentBusiness) }.isFailure
    }
    if (shareFailed) {
        shareFailed = runCatching {
            fragment.startActivity(
                Intent.createChooser(chooserIntent, fragment.getString(R.string.send_receipt_whatsapp)),
            )
        }.isFailure
    }
    // This is reached only when all three attempts failed. Nothing is shown if the fragment has no
    // view.
    if (shareFailed) {
        fragment.view?.let {
            Snackbar.make(it, it.resources.getText(R.string.receipt_share_unavailable), Snackbar.LENGTH_SHORT).show()
        }
    }
}

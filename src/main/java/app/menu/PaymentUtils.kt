/*
 * Turns the merchant's stored payment QR text into a scannable payload for a sale, and holds the
 * number formatting and small UI helpers used around it. buildPaymentQr is the entry point. It
 * classifies the stored text with classifyPaymentContent. For UPI it then calls buildUpiLink,
 * which parses query params with extractParams. For PayPal and Revolut it pulls a handle out with
 * the extract*Handle functions, and for plain URLs it fills placeholders. Separately,
 * amountInWords spells a value in the lakh/crore system through convertLongToWords and
 * belowThousandToWords. loadShopLogo resolves a logo through resolveLogoFile and getLogoCacheFile
 * before handing it to the image loader. The only mutable shared state is the lazily filled
 * low-RAM flag; everything else is stateless and reads locale or settings on each call.
 */
package app.menu

import android.app.ActivityManager
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.BidiFormatter
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import app.currency.CurrencyFormatter
import app.logging.AppLogger
import app.ui.DismissCallback
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.pos.R
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.core.content.ContextCompat
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import java.io.File
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.roundToLong

internal object PaymentUtils {

    @Volatile var lowRamCache: Boolean? = null

    /**
     * Indexed directly by a value from 0 to 19. Slot 0 is empty and is never printed, since every
     * read in belowThousandToWords first checks that its index is nonzero.
     */
    val ONES = arrayOf(
        "", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine",
        "Ten", "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen",
        "Seventeen", "Eighteen", "Nineteen"
    )
    /**
     * Indexed by the tens digit. Slots 0 and 1 are empty because values below 20 are spelled from
     * ONES instead, so only indices 2 to 9 are read.
     */
    val TENS = arrayOf(
        "", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty", "Ninety"
    )

    fun buildUpiLink(
        settings: SettingsEntity,
        amount: Double,
        saleId: String,
        receiptNumber: String
    ): String {
        val raw = settings.merchantPaymentQrContent.trim()
        if (raw.isBlank()) return ""

        // Display-name fallback chain: configured payee name, then shop name, then a fixed
        // literal. A non-blank pn already in the stored link still takes priority below.
        val defaultName = settings.merchantPaymentDisplayName.ifBlank {
            settings.shopName
        }.ifBlank { "Brightwave Till" }

        val currencyCode = settings.currencyCode.trim().uppercase(Locale.ROOT)
        val country = settings.country.trim()
        // Outside an Indian context the stored content is used as-is
        if (country.isNotBlank() &&
            !CurrencyFormatter.isIndianContext(country, currencyCode) &&
            currencyCode.isNotBlank() && currencyCode != "INR"
        ) {
            // All four conditions must hold, so a blank country or a blank currency code still
            // goes on to build a UPI link. A country that isIndianContext rejects, paired with a
            // currency such as USD, returns the stored text untouched.
            return raw
        }

        val origParams: Map<String, String>? =
            if (raw.startsWith("upi://", ignoreCase = true)) extractParams(raw) else null

        val payeeVpa = origParams?.get("pa")
            ?: (if (isVpa(raw)) raw else null)
            ?: return raw

        val payeeName = origParams?.get("pn").orEmpty().ifBlank { defaultName }

        val rawNote = if (receiptNumber.isNotBlank()) "Bill ${receiptNumber.trim()}" else "Bill Payment"
        // The cap applies after the prefix is added, so a 60-character receipt number keeps only
        // its first 45 characters after "Bill ".
        val note = rawNote.take(50)

        // Locale.US forces a dot separator and two places whatever the device locale, e.g. 250.5
        // becomes 250.50.
        val amountStr = String.format(Locale.US, "%.2f", amount)

        // mutableMapOf keeps insertion order, so the query always lists pa, pn, am, cu, tn and
        // then mc. cu is fixed to INR regardless of the settings' currency.
        val params = mutableMapOf<String, String>()
        params["pa"] = payeeVpa
        params["pn"] = payeeName
        params["am"] = amountStr
        params["cu"] = "INR"
        params["tn"] = note

        // Only the merchant code is carried over from the stored link, and only when it is exactly
        // four digits after trimming; every other original parameter is dropped.
        if (origParams != null) {
            origParams["mc"]
                ?.trim()
                ?.takeIf { it.length == 4 && it.all(Char::isDigit) }
                ?.let { params["mc"] = it }
        }

        // Values pass through urlEncode, which writes spaces as + and @ as %40, while keys are
        // written raw. Payee shop@bank, amount 250.5 and receipt R-12 give
        // pa=shop%40bank&...&am=250.50&cu=INR&tn=Bill+R-12.
        val query = params.entries.joinToString("&") { (k, v) -> "$k=${urlEncode(v)}" }
        return "upi://pay?${query}"
    }

    // ═══════════════════════════════════════════════════════════════════
    //  Provider-agnostic payment QR (PayPal / Revolut / Generic URL)
    // ═══════════════════════════════════════════════════════════════════

    fun buildPaymentQr(
        settings: SettingsEntity,
        amount: Double,
        saleId: String,
        receiptNumber: String
    ): PaymentQrResult {
        // Returns the content to encode plus a cashier label and whether the amount travels inside
        // the code. Blank stored content yields an empty RAW_STAND_EE result, so callers can tell
        // that nothing is configured.
        val country = settings.country
        val raw = settings.merchantPaymentQrContent.trim()
        if (raw.isBlank()) {
            return PaymentQrResult(
                content = "",
                type = PaymentType.RAW_STAND_EE,
                displayLabel = "",
                isAmountEmbedded = false
            )
        }

        // Falls back to the country's default currency when settings hold none, so the PayPal and
        // placeholder branches usually have a code to insert.
        val currencyCode = settings.currencyCode.trim().uppercase(Locale.ROOT)
            .ifBlank { CurrencyFormatter.currencyForCountry(country) }
        val countryCode = country.trim()
        CurrencyFormatter.isIndianContext(countryCode, currencyCode)

        val type = classifyPaymentContent(raw, countryCode, currencyCode)

        // formatted is the machine form (two decimals, dot separator) placed into URLs;
        // providerLabel is the locale-formatted money text used only in labels.
        val formatted = String.format(Locale.US, "%.2f", amount)
        val providerLabel = CurrencyFormatter.formatMoney(amount, currencyCode, countryCode)

        return when (type) {
            PaymentType.UPI -> {
                val content = buildUpiLink(settings, amount, saleId, receiptNumber)
                // buildUpiLink hands back the stored text unchanged when it builds no link, and
                // then no amount travels in the code.
                PaymentQrResult(
                    content = content,
                    type = PaymentType.UPI,
                    displayLabel = "Let customer scan with any UPI app (GPay, PhonePe, Paytm)",
                    isAmountEmbedded = content != raw
                )
            }

            PaymentType.PAYPAL -> {
                val handle = extractPayPalHandle(raw)
                // Only takes effect when currencyCode is still blank after the country default.
                val effectiveCurrency = currencyCode.ifBlank { "EUR" }
                val content = if (handle.isNotBlank()) {
                    "https://paypal.me/$handle/$formatted" +
                        "$effectiveCurrency"
                } else {
                    raw
                }
                // The amount counts as embedded only when a handle was found; otherwise the stored
                // text is encoded unchanged.
                PaymentQrResult(
                    content = content,
                    type = PaymentType.PAYPAL,
                    displayLabel = "Scan with phone camera to pay $providerLabel via PayPal",
                    isAmountEmbedded = handle.isNotBlank()
                )
            }

            PaymentType.REVOLUT -> {
                val handle = extractRevolutHandle(raw)
                // The Revolut link carries no amount, so the label shows the formatted amount for
                // the customer to type in.
                val content = if (handle.isNotBlank()) {
                    "https://revolut.me/$handle"
                } else {
                    raw
                }
                PaymentQrResult(
                    content = content,
                    type = PaymentType.REVOLUT,
                    displayLabel = "Scan to open Revolut — enter $providerLabel to pay",
                    isAmountEmbedded = false
                )
            }

            PaymentType.GENERIC_URL -> {
                var content = raw
                var amountReplaced = false
                // Placeholders match case-insensitively, so {Amount} also works. Only the {amount}
                // replacement decides whether the label promises a fixed amount.
                if (content.contains("{amount}", ignoreCase = true)) {
                    content = content.replace("{amount}", formatted, ignoreCase = true)
                    amountReplaced = true
                }
                if (content.contains("{currency}", ignoreCase = true)) {
                    // The currency code is inserted as-is, unlike the invoice value below, which
                    // is percent-encoded.
                    content = content.replace("{currency}", currencyCode, ignoreCase = true)
                }
                // Receipt number is preferred and the sale id used when it is blank, capped at 50
                // characters. The same value fills both {invoice} and {receipt}.
                val invoiceValue = receiptNumber.ifBlank { saleId }
                    .take(50)
                if (content.contains("{invoice}", ignoreCase = true)) {
                    // URLEncoder writes spaces as +, so they are rewritten to %20 and decode as
                    // spaces in both path and query positions; receipt INV 7 becomes INV%207.
                    content = content.replace(
                        "{invoice}",
                        java.net.URLEncoder.encode(invoiceValue, "UTF-8").replace("+", "%20"),
                        ignoreCase = true
                    )
                }
                if (content.contains("{receipt}", ignoreCase = true)) {
                    content = content.replace(
                        "{receipt}",
                        java.net.URLEncoder.encode(invoiceValue, "UTF-8").replace("+", "%20"),
                        ignoreCase = true
                    )
                }
                PaymentQrResult(
                    content = content,
                    type = PaymentType.GENERIC_URL,
                    displayLabel = if (amountReplaced) {
                        "Scan with phone camera to pay $providerLabel"
                    } else {
                        "Scan to open payment link"
                    },
                    isAmountEmbedded = amountReplaced
                )
            }

            // Text matching no recognised form is encoded exactly as stored, with no amount.
            PaymentType.RAW_STAND_EE -> {
                PaymentQrResult(
                    content = raw,
                    type = PaymentType.RAW_STAND_EE,
                    displayLabel = "Customer scans and pays from this QR",
                    isAmountEmbedded = false
                )
            }
        }
    }

    /**
     * Classify the stored raw payment QR content into a [PaymentType].
     *
     * Rules (applied in order):
     *  1. Indian context and (bare VPA or upi://...) -> UPI
     *  2. upi://... -> UPI
     *  3. paypal.me/... or paypal: prefix -> PAYPAL
     *  4. revolut.me/... -> REVOLUT
     *  5. http(s)://... -> GENERIC_URL
     *  6. bare VPA (@ present, no spaces, no ://) + Indian context or no country -> UPI
     *  7. anything else -> RAW_STAND_EE (passthrough)
     */
    private fun classifyPaymentContent(raw: String, country: String, currencyCode: String): PaymentType {
        // Blank input can match no rule, so it short-circuits to the passthrough type.
        if (raw.isBlank()) {
            return PaymentType.RAW_STAND_EE
        }

        // Computed once and reused by rules 1 and 6.
        val looksIndian = CurrencyFormatter.isIndianContext(country, currencyCode)

        // 1. Indian context: VPA or UPI deep-link
        if (looksIndian && (isVpaCandidate(raw) || raw.startsWith("upi://", ignoreCase = true))) {
            return PaymentType.UPI
        }

        // 2. Canonical UPI deep-link
        if (raw.startsWith("upi://", ignoreCase = true)) {
            return PaymentType.UPI
        }

        val lower = raw.lowercase(Locale.ROOT)

        // 3 PayPal
        if (lower.contains("paypal.me/") ||
            lower.startsWith("paypal:")) {
            return PaymentType.PAYPAL
        }

        // 4 Revolut
        if (lower.contains("revolut.me/")) {
            return PaymentType.REVOLUT
        }

        // 5 Generic HTTP link (could be any merchant link)
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return PaymentType.GENERIC_URL
        }

        // 6. Bare VPA — only treat as UPI if the country looks Indian OR if
        //    no country is configured
        if (isVpaCandidate(raw) && (country.isBlank() || looksIndian)) {
            // Rule 1 has already returned for any Indian context, so in practice this fires only
            // when no country is set.
            return PaymentType.UPI
        }

        // 7. Everything else is customer-present / manual entry
        return PaymentType.RAW_STAND_EE
    }

    /**
     * Same test as isVpa written as one expression: trimmed text with an @, no whitespace anywhere
     * and no ://. It checks shape only.
     */
    fun isVpaCandidate(value: String): Boolean {
        val t = value.trim()
        return t.contains("@") &&
            t.none { it.isWhitespace() } &&
            !t.contains("://")
    }

    /**
     * Splits the text after the first ? on &, and each pair at its first =, so a value may itself
     * contain =. Pairs with no = or an empty key are skipped, keys are case-sensitive, and a
     * repeated key keeps its last value. Both sides are percent-decoded, with + read as a space.
     */
    private fun extractParams(uri: String): Map<String, String> {
        val map = mutableMapOf<String, String>()
        val q = uri.substringAfter("?", "")
        if (q.isBlank()) return map
        q.split("&").forEach { pair ->
            val key = pair.substringBefore("=", "").takeIf { it.isNotBlank() } ?: return@forEach
            val value = pair.substringAfter("=", "")
            map[runCatching { URLDecoder.decode(key, Charsets.UTF_8.name()) }.getOrDefault(key)] =
                runCatching { URLDecoder.decode(value, Charsets.UTF_8.name()) }.getOrDefault(value)
        }
        return map
    }

    /**
     * Extract the PayPal.me handle from a stored PayPal URL or handle string.
     * Accepts: "paypal.me/shop", "https://paypal.me/shop", "paypal:shop", "@shop", or bare handle
     */
    internal fun extractPayPalHandle(raw: String): String {
        // All whitespace is removed first, so "paypal.me/ my shop" ends up as myshop.
        var h = raw.trim().replace("\\s+".toRegex(), "")
        val prefixes = listOf(
            "https://www.paypal.me/",
            "http://www.paypal.me/",
            "https://paypal.me/",
            "http://paypal.me/",
            "paypal.me/",
            "paypal:"
        )
        // Only the first matching prefix is stripped, compared case-insensitively; text with no
        // known prefix is treated as a bare handle.
        for (p in prefixes) {
            if (h.startsWith(p, ignoreCase = true)) {
                h = h.substring(p.length)
                break
            }
        }
        if (h.startsWith("@")) h = h.substring(1)
        val q = h.indexOf('/').let { if (it != -1) h.substring(0, it).trim() else h.substringBefore("?").trim() }
        return q
    }

    /**
     * Extract the Revolut handle from a stored Revolut URL or handle string.
     * Accepts: "revolut.me/shop", "https://revolut.me/shop", "@shop", or bare handle
     */
    internal fun extractRevolutHandle(raw: String): String {
        // Same steps as extractPayPalHandle, without the paypal: scheme.
        var h = raw.trim().replace("\\s+".toRegex(), "")
        val prefixes = listOf(
            "https://www.revolut.me/",
            "http://www.revolut.me/",
            "https://revolut.me/",
            "http://revolut.me/",
            "revolut.me/"
        )
        for (p in prefixes) {
            if (h.startsWith(p, ignoreCase = true)) {
                h = h.substring(p.length)
                break
            }
        }
        if (h.startsWith("@")) h = h.substring(1)
        // Cuts at the first / and then at the first ?, so revolut.me/shop?x=1 gives shop. Input
        // that is only a prefix gives an empty handle, which buildPaymentQr treats as no handle.
        return h.substringBefore("/").substringBefore("?").trim()
    }

    // ═══════════════════════════════════════════════════════
    //  Amount to Words (Indian numbering system)
    // ═══════════════════════════════════════════════════════

    fun amountInWords(amount: Double): String {
        // The sign is dropped, so -5 is spelled like 5. The amount is rounded to whole paise and
        // then split; 1234567.89 gives rupees 1234567 and paise 89.
        val abs = Math.abs(amount)
        val totalPaise = (abs * 100).roundToLong()
        val rupees = totalPaise / 100
        val paise = totalPaise % 100

        val rupeesWords = convertLongToWords(rupees)

        // 1234567.89 yields Twelve Lakh Thirty Four Thousand Five Hundred and Sixty Seven and
        // Eighty Nine Paise Only. 0.5 yields Fifty Paise Only, and 0 yields Zero Only.
        return when {
            rupees == 0L && paise == 0L -> "Zero Only"
            rupees == 0L && paise > 0L -> "${convertLongToWords(paise)} Paise Only"
            paise > 0L -> "$rupeesWords and ${convertLongToWords(paise)} Paise Only"
            else -> "$rupeesWords Only"
        }
    }

    /**
     * Splits into crore (10^7), lakh (10^5), thousand and a tail below a thousand. The crore count
     * recurses, so 1,000 crore reads One Thousand Crore. Lakh and thousand groups never exceed 99,
     * so their Int conversion cannot overflow.
     */
    private fun convertLongToWords(num: Long): String {
        // Reached only for a zero total, since the recursive crore call is guarded by crore > 0.
        if (num == 0L) return "Zero"

        val crore = num / 10_000_000L
        val remainder1 = num % 10_000_000L
        val lakh = remainder1 / 100_000L
        val remainder2 = remainder1 % 100_000L
        val thousand = remainder2 / 1000L
        val remainder3 = remainder2 % 1000L

        val sb = StringBuilder()
        if (crore > 0) sb.append("${convertLongToWords(crore)} Crore ")
        if (lakh > 0) sb.append("${belowThousandToWords(lakh.toInt())} Lakh ")
        if (thousand > 0) sb.append("${belowThousandToWords(thousand.toInt())} Thousand ")
        if (remainder3 > 0) {
            val tail = belowThousandToWords(remainder3.toInt())
            // Adds a joining "and" when a higher group precedes a tail under 100, so 1005 gives
            // One Thousand and Five. Tails of 100 or more carry their own "and" from
            // belowThousandToWords, so 1105 gives One Thousand One Hundred and Five.
            if (sb.isNotEmpty() && !tail.startsWith("and ") && remainder3 < 100) {
                sb.append("and ")
            }
            sb.append(tail)
        }
        // Each group appends a trailing space, which trim removes when no tail follows; 200000
        // gives Two Lakh.
        return sb.toString().trim()
    }

    /**
     * Spells 1 to 999 from ONES and TENS; 567 gives Five Hundred and Sixty Seven and 40 gives
     * Forty. Returns an empty string for 0, which callers avoid by checking each group first.
     */
    private fun belowThousandToWords(n: Int): String {
        var rem = n
        var r = ""

        if (rem >= 100) {
            r += "${ONES[rem / 100]} Hundred"
            rem %= 100
            // "and" is added only when something follows the hundreds, so 500 gives Five Hundred.
            if (rem > 0) r += " and "
        }

        if (rem >= 20) {
            r += TENS[rem / 10]
            if (rem % 10 > 0) r += " ${ONES[rem % 10]}"
        } else if (rem > 0) {
            r += ONES[rem]
        }

        return r.trim()
    }

    /**
     * Navigates to [resId] via d(), silently swallowing
     * [IllegalArgumentException] and [IllegalStateException].
     */
    fun NavController.navigateSafely(
        resId: Int,
        args: Bundle? = null,
        navOptions: NavOptions? = null
    ) {
        // Both exception types are caught and dropped, so the caller gets no signal that the call
        // did not complete; any other exception still propagates.
        try {
            navigate(resId, args, navOptions)
        } catch (e: IllegalArgumentException) {
            // Destination not found in current nav graph
        } catch (e: IllegalStateException) {
            // Navigation graph not yet initialised
        }
    }

    /** navigateSafely for callers that pass the controller first. */
    @JvmName("navigateSafelyOn")
    fun navigateSafely(nav: NavController, resId: Int, args: Bundle? = null, navOptions: NavOptions? = null) = nav.navigateSafely(resId, args, navOptions)

    /** URL-encodes [value] as UTF-8, returning it unchanged if encoding fails. */
    private fun urlEncode(value: String): String {
        return runCatching {
            URLEncoder.encode(value, StandardCharsets.UTF_8.name())
        }.getOrElse { value }
    }

    /**
     * Builds a coroutine scope on [dispatcher] with an exception handler
     * that reports through the optional [logger].
     */
    fun createScope(
        tag: String,
        dispatcher: CoroutineDispatcher,
        logger: AppLogger? = null
    ): CoroutineScope {
        // The handler is built from logger and tag and added to the context with plus before the
        // scope is created.
        val handler = UnhandledExceptionLogger(logger, tag)
        return CoroutineScope(
            SupervisorJob().plus(dispatcher).plus(handler)
        )
    }

    /**
     * Sanitizes user-entered search text into a space-separated list of terms.
     */
    fun buildSearchQuery(searchQuery: String?): String? {
        // Null or whitespace-only input returns null rather than an empty string.
        if (searchQuery.isNullOrBlank()) return null
        // Three passes run in order. The first replaces a fixed punctuation set with spaces, and
        // the second removes the standalone words AND, OR and NOT in any case. The third replaces
        // anything that is not a letter, decimal digit or whitespace. milk "2%" and bread becomes
        // milk, 2 and bread.
        val sanitized = searchQuery
            .replace(Regex("""[*"'^:()#%_]"""), " ")
            .replace(Regex("""\b(AND|OR|NOT)\b""", RegexOption.IGNORE_CASE), " ")
            .replace("""[^\p{L}\p{Nd}\s]""".toRegex(), " ")

        // Splitting on whitespace runs and dropping blanks means leading or repeated spaces
        // produce no empty terms.
        val terms = sanitized
            .trim()
            .split(Regex("""\s+"""))
            .filter { it.isNotBlank() }

        // Input made only of punctuation or operator words ends here with null.
        if (terms.isEmpty()) return null
        // Each term gets a trailing *, so milk 2 bread gives milk* 2* bread*.
        return terms.joinToString(" ") { "$it*" }
    }

    /**
     * Shows a simple read-only dialog with scrollable text.
     */
    fun showTextDialog(
        context: Context,
        title: String?,
        contentText: String,
        onDismiss: DismissCallback?
    ): AlertDialog {
        val dp = context.resources.displayMetrics.density
        // 18dp converted to pixels through display density, e.g. 54px at density 3.0; the top
        // padding uses half that.
        val pad = (18 * dp).toInt()

        val scrollView = ScrollView(context).apply {
            setPadding(pad, pad / 2, pad, pad)
        }
        val textView = TextView(context).apply {
            text = contentText
            textSize = 14f
            setLineSpacing(0f, 1.2f)
            setTextColor(ContextCompat.getColor(context, R.color.color_on_surface))
        }
        scrollView.addView(textView)

        // The button label follows the same zh language check as the legal texts.
        val label = if (Locale.getDefault().language.equals("zh", ignoreCase = true)) "关闭" else "Close"

        val builder = MaterialAlertDialogBuilder(context)
        // The title and scroll view are set on the builder's params object, and onDismiss is
        // wrapped in DismissListener before the dialog is built.
        builder.setTitle(title)
        builder.setView(scrollView)
        builder.setPositiveButton(label, null)
        builder.setOnDismissListener(DismissListener(onDismiss, 0))
        val dialog = builder.create()
        // The dialog is already showing when returned.
        dialog.show()
        return dialog
    }

    /**
     * Loads a shop logo into [view] handling both local file paths and remote URLs,
     * with graceful fallback to [R.drawable.ic_store] when no usable logo is set.
     */
    fun loadShopLogo(view: ImageView, logoUrl: String?) {
        val ctx = view.context
        // A local path counts only if the file exists. An http URL maps to the cached download if
        // one is present and non-empty, so a cached remote logo is read from disk instead of
        // fetched.
        var cacheFile = resolveLogoFile(ctx, logoUrl)
        if (cacheFile == null && logoUrl.isNullOrBlank()) {
            // No logo configured: fall back to a previously cached remote logo
            cacheFile = getLogoCacheFile(ctx).takeIf { it.exists() && it.length() > 0L }
        }
        // When a cache file was found its path wins, so data is a local path and isHttp below is
        // false even for a configured URL.
        val data: String? = cacheFile?.absolutePath ?: logoUrl

        // Nothing configured and nothing cached: shows the placeholder icon with 8dp padding,
        // centred fit and a fixed tint.
        if (data.isNullOrBlank()) {
            val pad = (8 * view.resources.displayMetrics.density).toInt()
            view.setPadding(pad, pad, pad, pad)
            view.scaleType = ImageView.ScaleType.FIT_CENTER
            view.setImageResource(R.drawable.ic_store)
            view.imageTintList =
                ColorStateList.valueOf(Color.parseColor("#B0BEC5"))
            return
        }

        val isHttp = isHttpUrl(data)
        val validLocalFile = if (!isHttp) File(data) else null
        if (!isHttp && (validLocalFile == null || !validLocalFile.exists())) {
            val pad = (8 * view.resources.displayMetrics.density).toInt()
            view.setPadding(pad, pad, pad, pad)
            view.scaleType = ImageView.ScaleType.FIT_CENTER
            view.setImageResource(R.drawable.ic_store)
            view.imageTintList =
                ColorStateList.valueOf(Color.parseColor("#B0BEC5"))
            return
        }

        // Clearing padding and tint undoes placeholder styling that an earlier call may have left
        // on the same view.
        view.setPadding(0, 0, 0, 0)
        view.imageTintList = null
        view.scaleType = ImageView.ScaleType.CENTER_CROP

        // Remote URLs pass as the string, and local images as the File already checked to exist.
        val finalData: Any? = if (isHttp) data else validLocalFile

        val imageLoader = coil.Coil.imageLoader(view.context)
        val request = coil.request.ImageRequest.Builder(view.context)
        request.data(finalData)
        request.target(view)
        // Low-RAM detection is computed once and cached
        val isLowRam = lowRamCache ?: run {
            val am = ctx.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            val low = am?.let {
                if (it.isLowRamDevice) true
                else {
                    val mi = ActivityManager.MemoryInfo().also { m -> it.getMemoryInfo(m) }
                    // A device counts as low-RAM if the system flags it, or if its reported total
                    // memory is between 1 byte and 1,610,612,736 bytes (1.5 GiB); a reported 0 is
                    // not counted. With no ActivityManager the result is false.
                    mi.totalMem in 1L..1_610_612_736L
                }
            } ?: false
            // Stored before returning so later calls skip the probe.
            lowRamCache = low
            low
        }
        request.crossfade(!isLowRam)
        request.placeholder(R.drawable.ic_store)
        // The extra ic_store assignment happens only when the logo will be fetched over the
        // network, not for cached or local files.
        if (isHttp && cacheFile == null) {
            request.error(R.drawable.ic_store)
        }
        request.listener(LogoLoadListener(view, view, 0))
        imageLoader.enqueue(request.build())
    }

    /**
     * Returns an existing file for the logo setting, or null. Null or blank settings return null,
     * and loadShopLogo handles that case with its own cache fallback.
     */
    fun resolveLogoFile(context: Context, logoUrl: String?): File? {
        if (!logoUrl.isNullOrBlank()) {
            if (!isHttpUrl(logoUrl)) {
                val f = File(logoUrl)
                if (f.exists()) return f
            } else {
                val cached = getLogoCacheFile(context)
                if (cached.exists() && cached.length() > 0) return cached
            }
        }
        return null
    }

    fun getLogoCacheFile(context: Context): File {
        // A fixed location under the app's private files directory. The same file is returned
        // whatever URL is configured.
        return File(File(context.filesDir, "logos"), "shop_logo_cached.jpg")
    }

    fun getPrivacyPolicyText(): String {
        // Picks one of two fixed texts by whether the default locale's language is zh, checked on
        // every call so it follows a locale change; every other language gets the English text.
        if (Locale.getDefault().language.equals("zh", ignoreCase = true)) {
            return "Brightwave Till \u9690\u79c1\u653f\u7b56\n\u751f\u6548\u65e5\u671f\uff1a2026\u5e7410\u6708\n\u8fd0\u8425\u4e3b\u4f53\uff1aBrightwave Ltd\n\n1. \u6982\u8ff0\u4e0e\u79bb\u7ebf\u4f18\u5148\u67b6\u6784\nBrightwave Till \u91c7\u7528\u79bb\u7ebf\u4f18\u5148\u7684\u9690\u79c1\u8bbe\u8ba1\u67b6\u6784\u3002\u6240\u6709\u6838\u5fc3\u4e1a\u52a1\u6570\u636e\uff08\u5305\u62ec\u5546\u54c1\u76ee\u5f55\u3001\u9500\u552e\u8d26\u5355\u3001\u5ba2\u6237\u540d\u5355\u53ca\u8d4a\u8d26\u8bb0\u5f55\uff09\u5747\u52a0\u5bc6\u5b58\u50a8\u5728\u60a8\u672c\u5730\u8bbe\u5907\u7684 Room SQLCipher \u6570\u636e\u5e93\u4e2d\u3002\n\n2. \u6211\u4eec\u6536\u96c6\u7684\u4fe1\u606f\n\u2022 \u8d26\u6237\u4e0e\u5e97\u94fa\u6ce8\u518c\u4fe1\u606f\uff1a\u5728\u5e97\u94fa\u5165\u9a7b\u53ca\u6ce8\u518c\u8fc7\u7a0b\u4e2d\u63d0\u4f9b\u7684\u5e97\u94fa\u540d\u79f0\u3001\u5e97\u4e3b\u8054\u7cfb\u65b9\u5f0f\u3001\u7535\u5b50\u90ae\u7bb1\u3001\u624b\u673a\u53f7\u53ca\u6240\u5728\u57ce\u5e02\u3002\n\u2022 \u8bbe\u5907\u9065\u6d4b\u4e0e\u7cfb\u7edf\u8bca\u65ad\uff1a\u533f\u540d\u7684\u8bbe\u5907\u53ca\u8fd0\u884c\u6307\u6807\u3001Crashlytics \u5d29\u6e83\u62a5\u544a\uff0c\u7528\u4e8e\u6392\u67e5\u6545\u969c\u5e76\u4fdd\u969c\u7cfb\u7edf\u7a33\u5b9a\u6027\u3002\n\u2022 \u5e7f\u544a\u5c55\u793a\uff1a\u514d\u8d39\u53ca\u8bd5\u7528\u7248\u672c\u96c6\u6210 Google AdMob \u5e7f\u544a\u670d\u52a1\uff08\u4ed8\u8d39 PRO \u7248\u672c\u5b8c\u5168\u514d\u5e7f\u544a\uff09\u3002\n\u2022 \u540c\u6b65\u4e0e\u4e91\u7aef\u5907\u4efd\uff1a\u82e5\u542f\u7528\u591a\u8bbe\u5907\u4e91\u540c\u6b65\u6216\u6258\u7ba1\u5907\u4efd\uff0c\u52a0\u5bc6\u7684\u6570\u636e\u96c6\u5feb\u7167\u5c06\u5b89\u5168\u4f20\u8f93\u81f3\u6211\u4eec\u7684 Firebase Firestore \u4e91\u7aef\u57fa\u7840\u8bbe\u65bd\u3002\n\n3. \u4fe1\u606f\u7684\u4f7f\u7528\u76ee\u7684\n\u6211\u4eec\u6536\u96c6\u548c\u4f7f\u7528\u4e0a\u8ff0\u4fe1\u606f\u4ec5\u7528\u4e8e\uff1a\n- \u9a8c\u8bc1\u5e97\u94fa\u4f1a\u8bdd\u5e76\u7ba1\u7406\u5546\u6237\u6743\u9650\u4e0e\u5957\u9910\u3002\n- \u63d0\u4f9b\u5546\u6237\u6280\u672f\u652f\u6301\u3001\u8bd5\u7528\u671f\u7ba1\u7406\u53ca\u8bb8\u53ef\u8bc1\u6fc0\u6d3b\u3002\n- \u901a\u8fc7 Google Play Billing \u7b49\u5b98\u65b9\u6e20\u9053\u5904\u7406\u5546\u6237\u8ba2\u9605\u652f\u4ed8\u3002\n\n4. \u6570\u636e\u4fdd\u62a4\u4e0e\u4e25\u683c\u4fdd\u5bc6\nBrightwave Ltd \u7edd\u4e0d\u4f1a\u5411\u4efb\u4f55\u7b2c\u4e09\u65b9\u6216\u5e7f\u544a\u5546\u51fa\u552e\u3001\u51fa\u79df\u6216\u5546\u4e1a\u5316\u60a8\u7684\u5546\u6237\u4ea4\u6613\u6d41\u6c34\u3001\u5ba2\u6237\u4fe1\u606f\u6216\u5546\u54c1\u4ef7\u683c\u6570\u636e\u3002\n\n5. \u5546\u6237\u6570\u636e\u81ea\u4e3b\u6743\n\u60a8\u5bf9\u60a8\u7684\u5546\u4e1a\u6570\u636e\u62e5\u6709\u5b8c\u5168\u63a7\u5236\u6743\u3002\u60a8\u53ef\u4ee5\u968f\u65f6\u901a\u8fc7 CSV \u5bfc\u51fa\u5546\u54c1\u76ee\u5f55\u53ca\u9500\u552e\u8bb0\u5f55\u3001\u5236\u4f5c\u672c\u5730\u5907\u4efd\uff0c\u6216\u901a\u8fc7\u53d1\u9001\u90ae\u4ef6\u81f3 support@brightwave.example \u7533\u8bf7\u6c38\u4e45\u6ce8\u9500\u5e76\u5220\u9664\u60a8\u7684\u5e97\u94fa\u8d26\u6237\u3002"
        }
        return "Privacy Policy for Brightwave Till\nEffective Date: October 2026\nOperator: Brightwave Ltd\n\n1. Overview & Offline-First Architecture\nBrightwave Till is built with an offline-first privacy architecture. All core business data\u2014including product catalog, sales invoices, customer lists, and Khata credit ledgers\u2014are stored locally on your device in an encrypted Room SQLCipher database.\n\n2. Information We Collect\n\u2022 Account & Store Registration: Store name, owner contact details, email address, phone number, and city provided during store onboarding.\n\u2022 Telemetry & System Diagnostics: Anonymized device metrics and Crashlytics crash reports to assist support and maintain system reliability.\n\u2022 Advertising: Google Mobile Ads (AdMob) SDK on free/trial tiers (PRO tiers are completely ad-free).\n\u2022 Sync & Cloud Backups: If cloud sync or managed backups are enabled, encrypted dataset snapshots are transmitted securely to our Firebase Firestore infrastructure.\n\n3. How We Use Information\nWe use your information exclusively to:\n- Authenticate store sessions and manage plan entitlements.\n- Enable customer support, trial extension, and license activation.\n- Process optional online subscription payments via Google Play Billing.\n\n4. Data Protection & Non-Disclosure\nBrightwave Ltd NEVER sells, rents, or monetizes merchant transaction records, customer details, or catalog pricing to third parties or advertising brokers.\n\n5. Merchant Control & Data Rights\nYou retain full control over your data. You may export your catalog and transaction history via CSV at any time, perform local backup exports, or request permanent deletion of your store account by contacting support@brightwave.example."
    }

    fun getTermsOfServiceText(): String {
        // Same zh rule as getPrivacyPolicyText.
        if (Locale.getDefault().language.equals("zh", ignoreCase = true)) {
            return "Brightwave Till \u7528\u6237\u670d\u52a1\u534f\u8bae\n\u751f\u6548\u65e5\u671f\uff1a2026\u5e7410\u6708\n\u8fd0\u8425\u4e3b\u4f53\uff1aBrightwave Ltd\n\n1. \u6761\u6b3e\u63a5\u53d7\n\u6ce8\u518c\u3001\u5b89\u88c5\u6216\u4f7f\u7528 Brightwave Till\uff0c\u5373\u8868\u793a\u60a8\u540c\u610f\u63a5\u53d7\u672c\u670d\u52a1\u534f\u8bae\u7684\u7ea6\u675f\u3002\u5982\u60a8\u4e0d\u540c\u610f\u672c\u534f\u8bae\uff0c\u8bf7\u505c\u6b62\u4f7f\u7528\u672c\u5e94\u7528\u3002\n\n2. \u8bb8\u53ef\u8303\u56f4\u4e0e\u670d\u52a1\u8bf4\u660e\nBrightwave Ltd \u6388\u4e88\u60a8\u4e00\u9879\u6709\u9650\u7684\u3001\u975e\u72ec\u5360\u7684\u3001\u4e0d\u53ef\u8f6c\u8ba9\u7684\u8bb8\u53ef\uff0c\u5141\u8bb8\u60a8\u5728\u96f6\u552e\u95e8\u5e97\u5185\u4f9d\u7167\u9002\u7528\u5957\u9910\uff08\u514d\u8d39\u8bd5\u7528\u3001\u6c38\u4e45\u5355\u673a\u7248\u3001\u4e13\u4e1a\u5b9a\u5236\u7248\u6216\u4f01\u4e1a\u7248\uff09\u4f7f\u7528\u672c\u8f6f\u4ef6\u8fdb\u884c\u65e5\u5e38\u6536\u94f6\u7ba1\u7406\u3002\n\n3. \u95e8\u5e02\u6570\u636e\u4e0e\u672c\u5730\u8d23\u4efb\n\u2022 \u672c\u5730\u6570\u636e\u6e90\uff1a\u60a8\u8bbe\u5907\u4e0a\u7684\u52a0\u5bc6\u672c\u5730\u6570\u636e\u5e93\u4e3a\u79bb\u7ebf\u6536\u94f6\u7684\u6838\u5fc3\u6570\u636e\u6e90\u3002\n\u2022 \u5907\u4efd\u8d23\u4efb\uff1a\u5546\u6237\u6709\u8d23\u4efb\u5b9a\u671f\u5bfc\u51fa\u672c\u5730\u5907\u4efd\u6216\u914d\u7f6e\u81ea\u52a8\u5316\u5907\u4efd\u3002\n\n4. \u8ba2\u9605\u8d39\u7528\u4e0e\u5230\u671f\u5904\u7406\nBrightwave Till \u63d0\u4f9b\u79bb\u7ebf\u4f18\u5148\u7684\u6536\u94f6\u4f53\u9a8c\u3002\u5f53\u8bd5\u7528\u671f\u6216\u8ba2\u9605\u5230\u671f\u65f6\uff0c\u57fa\u7840\u79bb\u7ebf\u6536\u94f6\u8bb0\u8d26\u529f\u80fd\u5728\u514d\u8d39\u5e7f\u544a\u6a21\u5f0f\u4e0b\u4ecd\u53ef\u7ee7\u7eed\u4f7f\u7528\uff0c\u800c\u591a\u7ec8\u7aef\u4e91\u7aef\u540c\u6b65\u53ca\u9ad8\u7ea7 PRO \u529f\u80fd\u5c06\u53d7\u5230\u9650\u5236\u3002\n\n5. \u5408\u89c4\u4f7f\u7528\u4e0e\u7a0e\u52a1\u8d23\u4efb\n\u60a8\u627f\u8bfa\u5728\u7b26\u5408\u5f53\u5730\u5546\u4e1a\u6cd5\u5f8b\u4e0e\u7a0e\u52a1\u6cd5\u89c4\u7684\u524d\u63d0\u4e0b\u4f7f\u7528 Brightwave Till\u3002\u672c\u8f6f\u4ef6\u63d0\u4f9b\u8ba1\u7b97\u5de5\u5177\uff0c\u4f46\u5546\u6237\u987b\u81ea\u884c\u5bf9\u9002\u7528\u7a0e\u7387\u53ca\u53d1\u7968\u91d1\u989d\u8d1f\u8d23\u3002\n\n6. \u8d23\u4efb\u9650\u5236\u4e0e\u514d\u8d23\u58f0\u660e\n\u5728\u6cd5\u5f8b\u5141\u8bb8\u7684\u6700\u5927\u8303\u56f4\u5185\uff0cBrightwave Ltd \u4e0d\u5bf9\u56e0\u8bbe\u5907\u786c\u4ef6\u6545\u969c\u3001\u672a\u5907\u4efd\u7684\u672c\u5730\u6570\u636e\u4e22\u5931\u6216\u7b2c\u4e09\u65b9\u786c\u4ef6\u4e0d\u517c\u5bb9\u5bfc\u81f4\u7684\u4efb\u4f55\u95f4\u63a5\u3001\u5076\u7136\u6216\u8fde\u5e26\u635f\u5931\u627f\u62c5\u8d23\u4efb\u3002\n\n7. \u8054\u7cfb\u65b9\u5f0f\n\u5982\u5bf9\u672c\u534f\u8bae\u6216\u9690\u79c1\u653f\u7b56\u6709\u4efb\u4f55\u7591\u95ee\uff0c\u8bf7\u901a\u8fc7\u7535\u5b50\u90ae\u7bb1 support@brightwave.example \u4e0e\u6211\u4eec\u8054\u7cfb\uff0c\u6216\u901a\u8fc7 WhatsApp (+91 9000012345) \u83b7\u53d6\u5546\u6237\u652f\u6301\u3002"
        }
        return "Terms of Service for Brightwave Till\nEffective Date: October 2026\nOperator: Brightwave Ltd\n\n1. Agreement to Terms\nBy registering, installing, or using Brightwave Till, you agree to be bound by these Terms of Service. If you do not agree, do not use the application.\n\n2. License Grant & Service Tiers\nBrightwave Ltd grants you a limited, non-exclusive, non-transferable license to use the application for your retail store operations under applicable subscription plans (Trial, Premium Local, Custom Pro, or Enterprise).\n\n3. Store Data & Local Responsibility\n\u2022 Local Primary Truth: Your device's encrypted local database is the primary source of truth for offline sales operations.\n\u2022 Backup Maintenance: You are responsible for maintaining periodic local backup exports or enabling automated backup schedules.\n\n4. Subscription Fees & Expiry\nBrightwave Till provides an offline-first POS experience. If a trial or subscription expires, basic offline POS billing continues on the free tier with ad support, while multi-device cloud sync and advanced PRO capabilities are gated.\n\n5. Acceptable Use & Tax Compliance\nYou agree to use Brightwave Till in compliance with applicable local commercial, tax, and trade laws. Brightwave Till provides calculation tools, but merchants remain responsible for verifying their tax rates and invoice totals.\n\n6. Limitation of Liability\nTo the maximum extent permitted by law, Brightwave Ltd shall not be liable for indirect, incidental, or consequential damages resulting from device hardware failure, unbacked-up local data loss, or third-party hardware incompatibility.\n\n7. Contact Information\nFor questions regarding these Terms or Privacy policy, contact support@brightwave.example or WhatsApp support at +91 9000012345."
    }

    fun isHttpUrl(url: String?): Boolean {
        // A case-sensitive prefix test; a null or scheme-less string is not treated as a URL.
        return url != null &&
            (url.startsWith("http://", ignoreCase = false) ||
                url.startsWith("https://", ignoreCase = false))
    }

    fun isVpa(value: String): Boolean {
        val t = value.trim()
        if (t.contains("@")) {
            if (t.any { it.isWhitespace() }) return false
            if (t.contains("://")) return false
            return true
        }
        return false
    }

    fun extractPayeeFromUpi(paymentQrContent: String): String? {
        val content = paymentQrContent.trim()
        if (content.isBlank()) return null
        if (content.startsWith("upi://", ignoreCase = true)) {
            val query = content.substringAfter("?", "")
            // Unlike extractParams, the pa key is matched case-insensitively here, and the first
            // pa pair wins.
            val vpa = query.split("&")
                .firstOrNull { it.substringBefore("=").equals("pa", ignoreCase = true) }
                ?.let { java.net.URLDecoder.decode(it.substringAfter("=", ""), Charsets.UTF_8.name()) }
            // The decoded value must still pass isVpa, so an empty or malformed pa yields null.
            return vpa?.takeIf { isVpa(it) }
        }
        return if (isVpa(content)) content else null
    }

    /** Formats with up to three fraction digits, dropping trailing zeros (e.g. 0.50 → "0.5"). */
    fun formatDecimalAmount(amount: Double): String {
        val locale = CurrencyFormatter.localeFor()
        // Arabic locales get US symbols, so digits and separators stay ASCII. With US symbols
        // 1234.5 gives 1,234.5 and 2.0 gives 2.
        val symbols = if (locale.language == "ar") java.text.DecimalFormatSymbols(Locale.US) else java.text.DecimalFormatSymbols(locale)
        val df = java.text.DecimalFormat("#,##0.###", symbols)
        return df.format(amount)
    }

    /** Formats with exactly two fraction digits in the app locale. */
    fun formatCurrencyAmount(amount: Double): String {
        val locale = CurrencyFormatter.localeFor()
        val nf = NumberFormat.getNumberInstance(locale) as DecimalFormat
        if (locale.language == "ar") {
            nf.decimalFormatSymbols = DecimalFormatSymbols(Locale.US)
        }
        // Fraction digits are fixed at two on both ends, so 1234.5 gives 1,234.50 in an English
        // locale; grouping and separators otherwise follow the locale.
        nf.minimumFractionDigits = 2
        nf.maximumFractionDigits = 2
        return nf.format(amount)
    }

    fun formatMeasurement(amount: Double, measurementUnit: String, locale: Locale): String {
        // Values within 1e-5 of their truncated integer snap to it, and others round to three
        // places. 2.000004 gives 2, 1.23456 gives 1.235, and 2.9999999 rounds to 3.0.
        val rounded = if (kotlin.math.abs(amount - amount.toLong()) < 1e-5) amount.toLong().toDouble() else kotlin.math.round(amount * 1000.0) / 1000.0
        // Whole values use a pattern without decimals, so no fraction part is printed.
        val pattern = if (rounded == rounded.toLong().toDouble()) "#,##0" else "#,##0.###"
        val symbols = if (locale.language == "ar") java.text.DecimalFormatSymbols(Locale.US) else java.text.DecimalFormatSymbols(locale)
        val df = java.text.DecimalFormat(pattern, symbols)
        val f = df.format(rounded)
        // Only the exact, case-sensitive unit KG gets a suffix; any other unit returns the bare
        // number.
        return if (measurementUnit == "KG") "$f kg" else f
    }

    fun formatMeasurementDefault(amount: Double, measurementUnit: String): String {
        return formatMeasurement(amount, measurementUnit, CurrencyFormatter.localeFor())
    }

    fun formatQuantity(amount: Double, measurementUnit: String): String {
        val locale = CurrencyFormatter.localeFor()
        val f = formatMeasurement(amount, measurementUnit, locale)
        return if (measurementUnit == "KG") {
            // unicodeWrap isolates the number with its kg suffix so the pair keeps its order
            // inside right-to-left text; other units are left unwrapped.
            BidiFormatter.getInstance().unicodeWrap(f)
        } else {
            f
        }
    }

    /**
     * Parses a structured product QR payload.
     * Supports both `dfpos://p?b=…` and `oblelin://product?b=…` URI formats.
     */
    fun parseProductQr(raw: String): ScannedProductPayload {
        val trimmed = raw.trim()
        // Text with one of the two accepted URI prefixes is parsed as key=value pairs; any other
        // scan falls to the plain result at the end.
        val queryString = when {
            trimmed.startsWith("dfpos://p?", ignoreCase = true) ->
                trimmed.substring("dfpos://p?".length)
            trimmed.startsWith("oblelin://product?", ignoreCase = true) ->
                trimmed.substring("oblelin://product?".length)
            else -> null
        }

        if (queryString != null) {
            val params = mutableMapOf<String, String>()
            // A pair needs an = after at least one character. Key and value are trimmed and
            // percent-decoded, keeping the undecoded text if decoding throws, and a repeated key
            // keeps its last value.
            queryString.split("&").forEach { pair ->
                val eq = pair.indexOf("=")
                if (eq > 0) {
                    val k = pair.substring(0, eq).trim().let { runCatching { java.net.URLDecoder.decode(it, StandardCharsets.UTF_8.name()) }.getOrDefault(it) }
                    val v = pair.substring(eq + 1).trim().let { runCatching { java.net.URLDecoder.decode(it, StandardCharsets.UTF_8.name()) }.getOrDefault(it) }
                    params[k] = v
                }
            }
            // Short keys win over long ones when both appear, so b=123&barcode=456 gives 123.
            val barcode  = params["b"] ?: params["barcode"] ?: ""
            val name     = params["n"] ?: params["name"]    ?: ""
            // If p is present but unparsable, the price is 0.0; the long price key is consulted
            // only when p is absent.
            val price    = params["p"]?.let { it.toDoubleOrNull() ?: 0.0 }
                ?: params["price"]?.let { it.toDoubleOrNull() ?: 0.0 }
                ?: 0.0
            val unit     = params["u"] ?: params["unit"]     ?: "UNIT"
            val category = params["c"] ?: params["category"] ?: ""
            val notes    = params["m"] ?: params["brand"]    ?: ""
            // Without a barcode the payload is not structured, and the whole trimmed text becomes
            // the barcode.
            return if (barcode.isNotBlank()) {
                ScannedProductPayload(
                    barcode = barcode.trim(),
                    name = name.trim(),
                    price = price.coerceAtLeast(0.0),
                    unit = unit.trim().ifBlank { "UNIT" },
                    category = category.trim(),
                    brand = notes.trim(),
                    isSmartQr = true
                )
            } else {
                ScannedProductPayload(trimmed, "", 0.0, "UNIT", "", "", false)
            }
        }
        // Unrecognised scans keep the trimmed text as barcode, with zero price, unit UNIT and
        // isStructured false.
        return ScannedProductPayload(trimmed, "", 0.0, "UNIT", "", "", false)
    }
}

/*
 * Turns amounts, currency codes and loosely typed country names into display text and regional
 * settings for money screens. Almost every entry point resolves its inputs the same way. A blank
 * argument falls back to defaultCountry or defaultCurrency, which setDefaults stores. A currency
 * that is still blank is derived from the country through currencyForCountry, and free-text
 * countries are reduced to two-letter codes by countryCode. Formatters then pick a Locale through
 * localeFor and usesCommaDecimal and put a currencySymbol prefix in front of the number.
 * createProfile bundles these decisions with tax, phone and payment wording into one
 * PaymentFormatResult, and parseAmount reads typed amounts back in either decimal convention.
 */
package app.currency

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Currency
import java.util.Locale
import kotlin.math.abs

/**
 * A singleton whose only mutable state is the two volatile defaults. Every method reads them at
 * call time, so a later setDefaults changes the output of every call made after it. The two fields
 * are written one after the other, so a concurrent reader can briefly see a new currency paired
 * with the old country.
 */
object CurrencyFormatter {

    /**
     * Fallback currency used whenever a caller passes a blank code. setDefaults trims it but does
     * not uppercase it, so each reader uppercases it itself. An empty value means resolution
     * continues to the country's currency.
     */
    @Volatile var defaultCurrency: String = ""
    /**
     * Fallback country text, which may be a name or a code. Readers trim it or pass it through
     * countryCode, so "Germany", " de" and "DEU" all behave the same.
     */
    @Volatile var defaultCountry: String = ""

    // ══════════════════════════════════════════════════════════
    // CONSTANTS — European / international decimal comma countries
    // ══════════════════════════════════════════════════════════
    val EU_DECIMAL_COMMA_COUNTRIES = setOf(
        "DE", "FR", "ES", "IT", "NL", "AT", "BE", "PT", "FI", "GR", "SE", "NO",
        "DK", "PL", "CZ", "HU", "RO", "TR", "BR", "VN", "ID"
    )

    // ══════════════════════════════════════════════════════════
    // PUBLIC API
    // ══════════════════════════════════════════════════════════
    fun formatMoney(amount: Double, currencyCode: String = "", country: String = ""): String {
        // The trim runs after the fallback, so whitespace stored in defaultCountry is removed as
        // well.
        val cc = country.ifBlank { defaultCountry }.trim()
        // Currency is chosen in order: explicit code, then defaultCurrency, then the country's
        // currency. Uppercasing lets "eur" match the symbol table. Example: ("", "Germany") with
        // empty defaults gives currencyForCountry("Germany"), which is "EUR".
        val cur = currencyCode.ifBlank { defaultCurrency }.ifBlank { currencyForCountry(cc) }.uppercase()
        // The locale decides grouping and decimal marks. localeFor checks the comma rule before
        // the currency, so ("USD", "Germany") gets Locale.GERMANY and prints "$1.234,50".
        val locale = localeFor(cur, cc)
        val sym = currencySymbol(cur, cc)
        // "%,.2f" always prints exactly two decimals with the locale's grouping. For example,
        // 1234.5 in Locale.US becomes "1,234.50".
        val fmt = String.format(locale, "%,.2f", amount)
        // A multi-character symbol with no trailing space gets one, so "CA$" gives "CA$ 1,234.50".
        // Symbols that already end in a space, such as "AED ", are used as they are. Single
        // characters are joined directly to the number: "€1.234,50".
        return if (sym.length > 1 && !sym.endsWith(" ")) "$sym $fmt" else "$sym$fmt"
    }

    /** formatMoney with the default currency and country. */
    fun format(amount: Double): String = formatMoney(amount)

    /** formatMoney in [currencyCode], with the default country. */
    fun formatAmount(amount: Double, currencyCode: String): String = formatMoney(amount, currencyCode)

    /** formatMoney in Indian rupees. */
    fun formatRupee(amount: Double): String = formatMoney(amount, "INR")

    /** The currency a blank code resolves to: the default currency, else the default country's. */
    fun getCurrentCurrency(): String = defaultCurrency.ifBlank { currencyForCountry(defaultCountry.trim()) }.trim().uppercase()

    /** Whether the resolved currency (code, then default, then the country's) is INR. */
    fun usesIndianRupee(country: String, currencyCode: String): Boolean =
        currencyCode.ifBlank { defaultCurrency }.ifBlank { currencyForCountry(country.ifBlank { defaultCountry }.trim()) }
            .trim().uppercase() == "INR"

    fun defaultCurrencyForCountry(country: String): String = currencyForCountry(country)

    /**
     * Unlike formatMoney, this takes no country argument; the country always comes from
     * defaultCountry.
     */
    fun formatMoneyShort(amount: Double, currencyCode: String = ""): String {
        val cc = defaultCountry.trim()
        val cur = currencyCode.ifBlank { defaultCurrency }.ifBlank { currencyForCountry(cc) }.uppercase()
        // If integer, show no decimals; otherwise 2 dp.
        if (abs(amount - amount.toLong()) < 0.01) {
            // Whole-number branch: amounts within 0.01 of their truncated long print with no
            // decimals, so 1500.004 gives "$1,500". 1500.999 differs by 0.999, so it goes to
            // formatMoney and prints "$1,501.00".
            val locale = localeFor(cur, cc)
            val sym = currencySymbol(cur, cc)
            // The truncated long is grouped by the locale's rules. The spacing rule for the symbol
            // below matches formatMoney, so both paths look alike.
            val fmt = String.format(locale, "%,d", amount.toLong())
            return if (sym.length > 1 && !sym.endsWith(" ")) "$sym $fmt" else "$sym$fmt"
        }
        // Fractional amounts are handed on with cur and cc already resolved, so formatMoney sees
        // the same inputs this method chose.
        return formatMoney(amount, cur, cc)
    }

    /**
     * Plain number with at most three decimals, trailing zeros trimmed, no grouping and no symbol.
     */
    fun formatNumber3(amount: Double, currencyCode: String, country: String): String {
        // Values within 0.00001 of a whole number print as a long. Example: 2.000004 gives "2".
        if (abs(amount - amount.toLong()) < 0.00001) return "${amount.toLong()}"
        // Locale.US fixes '.' as the separator, so the replace below is the only place a comma
        // enters. Example: 2.5 gives "2.500", then "2.5", then "2,5" for a comma country.
        val raw = String.format(Locale.US, "%.3f", amount)
            .trimEnd('0').trimEnd('.')
        return if (usesCommaDecimal(country, currencyCode)) raw.replace('.', ',') else raw
    }

    /**
     * Same as formatNumber3 but with two fixed decimals and no trimming, so 2.5 gives "2.50" (or
     * "2,50").
     */
    fun formatNumber2(amount: Double, currencyCode: String, country: String): String {
        if (abs(amount - amount.toLong()) < 0.00001) return "${amount.toLong()}"
        val raw = String.format(Locale.US, "%.2f", amount)
        return if (usesCommaDecimal(country, currencyCode)) raw.replace('.', ',') else raw
    }

    fun countryName(country: String): String {
        // A blank argument resolves through defaultCountry inside countryCode, so countryName("")
        // can return the name of the default country.
        val cc = countryCode(country)
        // Codes missing from this table fall to else, which returns the caller's original trimmed
        // text and not the code. Example: "pl" becomes "PL" in countryCode but comes back as "pl".
        return when (cc) {
            "IN" -> "India"
            "SA" -> "Saudi Arabia"
            "QA" -> "Qatar"
            "KW" -> "Kuwait"
            "OM" -> "Oman"
            "BH" -> "Bahrain"
            "AE" -> "United Arab Emirates"
            "US" -> "United States"
            "GB" -> "United Kingdom"
            "CA" -> "Canada"
            "AU" -> "Australia"
            "NZ" -> "New Zealand"
            "SG" -> "Singapore"
            "DE" -> "Germany"
            "FR" -> "France"
            "ES" -> "Spain"
            "IT" -> "Italy"
            "NL" -> "Netherlands"
            "CH" -> "Switzerland"
            "SE" -> "Sweden"
            "NO" -> "Norway"
            "AT" -> "Austria"
            "BE" -> "Belgium"
            "PT" -> "Portugal"
            "FI" -> "Finland"
            "GR" -> "Greece"
            "IE" -> "Ireland"
            "JP" -> "Japan"
            "KR" -> "South Korea"
            "CN" -> "China"
            "HK" -> "Hong Kong"
            "TW" -> "Taiwan"
            "MY" -> "Malaysia"
            "ID" -> "Indonesia"
            "PH" -> "Philippines"
            "TH" -> "Thailand"
            "VN" -> "Vietnam"
            "BD" -> "Bangladesh"
            "LK" -> "Sri Lanka"
            "NP" -> "Nepal"
            "ZA" -> "South Africa"
            "NG" -> "Nigeria"
            "KE" -> "Kenya"
            "EG" -> "Egypt"
            "PK" -> "Pakistan"
            "MX" -> "Mexico"
            "BR" -> "Brazil"
            "TR" -> "Turkey"
            else -> country.trim()
        }
    }

    /**
     * Returns the prefix text for a currency. Entries that end in a space ("AED ", "kr ") are
     * already spaced, and the formatters depend on that trailing space so they do not add a second
     * one.
     */
    fun currencySymbol(currencyCode: String = "", country: String = ""): String {
        val cur = currencyCode.ifBlank { defaultCurrency }.ifBlank { currencyForCountry(country) }.uppercase()
        // Codes not listed go to else. There, an Indian context gives "₹". Otherwise the JDK's
        // Locale.US symbol is used, which for many codes is just the code. A code that
        // Currency.getInstance rejects is returned as typed, for example "XYZ".
        return when (cur) {
            "USD" -> "$"
            "EUR" -> "€"
            "GBP" -> "£"
            "INR" -> "₹"
            "AED" -> "AED "
            "SAR" -> "SAR "
            "QAR" -> "QAR "
            "KWD" -> "KWD "
            "OMR" -> "OMR "
            "BHD" -> "BHD "
            "CAD" -> "CA$"
            "AUD" -> "A$"
            "NZD" -> "NZ$"
            "SGD" -> "S$"
            "CHF" -> "CHF "
            "SEK" -> "kr "
            "NOK" -> "kr "
            "JPY" -> "¥"
            "KRW" -> "₩"
            "CNY" -> "¥"
            "HKD" -> "HK$"
            "TWD" -> "NT$"
            "MYR" -> "RM "
            "IDR" -> "Rp "
            "PHP" -> "₱"
            "THB" -> "฿"
            "VND" -> "₫"
            "BRL" -> "R$"
            "MXN" -> "Mex$"
            "ZAR" -> "R "
            "PKR" -> "Rs "
            "BDT" -> "৳"
            "LKR" -> "Rs "
            "NPR" -> "Rs "
            "NGN" -> "₦"
            "KES" -> "KSh "
            "EGP" -> "E£"
            "TRY" -> "₺"
            else  -> if (isIndianContext(country, cur)) "₹" else
                try { Currency.getInstance(cur).getSymbol(Locale.US) } catch (e: Throwable) { cur }
        }
    }

    /**
     * countryCode normalizes the input first, so names work as well as codes. Example:
     * "Deutschland" gives "DE", then "EUR".
     */
    fun currencyForCountry(country: String): String {
        val code = countryCode(country)
        // A blank code, or one with no branch here (for example "PL", "RO", "DK"), goes on to the
        // device-locale fallback below.
        if (code.isNotBlank()) {
            when (code) {
                "IN" -> return "INR"
                "US" -> return "USD"
                "GB" -> return "GBP"
                "CA" -> return "CAD"
                "AU" -> return "AUD"
                "NZ" -> return "NZD"
                "SG" -> return "SGD"
                "AE" -> return "AED"
                "SA" -> return "SAR"
                "QA" -> return "QAR"
                "KW" -> return "KWD"
                "OM" -> return "OMR"
                "BH" -> return "BHD"
                "DE", "FR", "ES", "IT", "NL", "IE",
                "AT", "BE", "PT", "FI", "GR" -> return "EUR"
                "CH" -> return "CHF"
                "SE" -> return "SEK"
                "NO" -> return "NOK"
                "JP" -> return "JPY"
                "KR" -> return "KRW"
                "CN" -> return "CNY"
                "HK" -> return "HKD"
                "TW" -> return "TWD"
                "MY" -> return "MYR"
                "ID" -> return "IDR"
                "PH" -> return "PHP"
                "TH" -> return "THB"
                "VN" -> return "VND"
                "BD" -> return "BDT"
                "LK" -> return "LKR"
                "NP" -> return "NPR"
                "ZA" -> return "ZAR"
                "NG" -> return "NGN"
                "KE" -> return "KES"
                "EG" -> return "EGP"
                "PK" -> return "PKR"
                "BR" -> return "BRL"
                "MX" -> return "MXN"
                "TR" -> return "TRY"
            }
        }
        // Last resort is the currency of the JVM default locale. Any exception, for example from a
        // locale without a usable country, gives "USD".
        return try {
            Currency.getInstance(Locale.getDefault()).currencyCode.ifBlank { "USD" }
        } catch (e: Exception) {
            "USD"
        }
    }

    /**
     * Ordered list of supported ISO currency codes.
     */
    val currencyCodes: List<String> = listOf(
        "USD", "EUR", "GBP", "INR", "AED", "SAR", "QAR", "KWD", "OMR", "BHD",
        "CAD", "AUD", "NZD", "SGD", "CHF", "SEK", "NOK",
        "JPY", "KRW", "CNY", "HKD", "TWD", "MYR", "IDR", "PHP", "THB", "VND",
        "BRL", "MXN", "ZAR", "PKR", "BDT", "LKR", "NPR", "NGN", "KES", "EGP", "TRY"
    )

    /**
     * Sorts a place into one of four labels: "US", "EU", "UAE" or "DEFAULT". A recognised country
     * always decides, and the currency is checked only when the country resolves to blank.
     * Example: ("Japan", "EUR") gives "DEFAULT", while ("", "GBP") with no default country gives
     * "EU".
     */
    fun taxRegion(country: String, currencyCode: String): String {
        val cc = countryCode(country)
        // Only defaultCurrency is used as a fallback here; no currency is derived from the
        // country, because the country already decided the answer.
        val cur = currencyCode.ifBlank { defaultCurrency }.trim().uppercase()
        return when {
            // In Kotlin, && binds tighter than ||. Each condition therefore reads "country in set,
            // or (country blank and currency in set)".
            cc in setOf("US", "CA") || cc.isBlank() && cur in setOf("USD", "CAD") -> "US"
            // This group also places GB, AU, NZ, CH, SE and NO, and their currencies, under "EU".
            cc in setOf("DE", "FR", "ES", "IT", "NL", "IE", "GB", "AU", "NZ", "CH", "SE", "NO", "AT", "BE", "PT", "FI", "GR", "RO", "PL", "CZ", "HU", "DK") || cc.isBlank() && cur in setOf("EUR", "GBP", "AUD", "NZD", "CHF", "SEK", "NOK", "RON", "PLN", "CZK", "HUF", "DKK") -> "EU"
            cc in setOf("AE", "SA", "QA", "KW", "OM", "BH") || cc.isBlank() && cur in setOf("AED", "SAR", "QAR", "KWD", "OMR", "BHD") -> "UAE"
            else -> "DEFAULT"
        }
    }

    fun taxLabel(country: String, currencyCode: String): String {
        val cc = countryCode(country)
        val cur = currencyCode.ifBlank { defaultCurrency }.trim().uppercase()
        return when {
            // With no country code, isIndianContext looks at the currency, so ("", "INR") gives
            // "GST".
            cc == "IN" || cc.isBlank() && isIndianContext(country, cur) -> "GST"
            // A known country other than US never reaches the currency test, so ("Canada", "USD")
            // goes to the next line and gives "GST".
            cc == "US" || cc.isBlank() && cur == "USD" -> "Sales Tax"
            cc in setOf("AU", "NZ", "SG", "CA", "MY") -> "GST"
            else -> "VAT"
        }
    }

    /**
     * Dial prefix without the "+". Any country not listed, blank included, gets the else value.
     */
    fun phoneCountryCode(country: String): String = when (countryCode(country)) {
        "IN" -> "91"
        "US", "CA" -> "1"
        "GB" -> "44"
        "AE" -> "971"
        "SA" -> "966"
        "QA" -> "974"
        "KW" -> "965"
        "BH" -> "973"
        "OM" -> "968"
        "AU" -> "61"
        "NZ" -> "64"
        "SG" -> "65"
        "DE" -> "49"
        "FR" -> "33"
        "ES" -> "34"
        "IT" -> "39"
        "NL" -> "31"
        "IE" -> "353"
        "CH" -> "41"
        "SE" -> "46"
        "NO" -> "47"
        "JP" -> "81"
        "KR" -> "82"
        "CN" -> "86"
        "HK" -> "852"
        "TW" -> "886"
        "MY" -> "60"
        "ID" -> "62"
        "PH" -> "63"
        "TH" -> "66"
        "VN" -> "84"
        "BD" -> "880"
        "LK" -> "94"
        "NP" -> "977"
        "ZA" -> "27"
        "NG" -> "234"
        "KE" -> "254"
        "EG" -> "20"
        "PK" -> "92"
        "BR" -> "55"
        "MX" -> "52"
        "TR" -> "90"
        "AT" -> "43"
        "BE" -> "32"
        "PT" -> "351"
        "FI" -> "358"
        "GR" -> "30"
        "PL" -> "48"
        "CZ" -> "420"
        "HU" -> "36"
        "RO" -> "40"
        "DK" -> "45"
        else -> "91"
    }

    /**
     * Builds a reusable formatter for defaultCountry. The symbol always goes before the number and
     * the minus before the symbol, so -5 in EUR with a German locale prints "-€5,00".
     */
    fun createDecimalFormat(currencyCode: String = ""): DecimalFormat {
        val cc = defaultCountry.trim()
        val cur = currencyCode.ifBlank { defaultCurrency }.ifBlank { currencyForCountry(cc) }.uppercase()
        val locale = localeFor(cur, cc)
        // The unspaced symbol goes into DecimalFormatSymbols, but the pattern has no ¤
        // placeholder. What actually prints is the spaced form set through the prefixes.
        val symbolResolved = currencySymbol(cur, cc)
        // Add a space after multi-character symbols that lack one
        val symbol = if (symbolResolved.length > 1 && !symbolResolved.endsWith(" "))
            "$symbolResolved " else symbolResolved
        // If building with the resolved locale throws, the catch rebuilds with Locale.US symbols
        // and does not set the currency.
        return try {
            DecimalFormatSymbols(locale).apply {
                currencySymbol = symbolResolved
            }.let { symbols ->
                DecimalFormat("#,##0.00", symbols).apply {
                    // An unrecognised code makes Currency.getInstance throw. That is swallowed so
                    // the formatter is still built, and the prefixes are set after this line so
                    // they win.
                    try { currency = Currency.getInstance(cur) }
                    catch (e: Throwable) {}
                    // Explicit prefixes and empty suffixes replace whatever affixes the pattern
                    // and currency produced.
                    positivePrefix = symbol
                    positiveSuffix = ""
                    negativePrefix = "-$symbol"
                    negativeSuffix = ""
                }
            }
        } catch (e: Exception) {
            DecimalFormatSymbols(Locale.US).apply {
                currencySymbol = symbolResolved
            }.let { symbols ->
                DecimalFormat("#,##0.00", symbols).apply {
                    positivePrefix = symbol
                    positiveSuffix = ""
                    negativePrefix = "-$symbol"
                    negativeSuffix = ""
                }
            }
        }
    }

    /**
     * Resolves the country and currency once and derives every region-specific label, rate and
     * sample from them. All choices key on countryCode, on isIndian or on the tax label, so those
     * three values must be settled before the tables below.
     */
    fun createProfile(country: String = "", currencyCode: String = ""): PaymentFormatResult {
        val resolvedCountry = country.ifBlank { defaultCountry }.trim()
        val cc = countryCode(resolvedCountry)
        var cur = currencyCode.uppercase().trim()
        // An explicit currency wins, then the trimmed default. Only when both are blank is the
        // currency derived from resolvedCountry.
        if (cur.isBlank()) cur = defaultCurrency.trim().uppercase().ifBlank { currencyForCountry(resolvedCountry) }
        val isIndian = isIndianContext(resolvedCountry, cur)
        // Unrecognised or blank countries are forced to "IN" or "US" so the tables always get a
        // code. Example: "Atlantis" with "INR" gives "US", because isIndianContext rejects
        // non-Indian country text.
        val countryCode = cc.ifBlank { if (isIndian) "IN" else "US" }
        val cSym  = currencySymbol(cur, resolvedCountry)
        val tLbl  = taxLabel(resolvedCountry, cur)
        // Unlisted codes build a label from the tax name, for example "VAT ID".
        val tIdLbl = when (countryCode) {
            "IN" -> "GSTIN"; "US" -> "Tax ID / EIN"
            "GB","IE","FR","IT","ES","NL","SE","NO","CH" -> "VAT Number"
            "AU" -> "ABN / GST No."; "NZ","SG","CA" -> "GST / Business No."
            "AE","SA","QA","KW","OM","BH" -> "TRN (Tax Reg. No.)"
            "DE" -> "VAT ID / USt-IdNr."
            else -> "$tLbl ID"
        }
        // The European branch puts the code into the sample, for example "VAT Number (e.g.
        // GB123456789)".
        val tIdHint = when (countryCode) {
            "IN" -> "GSTIN (e.g. 22AAAAA0000A1Z5)"
            "US" -> "Tax ID / EIN (e.g. 12-3456789)"
            "GB","IE","FR","IT","ES","NL","SE","NO","CH" -> "VAT Number (e.g. ${countryCode}123456789)"
            "AU" -> "ABN (e.g. 12 345 678 901)"
            "NZ","SG","CA" -> "GST / Business Registration No."
            "AE","SA","QA","KW","OM","BH" -> "TRN (15-digit Tax Registration No.)"
            "DE" -> "VAT ID / USt-IdNr. (e.g. DE123456789)"
            else -> "Tax ID (e.g. $tIdLbl)"
        }
        // This keys on the exact strings taxLabel returns, so renaming a label there changes which
        // toggle text is chosen here.
        val taxToggle = when (tLbl) {
            "GST" -> "Enable GST / Tax Calculation"
            "Sales Tax" -> "Enable Sales Tax Calculation"
            else -> "Enable VAT / Tax Calculation"
        }
        // Default tax percentages; any unlisted code, including the forced "US" fallback, gets its
        // entry or 10.0.
        val taxRate = when (countryCode) {
            "IN" -> 18.0; "US" -> 8.0; "GB" -> 20.0; "CA" -> 8.0; "AE" -> 5.0
            "SA" -> 15.0; "AU","NZ" -> 10.0; "SG" -> 9.0
            "NL" -> 21.0; "ES" -> 21.0
            "IT" -> 22.0; "FR" -> 20.0; "DE" -> 19.0; "IE" -> 23.0
            "CH" -> 8.1; "OM" -> 5.0
            "ZA" -> 15.0; else -> 10.0
        }
        // Uses the raw resolved inputs and not the forced countryCode, so a blank or unknown
        // country can still give "DEFAULT".
        val taxRegion = taxRegion(resolvedCountry, cur)
        // Every payment string from here to qrPrefix switches only on isIndian.
        val upiTab = if (isIndian) "Accept Direct UPI Payments" else "Accept QR / Digital Link Payments"
        val upiDesc = if (isIndian)
            "Print dynamic QR codes on thermal receipts or display on screen for instant phone payments (GPay, PhonePe, Paytm)."
        else
            "Optional: Print a payment QR code on receipts or display on screen for customer scan-to-pay links (PayPal, Stripe, Revolut, or bank QR)."
        val upiToggle = if (isIndian) "Print Dynamic UPI QR on Receipts" else "Print Payment QR on Receipts"
        val upiPreview = if (isIndian) "Live UPI QR Preview" else "Live Payment QR Preview"
        val upiPayBtn = if (isIndian) "UPI / QR" else "QR Pay"
        val upiChip = if (isIndian) "UPI" else "QR Pay"
        val bankType = if (isIndian) "Bank / UPI" else "Bank / Transfer"
        val qrPrefix = if (isIndian) "Namaste" else "Hello"
        val upiHint = if (isIndian) "Merchant UPI ID / VPA" else "Payment Link or QR Payload (optional)"
        
        // Sample local phone number shown as a placeholder
        val realPhone = when (countryCode) {
            "IN" -> "98765 43210"
            "US" -> "(555) 123-4567"
            "CA" -> "(555) 123-4567"
            "GB" -> "07123 456789"
            "AE" -> "50 123 4567"
            "AU" -> "0412 345 678"
            "NZ" -> "0412 345 678"
            "SA" -> "50 123 4567"
            "QA" -> "50 123 4567"
            "KW" -> "50 123 4567"
            "BH" -> "50 123 4567"
            "OM" -> "50 123 4567"
            "SG" -> "8123 4567"
            "DE" -> "0151 12345678"
            else -> "123 456 7890"
        }
        // The dial code comes from the same resolved code as the sample number.
        // Example: "Germany" gives "+49 0151 12345678".
        val realPhoneCode = "+${phoneCountryCode(countryCode)} $realPhone"
        
        val stateLbl = when (countryCode) {
            "IN" -> "State *"
            "US" -> "State *"
            "BR" -> "State *"
            "NG" -> "State *"
            "MY" -> "State *"
            "MX" -> "State *"
            "AU" -> "State *"
            "CA" -> "Province / Territory *"
            "GB" -> "County / Region *"
            "DE" -> "State / Bundesland *"
            "AE" -> "Emirate *"
            else -> "State / Province / Region *"
        }

        // Chooses the subscription texts: INR when Indian or when the currency is INR, then EUR,
        // GBP, AED and SAR, with dollar prices otherwise. Only the EUR branch changes its decimal
        // mark, using usesCommaDecimal.
        val priceTexts = if (isIndian || cur == "INR") listOf("₹300 / month", "₹3,000 / year", "Just ₹250/month", "Subscribe to PRO Monthly (₹300/mo) or PRO Yearly (₹3,000/yr)") else if (cur == "EUR") { val dec = if (usesCommaDecimal(resolvedCountry, cur)) "," else "."; listOf("€4${dec}99 / month", "€29${dec}99 / year", "Just €2${dec}50/month", "Subscribe to PRO Monthly (€4${dec}99/mo) or PRO Yearly (€29${dec}99/yr)") } else if (cur == "GBP") listOf("£4.49 / month", "£26.99 / year", "Just £2.25/month", "Subscribe to PRO Monthly (£4.49/mo) or PRO Yearly (£26.99/yr)") else if (cur == "AED") listOf("AED 18 / month", "AED 110 / year", "Just AED 9.17/month", "Subscribe to PRO Monthly (AED 18/mo) or PRO Yearly (AED 110/yr)") else if (cur == "SAR") listOf("SAR 19 / month", "SAR 112 / year", "Just SAR 9.33/month", "Subscribe to PRO Monthly (SAR 19/mo) or PRO Yearly (SAR 112/yr)") else listOf("$4.99 / month", "$29.99 / year", "Just $2.50/month", "Subscribe to PRO Monthly ($4.99/mo) or PRO Yearly ($29.99/yr)")
        // Every branch above must keep four entries in this order: monthly, yearly, per-month and
        // the full sentence.
        val subFree   = priceTexts[0]
        val subPro    = priceTexts[1]
        val subEnt    = priceTexts[2]
        val subFtr    = priceTexts[3]

        // Arguments are positional, so their order must match PaymentFormatResult's parameter
        // order. A blank country is shown as "India" or "International".
        return PaymentFormatResult(
            countryCode, resolvedCountry.ifBlank { if (isIndian) "India" else "International" }, cur, cSym,
            isIndian, tLbl, tIdLbl, tIdHint, taxToggle, taxRate, taxRegion, realPhone, realPhoneCode, stateLbl, upiTab, upiDesc, upiHint, upiToggle, upiPreview,
            upiPayBtn, upiChip, bankType, qrPrefix, subFree, subPro, subEnt, subFtr
        )
    }

    /**
     * Decides whether Indian wording and rules apply, checking the country first, then the
     * currency, then the device.
     */
    fun isIndianContext(country: String, currencyCode: String): Boolean {
        val c = country.trim().lowercase()
        val resolvedCountry = c.ifBlank { defaultCountry.trim().lowercase() }
        val cur = currencyCode.trim().uppercase()
        val resolvedCurrency = cur.ifBlank { defaultCurrency.trim().uppercase() }
        // When any country text is present (argument or default), only "in", "ind" or text
        // containing "india" qualifies. An explicit non-INR currency argument then rules it out.
        // Example: ("India", "USD") gives false.
        if (resolvedCountry.isNotBlank()) {
            val isSearchedIndian = resolvedCountry == "in" || resolvedCountry == "ind" || resolvedCountry.contains("india")
            if (!isSearchedIndian) return false
            // This tests the raw argument and not resolvedCurrency. So ("India", "") with
            // defaultCurrency "EUR" still gives true.
            if (currencyCode.isNotBlank() && currencyCode.trim().uppercase() != "INR") return false
            return true
        }
        // With no country anywhere, the currency alone decides.
        if (resolvedCurrency.isNotBlank()) {
            return resolvedCurrency == "INR"
        }
        // With neither, the device locale's country decides. Any throwable counts as "" and
        // therefore false.
        val deviceCountry = try { Locale.getDefault().country } catch (e: Throwable) { "" }
        return deviceCountry.equals("IN", ignoreCase = true)
    }

    // ══════════════════════════════════════════════════════════
    // HELPERS
    // ══════════════════════════════════════════════════════════
    fun localeFor(currencyCode: String = "", country: String = ""): Locale {
        // Blank country falls back to the default before the trim, as in formatMoney.
        val cc = country.ifBlank { defaultCountry }.trim()
        val cur = currencyCode.ifBlank { defaultCurrency }.ifBlank { currencyForCountry(cc) }.trim().uppercase()
        return when {
            // The comma rule is checked first, so a comma country wins over INR. Example: ("INR",
            // "DE") gives Locale.GERMANY.
            usesCommaDecimal(cc, cur) -> Locale.GERMANY
            // Indian amounts use the en-IN locale; everything else uses Locale.US.
            cur == "INR" || isIndianContext(cc, cur) -> Locale("en", "IN")
            else -> Locale.US
        }
    }

    /**
     * A known country decides before the currency. Example: ("Switzerland", "EUR") gives false,
     * and ("Poland", "PLN") gives true from the comma set.
     */
    fun usesCommaDecimal(country: String, currencyCode: String): Boolean {
        val resolvedCountry = country.ifBlank { defaultCountry }.trim()
        val cc = countryCode(resolvedCountry)
        // Resolves the currency the same way as localeFor, so both agree when their arguments are
        // blank.
        val cur = currencyCode.ifBlank { defaultCurrency }.ifBlank { currencyForCountry(resolvedCountry) }.trim().uppercase()
        return when {
            cc in EU_DECIMAL_COMMA_COUNTRIES -> true
            // Countries that use a decimal point
            cc in setOf("IE", "GB", "US", "IN", "AU", "NZ", "SG", "CA", "AE", "SA", "QA", "KW", "OM", "BH",
                "HK", "TW", "MY", "PH", "TH", "JP", "KR", "CN", "MX", "ZA", "PK", "BD", "LK", "NP",
                "NG", "KE", "EG", "CH") -> false
            // The currency is checked only for blank or unlisted codes. Example: ("", "EUR") with
            // no default country gives true, and so does an unknown two-letter code "XX" with EUR.
            cur in setOf("EUR", "SEK", "NOK", "BRL", "TRY", "VND", "IDR") -> true
            else -> false
        }
    }

    /**
     * Case-insensitive and trimmed, with blank input falling back to defaultCountry. Matching uses
     * exact two- or three-letter codes or a substring of the name. The first rule that matches
     * wins, so order matters when names overlap: "northern ireland" is caught by GB before the IE
     * rule sees "ireland".
     */
    fun countryCode(country: String): String {
        val c = country.ifBlank { defaultCountry }.trim().lowercase()
        return when {
            c.isBlank() -> ""
            c == "in" || c == "ind" || c.contains("india") -> "IN"
            c == "us" || c == "usa" || c.contains("united states") || c.contains("america") -> "US"
            c == "gb" || c == "uk" || c.contains("united kingdom") || c.contains("britain")
                || c.contains("england") || c.contains("scotland") || c.contains("wales")
                || c.contains("northern ireland") -> "GB"
            c == "ro" || c == "rou" || c.contains("romania") -> "RO"
            c == "ae" || c == "uae" || c.contains("united arab emirates")
                || c.contains("emirates") || c.contains("dubai") -> "AE"
            c == "ca" || c == "can" || c.contains("canada") -> "CA"
            c == "au" || c == "aus" || c.contains("australia") -> "AU"
            c == "nz" || c == "nzl" || c.contains("new zealand") -> "NZ"
            c == "sg" || c == "sgp" || c.contains("singapore") -> "SG"
            c == "sa" || c == "sau" || c.contains("saudi") -> "SA"
            c == "qa" || c == "qat" || c.contains("qatar") -> "QA"
            c == "kw" || c == "kwt" || c.contains("kuwait") -> "KW"
            // Oman is matched only as the whole text, a leading or trailing word, or the full
            // name, and not as any substring.
            c == "om" || c == "omn" || c == "oman" || c.startsWith("oman ") || c.endsWith(" oman") || c == "sultanate of oman" -> "OM"
            c == "bh" || c == "bhr" || c.contains("bahrain") -> "BH"
            c == "de" || c == "deu" || c.contains("germany") || c.contains("deutschland") -> "DE"
            c == "fr" || c == "fra" || c.contains("france") -> "FR"
            c == "es" || c == "esp" || c.contains("spain") -> "ES"
            c == "it" || c == "ita" || c.contains("italy") -> "IT"
            c == "nl" || c == "nld" || c.contains("netherlands") -> "NL"
            c == "ie" || c == "irl" || c.contains("ireland") -> "IE"
            c == "ch" || c == "che" || c.contains("switzerland") -> "CH"
            c == "se" || c == "swe" || c.contains("sweden") -> "SE"
            c == "no" || c == "nor" || c.contains("norway") -> "NO"
            c == "cn" || c == "chn" || c.contains("china") -> "CN"
            c == "hk" || c == "hkg" || c.contains("hong kong") -> "HK"
            c == "tw" || c == "twn" || c.contains("taiwan") -> "TW"
            c == "jp" || c == "jpn" || c.contains("japan") -> "JP"
            c == "kr" || c == "kor" || c.contains("south korea") || c.contains("korea") -> "KR"
            c == "my" || c == "mys" || c.contains("malaysia") -> "MY"
            c == "id" || c == "idn" || c.contains("indonesia") -> "ID"
            c == "ph" || c == "phl" || c.contains("philippines") -> "PH"
            c == "th" || c == "tha" || c.contains("thailand") -> "TH"
            c == "vn" || c == "vnm" || c.contains("vietnam") -> "VN"
            c == "br" || c == "bra" || c.contains("brazil") -> "BR"
            c == "mx" || c == "mex" || c.contains("mexico") -> "MX"
            c == "za" || c == "zaf" || c.contains("south africa") -> "ZA"
            c == "pk" || c == "pak" || c.contains("pakistan") -> "PK"
            c == "bd" || c == "bgd" || c.contains("bangladesh") -> "BD"
            c == "lk" || c == "lka" || c.contains("sri lanka") -> "LK"
            c == "np" || c == "npl" || c.contains("nepal") -> "NP"
            c == "ng" || c == "nga" || c.contains("nigeria") -> "NG"
            c == "ke" || c == "ken" || c.contains("kenya") -> "KE"
            c == "eg" || c == "egy" || c.contains("egypt") -> "EG"
            c == "tr" || c == "tur" || c.contains("turkey") || c.contains("türkiye") -> "TR"
            c == "at" || c == "aut" || c.contains("austria") -> "AT"
            c == "be" || c == "bel" || c.contains("belgium") -> "BE"
            c == "pt" || c == "prt" || c.contains("portugal") -> "PT"
            c == "fi" || c == "fin" || c.contains("finland") -> "FI"
            c == "gr" || c == "grc" || c.contains("greece") -> "GR"
            c == "pl" || c == "pol" || c.contains("poland") || c.contains("polska") -> "PL"
            c == "cz" || c == "cze" || c.contains("czech") -> "CZ"
            c == "hu" || c == "hun" || c.contains("hungary") || c.contains("magyar") -> "HU"
            c == "dk" || c == "dnk" || c.contains("denmark") -> "DK"
            // Any other two-letter input is returned uppercased without checking. Longer unknown
            // text gives "".
            c.length == 2 -> c.uppercase()
            else -> ""
        }
    }

    // ──────────────────────────────────────────────────────────
    // detectCountryCode()
    // Resolve a 2-letter ISO country code from multiple signals.
    // Priority order: country field → phone +prefix → city suffix → DF key,
    // except that a non-Indian phone prefix or city suffix wins over a
    // blank or Indian country field.
    // ──────────────────────────────────────────────────────────
    fun detectCountryCode(
        country: String,
        phone: String,
        city: String,
        deviceCountry: String,
    ): String {
        // Each signal is reduced to a code or "" on its own; the ranking happens only at the end.
        val fromCountry = if (country.isNotBlank()) countryCode(country) else ""
        val phoneClean = phone.trim()
        val fromPhone = when {
            // Only the international forms "+" or "00" are read. A local number gives no signal.
            phoneClean.startsWith("+") || phoneClean.startsWith("00") -> {
                // After the prefix is removed, spaces, dashes and brackets are dropped. Example:
                // "+44 (20) 7946 0000" becomes "442079460000".
                val digits = (if (phoneClean.startsWith("+")) phoneClean.substring(1)
                else phoneClean.substring(2)).filter { it.isDigit() }
                when {
                    // Fewer than seven digits is treated as too short to hold a full number, so no
                    // country is read from it.
                    digits.length < 7 -> ""
                    // Three-digit codes are tested before the two-digit ones, and the one-digit
                    // "1" comes last, so the longest listed code is tried before a shorter rule
                    // could claim it.
                    digits.startsWith("971") -> "AE"
                    digits.startsWith("966") -> "SA"
                    digits.startsWith("974") -> "QA"
                    digits.startsWith("965") -> "KW"
                    digits.startsWith("968") -> "OM"
                    digits.startsWith("973") -> "BH"
                    digits.startsWith("353") -> "IE"
                    digits.startsWith("351") -> "PT"
                    digits.startsWith("358") -> "FI"
                    digits.startsWith("852") -> "HK"
                    digits.startsWith("886") -> "TW"
                    digits.startsWith("880") -> "BD"
                    digits.startsWith("977") -> "NP"
                    digits.startsWith("234") -> "NG"
                    digits.startsWith("254") -> "KE"
                    digits.startsWith("91") -> "IN"
                    digits.startsWith("44") -> "GB"
                    digits.startsWith("49") -> "DE"
                    digits.startsWith("33") -> "FR"
                    digits.startsWith("34") -> "ES"
                    digits.startsWith("39") -> "IT"
                    digits.startsWith("31") -> "NL"
                    digits.startsWith("41") -> "CH"
                    digits.startsWith("46") -> "SE"
                    digits.startsWith("47") -> "NO"
                    digits.startsWith("43") -> "AT"
                    digits.startsWith("32") -> "BE"
                    digits.startsWith("30") -> "GR"
                    digits.startsWith("61") -> "AU"
                    digits.startsWith("64") -> "NZ"
                    digits.startsWith("65") -> "SG"
                    digits.startsWith("60") -> "MY"
                    digits.startsWith("62") -> "ID"
                    digits.startsWith("63") -> "PH"
                    digits.startsWith("66") -> "TH"
                    digits.startsWith("84") -> "VN"
                    digits.startsWith("81") -> "JP"
                    digits.startsWith("82") -> "KR"
                    digits.startsWith("86") -> "CN"
                    digits.startsWith("55") -> "BR"
                    digits.startsWith("52") -> "MX"
                    digits.startsWith("27") -> "ZA"
                    digits.startsWith("92") -> "PK"
                    digits.startsWith("94") -> "LK"
                    digits.startsWith("20") -> "EG"
                    digits.startsWith("90") -> "TR"
                    digits.startsWith("1") -> "US" // US/CA shared
                    else -> ""
                }
            }
            else -> ""
        }
        // City suffix like "Dubai, UAE" or "Riyadh, Saudi Arabia";
        // only suffixes of at least 3 characters are considered.
        val fromCity = run {
            // Only the text after the last comma counts. Example: "Dubai, UAE" gives "UAE", then
            // "AE". "Paris, FR" has a two-letter suffix and gives "".
            val city2 = if (city.contains(",")) {
                val raw = city.substringAfterLast(",").trim()
                // The suffix is trimmed and at least three characters long, so it is never blank
                // and countryCode never falls back to the default here.
                if (raw.length >= 3) countryCode(raw) else ""
            } else ""
            city2
        }
        // A key of the form "DF-<country>-..." carries a 2-letter country code
        val fromDevice = run {
            // Example: "DF-ae-1234" splits into ["DF", "ae", "1234"], and countryCode("ae") gives
            // "AE". Fewer than three parts, or a middle part that is not two characters, gives "".
            val parts = deviceCountry.trim().split("-")
            if (parts.size >= 3 && parts[0].equals("DF", ignoreCase = true) && parts[1].length == 2)
                countryCode(parts[1]) else ""
        }

        // A blank or Indian country field can be overridden. Example: country "India" with phone
        // "+971 50 123 4567" gives "AE", while country "Germany" with the same phone stays "DE".
        val countryIsWeak = fromCountry.isBlank() || fromCountry == "IN"
        // A non-Indian phone prefix overrides a blank or Indian country field
        if (fromPhone.isNotBlank() && fromPhone != "IN" && countryIsWeak) return fromPhone
        // A non-Indian city suffix overrides a blank or Indian country field
        if (fromCity.isNotBlank() && fromCity != "IN" && countryIsWeak) return fromCity
        // Priority 1: Explicit country field
        if (fromCountry.isNotBlank()) return fromCountry
        // Priority 2: Phone prefix
        if (fromPhone.isNotBlank()) return fromPhone
        // Priority 3: City suffix (user typed country name after city)
        if (fromCity.isNotBlank()) return fromCity
        // Priority 4: DF key
        if (fromDevice.isNotBlank()) return fromDevice
        // Priority 5: Fallback to the default country
        if (defaultCountry.isNotBlank()) return countryCode(defaultCountry)
        // Empty when no signal and no default country give a code.
        return ""
    }

    /**
     * Empty strings clear the defaults. The currency is trimmed but not uppercased, and each
     * reader uppercases it.
     */
    fun setDefaults(currencyCode: String, country: String) {
        defaultCurrency = currencyCode.trim()
        defaultCountry = country.trim()
    }

    // ── Shared currency parser ──
    fun parseAmount(text: String?): Double? {
        // Null input gives null, not zero.
        text ?: return null
        // Keeps only digits, '.', ',', '+' and '-'. Example: "₹1,234.50" becomes "1,234.50". A
        // sign is kept wherever it appears.
        val cleaned = text.replace(Regex("[^0-9.,+-]"), "").trim()
        // A lone sign or separator has no digits and is rejected before normalization.
        if (cleaned.isEmpty() || cleaned == "-" || cleaned == "+" ||
            cleaned == "." || cleaned == ",") return null
        val commaIdx = cleaned.indexOf(',')
        val dotIdx   = cleaned.indexOf('.')
        val normalized = when {
            // When both marks appear, the one whose first occurrence comes later is the decimal.
            // "1.234,56" becomes "1234.56", and "1,234.56" also becomes "1234.56".
            commaIdx >= 0 && dotIdx >= 0 ->
                if (commaIdx > dotIdx)
                    cleaned.replace(".", "").replace(',', '.')
                else
                    cleaned.replace(",", "")
            // Commas only: one comma is a decimal mark, so "12,5" gives 12.5, except that one with
            // three digits after it is grouping where the shop uses a decimal point, so "1,234"
            // gives 1234 (and 1.234 in a comma country). Several commas are grouping, so
            // "1,234,567" gives 1234567.
            commaIdx >= 0 -> {
                val afterComma = cleaned.count { it == ',' }
                if (afterComma > 1 || (cleaned.length - commaIdx == 4 && !usesCommaDecimal("", ""))) cleaned.replace(",", "")
                else cleaned.replace(',', '.')
            }
            // Dots only: several dots are grouping, so "1.234.567" gives 1234567. A single dot is
            // kept as the decimal mark.
            dotIdx >= 0 -> {
                val afterDot = cleaned.count { it == '.' }
                if (afterDot > 1) cleaned.replace(".", "")
                else cleaned
            }
            else -> cleaned
        }
        // Anything still malformed, such as "1-2" or "+-3", gives null.
        return normalized.toDoubleOrNull()
    }

    /**
     * A phone number as the customer forms take it: 7 to 15 digits once spaces, dashes, dots,
     * brackets and one leading '+' are set aside. "+91 98765-43210" passes, "12345" and "98a765432" don't.
     */
    fun isValidPhone(phone: String): Boolean {
        val digits = phone.trim().removePrefix("+").filterNot { it == ' ' || it == '-' || it == '.' || it == '(' || it == ')' }
        return digits.length in 7..15 && digits.all { it in '0'..'9' }
    }
}

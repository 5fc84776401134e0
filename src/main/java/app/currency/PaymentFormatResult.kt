/*
 * The regional money profile that CurrencyFormatter.createProfile builds for a country and
 * currency: codes, symbol, tax wording and default rate, a sample phone number, the wording of the
 * UPI or QR payment settings, and the subscription price texts.
 */
package app.currency

data class PaymentFormatResult(
    val countryCode: String,
    val countryName: String,
    val currencyCode: String,
    val currencySymbol: String,
    val isIndian: Boolean,
    val taxLabel: String,
    val taxIdLabel: String,
    val taxIdHint: String,
    val taxToggleLabel: String,
    val taxRate: Double,
    val taxRegion: String,
    val phoneSample: String,
    val phoneCode: String,
    val stateLabel: String,
    val upiTabLabel: String,
    val upiDescription: String,
    val upiHint: String,
    val label: String,
    val upiPreviewLabel: String,
    val upiPayButtonLabel: String,
    val upiLabel: String,
    val bankTransferLabel: String,
    val qrGreeting: String,
    val monthlyPrice: String,
    val yearlyPrice: String,
    val perMonthPrice: String,
    val subscribeText: String,
)

/*
 * Holds a payment QR payload, provider, instruction text and amount mode.
 */
package app.menu

data class PaymentQrResult(
    val content: String,
    val type: PaymentType,
    val displayLabel: String,
    val isAmountEmbedded: Boolean,
)

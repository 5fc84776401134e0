/*
 * Holds a payment QR payload, provider, instruction text and amount mode.
 */
package app.menu

data class PaymentQrResult(
    val payload: String,
    val provider: PaymentType,
    val instruction: String,
    val isDynamicAmount: Boolean,
)

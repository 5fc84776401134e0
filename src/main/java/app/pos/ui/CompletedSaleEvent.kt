/*
 * Describes a finished sale with its id, total, currency, payment mode and audio mode, plus flags
 * for auto-printing the receipt and for playing payment-success audio.
 */
package app.pos.ui

data class CompletedSaleEvent(
    val saleId: String,
    val totalAmount: Double,
    val currencyCode: String,
    val paymentMode: String,
    val paymentSuccessAudioMode: String,
    val shouldAutoPrintReceipt: Boolean,
    val shouldPlayPaymentSuccessAudio: Boolean
) {
    /**
     * Convenience constructor for callers that give no print flag; it always sets
     * shouldAutoPrintReceipt to true.
     */
    constructor(
        saleId: String,
        totalAmount: Double,
        currencyCode: String,
        paymentMode: String,
        paymentSuccessAudioMode: String,
        shouldPlayPaymentSuccessAudio: Boolean
    ) : this(
        saleId = saleId,
        totalAmount = totalAmount,
        currencyCode = currencyCode,
        paymentMode = paymentMode,
        paymentSuccessAudioMode = paymentSuccessAudioMode,
        shouldAutoPrintReceipt = true,
        shouldPlayPaymentSuccessAudio = shouldPlayPaymentSuccessAudio
    )
}

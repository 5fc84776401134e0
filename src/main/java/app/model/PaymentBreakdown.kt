/*
 * Holds the total amount taken through one payment mode.
 */
package app.model

data class PaymentBreakdown(
    val paymentMode: String,
    val totalAmount: Double
)

/*
 * Pairs a refund method string with its amountMinor value as a Long.
 */
package app.repository

data class RefundTender(
    val method: String,
    val amountMinor: Long,
)

/*
 * Purchase state with optional error and HTTP status plus a retry time.
 */
package app.billing

data class PendingSettlement(
    val errorMessage: String?,
    val httpStatusCode: Int?,
    val nextRetryAtMs: Long,
) : PurchaseState

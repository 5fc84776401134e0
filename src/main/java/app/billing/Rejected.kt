/*
 * Purchase state recording an optional error, optional HTTP status and a retry time.
 */
package app.billing

data class Rejected(
    val errorMessage: String?,
    val httpStatusCode: Int?,
    val nextRetryAtMs: Long,
) : PurchaseState

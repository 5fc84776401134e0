/*
 * Result of reconciling a shop's Play purchase with the licence server: AlreadySynced,
 * PurchaseVerified, Rejected, RetryableFailure, SkippedCooldown or PendingSettlement.
 */
package app.billing

interface PurchaseState {
    /**
     * Purchase state with optional error and HTTP status plus a retry time.
     */
    data class PendingSettlement(
        val errorMessage: String?,
        val httpStatusCode: Int?,
        val nextRetryAtMs: Long,
    ) : PurchaseState
}

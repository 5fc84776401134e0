/*
 * Holds one purchase as an immutable value: a token hash plus three Long time fields.
 */
package app.license

data class VerifiedPlayPurchaseRecord(
    val tokenHash: String,
    val purchaseTime: Long,
    val expiryDate: Long,
    val remoteUpdatedAt: Long
)

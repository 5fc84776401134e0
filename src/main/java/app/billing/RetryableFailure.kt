/*
 * Purchase state for a failure, keeping the optional license, error details, retry time and
 * acknowledgement outcome flags.
 */
package app.billing

import app.model.ShopLicense

data class RetryableFailure(
    val license: ShopLicense?,
    val errorMessage: String?,
    val httpStatusCode: Int?,
    val nextRetryAtMs: Long,
    val ackAttempted: Boolean,
    val ackSucceeded: Boolean,
) : PurchaseState

/*
 * Outcome of a server purchase check: flag, license, error, HTTP status.
 */
package app.billing

import app.model.ShopLicense

data class ServerVerificationResult(
    val verified: Boolean,
    val license: ShopLicense? = null,
    val errorMessage: String? = null,
    val httpStatusCode: Int? = null,
    val pendingSettlement: Boolean = false
)

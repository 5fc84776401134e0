/*
 * Purchase state for a purchase whose license the server (or the cached verified record)
 * confirmed, with the acknowledgement outcome flags.
 */
package app.billing

import app.model.ShopLicense

data class PurchaseVerified(
    val license: ShopLicense,
    val ackAttempted: Boolean,
    val ackSucceeded: Boolean,
) : PurchaseState

/*
 * Holds an optional ShopLicense with two acknowledgement flags as a PurchaseState.
 */
package app.billing

import app.model.ShopLicense

data class AlreadySynced(
    val license: ShopLicense?,
    val ackAttempted: Boolean,
    val ackSucceeded: Boolean,
) : PurchaseState

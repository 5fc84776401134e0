/*
 * One-off checkout events that BillingManager emits on eventFlow: the user cancelled the Play
 * dialog, or the purchase failed with a Play response code.
 */
package app.billing

sealed interface BillingEvent

data class PurchaseCancelled(val shopId: String?, val productId: String?) : BillingEvent

data class PurchaseFailed(
    val responseCode: Int,
    val shopId: String?,
    val productId: String?,
    val stage: String,
    val message: String,
) : BillingEvent

/*
 * Reconcile outcome holding a purchase and an optional message.
 */
package app.billing

import com.android.billingclient.api.Purchase

data class PendingSettlement(val purchase: Purchase, val message: String?) : ReconcileOutcome

/*
 * Reconcile outcome pairing a purchase with its license and provisional flag.
 */
package app.billing

import app.model.ShopLicense
import com.android.billingclient.api.Purchase

data class Grant(val purchase: Purchase, val license: ShopLicense, val provisional: Boolean) : ReconcileOutcome

/*
 * Stores a license that the cached verified purchase vouches for, when it should replace the one
 * stored for the shop. Runs inside PurchaseReconcileJob, under the reconciler's mutex.
 */
package app.billing

import app.model.ShopLicense

internal class AccountSyncJob(
    private val reconciler: PlayPurchaseReconciler,
    private val license: ShopLicense,
) {
    suspend operator fun invoke() {
        reconciler.licensePreferences.saveLicense(license)
    }
}

/*
 * Persists a license that the server confirmed for a Play purchase: the license itself when it
 * should replace the stored one, and the verified purchase record (token digest, purchase time,
 * expiry and the remote update time) that later lets shouldGrant skip the server.
 */
package app.billing

import app.license.VerifiedPlayPurchaseRecord
import app.model.ShopLicense
import com.android.billingclient.api.Purchase

internal class PurchaseRecordJob(
    private val reconciler: PlayPurchaseReconciler,
    private val license: ShopLicense,
    private val shopId: String,
    private val tokenDigest: String,
    private val purchase: Purchase,
    private val remote: ShopLicense?,
    private val now: Long,
) {
    suspend operator fun invoke() {
        val stored = reconciler.licensePreferences.readShopStatus(shopId)
        if (reconciler.shouldReplaceLicense(stored, license)) {
            reconciler.licensePreferences.saveLicense(license.copy(lastCheckedAt = now))
        }
        reconciler.licensePreferences.saveSnapshot(
            shopId,
            VerifiedPlayPurchaseRecord(
                tokenHash = tokenDigest,
                purchaseTime = purchase.purchaseTime,
                expiryDate = license.expiryDate ?: 0L,
                remoteUpdatedAt = maxOf(license.updatedAt, remote?.updatedAt ?: 0L),
            ),
        )
    }
}

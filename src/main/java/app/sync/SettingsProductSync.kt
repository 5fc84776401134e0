/*
 * Applies a remote settings snapshot and a batch of remote products to the local store for one
 * store key. Settings are merged with the stored row and written unless the remote copy is stale.
 * Then each non-stub product is merged with its local row and that product's net stock-movement
 * delta. The caller reads the results through the shared holders: flagHolder receives a remote
 * logo URL, and counterHolder counts products that were reactivated and written.
 */
package app.sync

import app.core.NavChecks
import app.merge.ProductMerger
import app.remote.RemoteProduct
import app.remote.RemoteSettingsSnapshot
import kotlin.jvm.internal.Ref

class SettingsProductSync(
    private val settings: RemoteSettingsSnapshot?,
    private val repository: AppDatabase2,
    private val storeKey: String,
    private val items: List<RemoteProduct>,
    private val forceFlag: Boolean,
    private val flagHolder: Ref.ObjectRef<String?>,
    private val forceSync: Boolean,
    private val counterHolder: Ref.IntRef,
) {
    suspend fun run() {
        val remoteSettings = settings
        val productsRaw: List<RemoteProduct> = items
        // With no settings snapshot, the settings step is skipped entirely and only the products
        // are processed.
        if (remoteSettings != null) {
            val existing = repository.settingsDao.getSettings(storeKey)
            val fromRemote = remoteSettings.applyTo(existing)
            val merged = NavChecks.merge(fromRemote, existing)
            // Setup counts as completed once products are present or the sync is forced
            val safeMerged = if ((productsRaw.isNotEmpty() || forceFlag) && !merged.hasCompletedSetup) {
                merged.copy(hasCompletedSetup = true)
            } else {
                merged
            }
            // When there is no local row, the settings are never stale. For example, with a stored
            // updatedAt of 100 and a remote value of 90, the write is skipped if setup was already
            // complete locally. It still runs if the merge newly marks setup complete, so that
            // flag is not lost.
            val isStale =
                (existing != null) &&
                        (fromRemote.updatedAt <= existing.updatedAt) &&
                        (existing.hasCompletedSetup || !safeMerged.hasCompletedSetup)

            if (!isStale) {
                repository.settingsDao.insert(safeMerged)
                // Only http or https logo paths are published to flagHolder; any other path leaves
                // the holder unchanged.
                if (safeMerged.logoImagePath?.let {
                        it.startsWith("http://") || it.startsWith("https://")
                    } == true
                ) {
                    flagHolder.element = safeMerged.logoImagePath
                }
            }
        }

        val movementDeltas = repository.stockMovementDao.getPendingDeltas(storeKey)
        // If a product id repeats in the deltas, associateBy keeps the last delta.
        val deltaByProduct = movementDeltas.associateBy({ it.productId }, { it.delta })

        for (remoteProduct in productsRaw) {
            if (remoteProduct.isStub) continue
            val product = remoteProduct.product

            val existing = repository.productDao.getProductsByIds(storeKey, listOf(product.id)).firstOrNull()
            val reactivating =
                forceSync && existing != null && product.isActive && !existing.isActive && existing.syncStatus == "SYNCED"
            // A product with no recorded movements is merged with a delta of 0.0.
            val delta = deltaByProduct[product.id] ?: 0.0
            val merged = ProductMerger.merge(
                product,
                existing,
                delta,
                remoteProduct.hasPurchasePrice,
                remoteProduct.hasStock,
                reactivating
            )

            // The row is written only when the merge changed it, and a reactivation counts only
            // when a write happens.
            if (merged != existing) {
                repository.productDao.insertAll(listOf(merged))
                if (reactivating) counterHolder.element++
            }
        }
    }
}

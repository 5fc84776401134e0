/*
 * Applies one downloaded sync batch to the local store through the database gateway in a fixed
 * order: settings, products, product cleanup, customers, then sales with their items and payments.
 * It ends by clearing the given stock movement and ledger ids. Call run() after construction; it
 * reads only the constructor lists and writes only through the gateway. It also fills the
 * read-only counters and the logo URL that callers can inspect afterwards.
 */
package app.sync

import app.core.SaleUtils
import app.core.Utils2
import app.merge.ProductMerger
import app.remote.RemoteProduct
import app.remote.RemoteSettingsSnapshot
import app.remote.SaleSyncItem
import com.oblelin.datafleepos.data.local.entity.CustomerEntity

/**
 * Handles the merge/apply phase of a sync batch.
 * Merges remote settings, products, and customers into the local database,
 * saves sales data, and then passes the stock movement and customer ledger lists to the database.
 */
class SyncRunner(
    private val companyId: String,
    private val config: RemoteSettingsSnapshot?,
    private val database: DatabaseGateway,
    private val productUpdates: List<RemoteProduct>,
    private val customers: List<CustomerEntity>,
    private val sales: List<SaleSyncItem>,
    private val stockMovementIds: List<String>,
    private val ledgerIds: List<String>,
    private val lastSyncTime: Long
) {
    /**
     * Counts products whose merged result differed from the stored row and was written; deletions
     * and deactivations are not counted.
     */
    var productUpdateCount = 0
        private set
    var customerUpdateCount = 0
        private set
    var serverUrlRef: String? = null
        private set

    suspend fun run() {
        // Apply settings unless the local copy is at least as new as the remote one
        config?.let { snapshot ->
            val existing = database.getSettings(companyId)
            // The comparison is strict, so equal timestamps keep the local settings.
            if (existing == null || snapshot.settings.updatedAt > existing.updatedAt) {
                val commitSettings = snapshot.applyTo(existing)
                val merged = Utils2.mergeSettings(
                    commitSettings,
                    existing
                )
                database.upsertSettings(merged)

                // Remember the logo path when it is an http(s) URL
                val url = merged.logoImagePath
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    serverUrlRef = url
                }
            }
        }

        // Apply product updates
        val deltaMap = database.getStockMovementDeltas(companyId)
            .associate { it.productId to it.delta }
        // Stubs are skipped entirely, and deleted products are removed before any merge is tried.
        productUpdates.forEach { remote ->
            if (remote.isStub) return@forEach
            if (remote.isDeleted) {
                database.deleteProductById(companyId, remote.product.id)
                return@forEach
            }
            val local = database.getProductById(companyId, remote.product.id)
            // Pending local stock deltas are passed to the merge so stock from unsent movements is
            // kept; products with no movements use 0.0. If a product id appears twice in the
            // deltas, associate keeps the later entry.
            val localDelta = deltaMap[remote.product.id] ?: 0.0
            val merged = ProductMerger.merge(
                local = remote.product,
                existing = local,
                localDelta = localDelta,
                remotePurchasePriceChanged = remote.hasPurchasePrice,
                remoteStockChanged = remote.hasStock,
                pushPending = false
            )
            // Writes happen only when the merge changed something, so repeated identical batches
            // do not increase the count.
            if (merged != local) {
                database.updateProduct(merged)
                productUpdateCount++
            }
        }

        // Reconcile local SYNCED products missing from the remote active set — mark them inactive.
        // Only runs on full syncs (lastSyncTime == 0).
        // Only products with syncStatus SYNCED are considered.
        val isFullSync = (lastSyncTime == 0L)
        // Deleted, non-stub products are included here, so they count as live ids if they are
        // still flagged active.
        val remoteProducts = productUpdates.filter { !it.isStub }.map { it.product }
        val localSynced = database.getActiveProducts(companyId)
        if (isFullSync) {
            val remoteLiveIds = remoteProducts.filter { it.isActive }.map { it.id }.toSet()
            // Example: on a full sync, if the local store has SYNCED products A and B and the
            // remote active set has only A, then B is deactivated. Products with any other status
            // are left as they are.
            localSynced.filter { it.syncStatus == "SYNCED" && it.id !in remoteLiveIds }.forEach { stale ->
                database.deactivateProduct(companyId, stale.id, System.currentTimeMillis())
            }
        }

        // Deactivate active products with createdAt == 0 whose SKU or barcode matches
        // an active product with createdAt != 0.
        val now = System.currentTimeMillis()
        val allProducts = database.getAllProducts(companyId)
        // Only active products with createdAt != 0 make up the SKU/barcode sets
        val activeProducts = allProducts.filter { it.isActive && it.createdAt != 0L }
        // Keys are trimmed and lowercased, so " ab1 " and "AB1" collide; blank values never match.
        val activeSkus = activeProducts.map { it.sku.trim().lowercase() }.filter { it.isNotBlank() }.toSet()
        val activeBarcodes = activeProducts.map { it.barcode.trim().lowercase() }.filter { it.isNotBlank() }.toSet()
        // Only active rows with createdAt == 0 are candidates, and one match on either SKU or
        // barcode is enough.
        allProducts.filter { it.isActive && it.createdAt == 0L }.forEach { inactive ->
            val sku = inactive.sku.trim().lowercase()
            val barcode = inactive.barcode.trim().lowercase()
            if ((sku.isNotBlank() && sku in activeSkus) || (barcode.isNotBlank() && barcode in activeBarcodes)) {
                database.deactivateProduct(companyId, inactive.id, now)
            }
        }

        // Apply company customers
        customers.forEach { remoteCust ->
            val existing = database.getCustomerById(companyId, remoteCust.id)
            // A customer is overwritten only when it is absent locally or strictly newer by
            // updatedAt.
            if (existing == null || remoteCust.updatedAt > existing.updatedAt) {
                database.updateCustomer(remoteCust)
                customerUpdateCount++
            }
        }
        val saleTasks = sales.map { saleItem ->
            val existing = database.getSaleById(companyId, saleItem.sale.id)
            // A missing local sale counts as 0.0, so any positive total or subtotal marks the
            // remote copy as newer.
            val isNewer = saleItem.sale.totalAmount > (existing?.totalAmount ?: 0.0)
                || saleItem.sale.subtotal > (existing?.subtotal ?: 0.0)
            val merged = SaleUtils.mergeSaleEntities(existing, saleItem.sale, isNewer)
            merged
        }
        database.upsertSales(saleTasks)

        val allSaleItems = sales.flatMap { it.items }
        database.upsertSaleItems(allSaleItems)

        val allSaleCos = sales.flatMap { it.payments }
        database.upsertSalePayments(allSaleCos)

        // Runs last, after every upsert, so the acknowledged movements still counted in the
        // product deltas above.
        database.clearStockMovements(stockMovementIds)
        database.clearCustomerLedger(ledgerIds)
    }
}

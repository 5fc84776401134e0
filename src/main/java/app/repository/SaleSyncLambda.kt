/*
 * Runs one of three store-scoped database jobs, picked by kind: update a sale's customer fields
 * and queue a SALE UPSERT, delete a set of sales with their items and payments, or fetch a product
 * with its stock movements. A caller first calls one bind method, which sets kind and the fields
 * that variant reads, and then calls run. Fields of the other variants keep their old values, so
 * run relies on the last bind matching the intended job. Each branch unwraps its fields with !!,
 * so running a variant that was never bound throws a NullPointerException.
 */
package app.repository

import com.oblelin.datafleepos.data.local.db.dao.StockMovementDao
import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity
import app.sync.RealtimeSyncManager
import app.model.ShopInfo
import app.sync.SyncKeys
import app.settings.RemoteChangeApplier

/**
 * Suspend operation with three variants chosen by [kind]: 0 updates a sale's fields and
 * queues the sale for upload, 1 deletes the given sales with their items and payments,
 * 2 loads a product together with its stock movements. Held state is bound before the run.
 */
internal class SaleSyncLambda(private var kind: Int) {
    private var repo: SalesRepository? = null // op 0
    private var shop: ShopInfo? = null // op 0 — owning store
    private var syncManager: RealtimeSyncManager? = null // op 1
    private var saleIds: Set<String>? = null // op 1 — sales to delete
    private var applier: RemoteChangeApplier? = null // op 2
    private var stockMovementDao: StockMovementDao? = null // op 2
    /**
     * Shared by the prune and stock variants, so whichever of bindPrune or bindStock ran last
     * decides the store used.
     */
    private var storeId: String? = null // ops 1/2 — owning store
    private var saleId: String? = null // op 0
    private var customerId: String? = null // op 0
    private var customerName: String? = null // op 0
    private var productId: String? = null // op 2

    /** op 0: field-level update + UPSERT mark via SalesRepository. */
    fun bindFields(
        repo: SalesRepository,
        shop: ShopInfo,
        saleId: String,
        customerId: String,
        customerName: String,
    ) {
        this.kind = 0
        this.repo = repo
        this.shop = shop
        this.saleId = saleId
        this.customerId = customerId
        this.customerName = customerName
    }

    /** op 1: deletes every listed sale with its items and payments. */
    fun bindPrune(
        saleIds: Set<String>,
        syncManager: RealtimeSyncManager,
        storeId: String,
    ) {
        this.kind = 1
        this.saleIds = saleIds
        this.syncManager = syncManager
        this.storeId = storeId
    }

    /** op 2: loads a product and its stock movements. */
    fun bindStock(
        applier: RemoteChangeApplier,
        storeId: String,
        productId: String,
        stockMovementDao: StockMovementDao,
    ) {
        this.kind = 2
        this.applier = applier
        this.storeId = storeId
        this.productId = productId
        this.stockMovementDao = stockMovementDao
    }

    /**
     * The result is Unit for kinds 0 and 1, and a Pair of the product (or null) and its movement
     * list otherwise. Every kind other than 0 or 1 takes the stock branch, not only 2.
     */
    suspend fun run(): Any? = when (kind) {
        // ── Repository field-level update + sync mark ────────────────────
        0 -> {
            val shop = shop!!
            repo!!.saleDao.updateSaleCustomer(shop.shopId, saleId!!, customerId!!, customerName!!)
            // The field update and the queue upsert are separate calls, so the sale row is already
            // written before its queue entry is added.
            repo!!.database.syncQueueDao().insertSyncQueueEntry(
                SyncKeys.entry(shop.shopId, "SALE", "UPSERT", saleId!!)
            )
            Unit
        }
        // ── Delete the listed sales together with their child rows ──────
        1 -> {
            val syncManager = syncManager!!
            val storeId = storeId!!
            // Each sale is deleted before its item and payment rows, one id at a time. An empty
            // set deletes nothing and still returns Unit.
            for (id in saleIds!!) {
                syncManager.saleDao.deleteSaleById(storeId, id)
                syncManager.saleItemDao.deleteSaleItems(id)
                syncManager.database.salePaymentDao().deleteBySale(storeId, id)
            }
            Unit
        }
        // ── Product with its stock movements; no product → empty list ───
        else -> {
            val storeId = storeId!!
            val productId = productId!!
            val product = applier!!.productDao.getProductsByIds(storeId, listOf(productId)).firstOrNull()
            // A missing product returns Pair(null, emptyList()) without querying movements, so
            // callers can test the first element for null.
            if (product == null) {
                Pair(null, emptyList<Any>())
            } else {
                Pair(product, stockMovementDao!!.getMovementsForShop(storeId).filter { it.productId == productId })
            }
        }
    }
}

/*
 * The local store as SyncRunner writes a downloaded batch into it: the members its apply phase
 * calls, by shop (company) id. Nothing in the tree constructs SyncRunner yet, so no class
 * implements this; the app's sync jobs write through the DAOs directly.
 */
package app.sync

import app.data.dao.ProductStockDelta
import app.merge.ProductMerger
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity
import com.oblelin.datafleepos.data.local.entity.SalePaymentEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import app.core.NavChecks
import app.core.Utils2

interface DatabaseGateway {
    suspend fun getSettings(shopId: String): SettingsEntity?
    suspend fun upsertSettings(settings: SettingsEntity)
    /** Stock moved locally and not yet uploaded, summed per product. */
    suspend fun getStockMovementDeltas(shopId: String): List<ProductStockDelta>
    suspend fun deleteProductById(shopId: String, productId: String)
    suspend fun getProductById(shopId: String, productId: String): ProductEntity?
    suspend fun updateProduct(product: ProductEntity)
    suspend fun getActiveProducts(shopId: String): List<ProductEntity>
    suspend fun deactivateProduct(shopId: String, productId: String, updatedAt: Long)
    suspend fun getAllProducts(shopId: String): List<ProductEntity>
    suspend fun getCustomerById(shopId: String, customerId: String): CustomerEntity?
    suspend fun updateCustomer(customer: CustomerEntity)
    suspend fun getSaleById(shopId: String, saleId: String): SaleEntity?
    suspend fun upsertSales(sales: List<SaleEntity>)
    suspend fun upsertSaleItems(items: List<SaleItemEntity>)
    suspend fun upsertSalePayments(payments: List<SalePaymentEntity>)
    /** Drops the acknowledged stock movements. */
    suspend fun clearStockMovements(ids: List<String>)
    /** Drops the acknowledged ledger entries. */
    suspend fun clearCustomerLedger(ids: List<String>)
}

/**
 * The merge under the names SyncRunner passes: [local] is the downloaded product, [existing] the
 * stored row, [localDelta] the unsent stock and [pushPending] whether the product is re-activated.
 */
internal fun ProductMerger.merge(
    local: ProductEntity,
    existing: ProductEntity?,
    localDelta: Double,
    remotePurchasePriceChanged: Boolean,
    remoteStockChanged: Boolean,
    pushPending: Boolean,
): ProductEntity = merge(local, existing, localDelta, remotePurchasePriceChanged, remoteStockChanged, pushPending)

/** The settings merge (NavChecks.merge) under the name SyncRunner calls. */
internal fun Utils2.mergeSettings(remote: SettingsEntity, local: SettingsEntity?): SettingsEntity = NavChecks.merge(remote, local)

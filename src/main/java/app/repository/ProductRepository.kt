/*
 * Keeps a shop's product catalog in the local Room database, always scoped to the shop id taken
 * from the current license preferences. Each write changes the product and records a change for
 * the sync scheduler inside one database transaction. After the transaction it logs and asks the
 * scheduler to sync now. Reads return null, zero, false or an empty list when no shop id is
 * available, while most writes raise an error instead. Saving resolves a barcode, rejects
 * duplicates, stores prices in hundredths and records stock differences. Seeding fills an empty
 * shop from a catalog list chosen by business type.
 */
package app.repository

import android.content.Context
import androidx.room.withTransaction
import com.oblelin.datafleepos.data.local.db.AppDatabase
import com.oblelin.datafleepos.data.local.db.dao.ProductDao
import com.oblelin.datafleepos.data.local.entity.ProductEntity

import app.currency.CurrencyFormatter
import app.logging.AppLogger
import app.sync.SyncKeys
import app.sync.SyncScheduler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import java.io.File
import java.util.Locale
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlin.math.round

/**
 * Background master catalog submissions are launched on applicationScope, so they are not tied to
 * the suspending caller and are never awaited.
 */
class ProductRepository(
    private val context: Context,
    internal val appDatabase: AppDatabase,
    val productDao: ProductDao,
    internal val authRepository: AuthRepository,
    private val syncScheduler: SyncScheduler,
    private val logger: AppLogger,
    private val masterCatalogRepository: dagger.Lazy<GlobalCatalogSyncer>,
    private val applicationScope: CoroutineScope
) {

    suspend fun findProductByName(name: String): ProductEntity? {
        // first() reads one snapshot of the preferences. The name is trimmed before the lookup, so
        // surrounding spaces in the input don't affect the match.
        val shopId = authRepository.licensePreferences.first()?.shopId ?: return null
        return productDao.findByName(shopId, name.trim())
    }

    suspend fun deleteProducts(productIds: List<String>) {
        // An empty list returns before the session is read, so it neither throws nor triggers a
        // sync.
        if (productIds.isEmpty()) return
        val shopId = authRepository.licensePreferences.first()?.shopId
            ?: error("Local session required before deleting products.")
        System.currentTimeMillis()
        // All deletions share one transaction. Ids with no product in this shop are skipped
        // silently, and each deleted product gets its own timestamp and a DELETE change record.
        appDatabase.withTransaction {
            productIds.forEach { productId ->
                productDao.getProduct(shopId, productId) ?: return@forEach
                val deletedAt = System.currentTimeMillis()
                productDao.softDelete(shopId, productId, deletedAt)
                syncScheduler.recordEntityChanged(
                    entityType = "product",
                    entityId = productId,
                    entityUpdatedAt = deletedAt,
                    changeType = "DELETE",
                    deletedAt = deletedAt
                )
            }
        }
        // Logging and the sync request happen only after the transaction commits. A sync is still
        // requested when every id was skipped.
        logger.logInfo("ProductRepository", "Products $productIds deleted for shop $shopId.")
        syncScheduler.enqueueSyncNow()
    }

    suspend fun getShopId(): String {
        // Callers get an empty string rather than null when there is no session.
        return authRepository.licensePreferences.first()?.shopId ?: ""
    }

    suspend fun getProduct(productId: String): ProductEntity? {
        // Returns null both when there is no session and when the product is not in this shop.
        return authRepository.licensePreferences.first()?.shopId?.let { productDao.getProduct(it, productId) }
    }

    suspend fun countProducts(): Int {
        val shopId = authRepository.licensePreferences.first()?.shopId ?: return 0
        return productDao.countProducts(shopId)
    }

    suspend fun hasProductWithCode(code: String): Boolean {
        val shopId = authRepository.licensePreferences.first()?.shopId ?: return false
        // True when findDuplicate returns any row for the trimmed code, passed as the name, with
        // no product excluded and blank sku and barcode.
        return productDao.findDuplicate(
            shopId = shopId,
            excludeProductId = null,
            name = code.trim(),
            sku = "",
            barcode = ""
        ) != null
    }

    /** The signed-in shop's product with this barcode, or null (also with no session). */
    suspend fun getProductByCode(code: String): ProductEntity? {
        val shopId = authRepository.licensePreferences.first()?.shopId ?: return null
        return productDao.getProductsByBarcode(shopId, code.trim())
    }

    /**
     * flatMapLatest switches to the DAO flow of the newest shop id and drops the previous shop's
     * observation. A null shop emits one empty list.
     */
    fun observeProducts() =
        authRepository.licensePreferences.flatMapLatest { shop ->
            val shopId = shop?.shopId
            if (shopId == null) {
                flowOf(emptyList())
            } else {
                productDao.observeAll(shopId)
            }
        }

    fun submitProductsToMasterCatalog(products: List<ProductEntity>) {
        // Offline calls return at once and submit nothing.
        if (!authRepository.connectivity.isOnline()) return
        // Submissions run on the IO dispatcher one product at a time, and the caller does not wait
        // for them.
        applicationScope.launch(Dispatchers.IO) {
            products.forEach { masterCatalogRepository.submitOrUpdateProduct(it, true) }
        }
    }

    suspend fun saveProduct(
        existingProductId: String?,
        name: String,
        sku: String,
        barcode: String,
        salePrice: Double,
        costPrice: Double,
        stockQty: Double,
        unit: String,
        imagePath: String = "",
        category: String = "",
        brand: String = "",
        isActive: Boolean = true
    ): ProductEntity {
        // Without a session this throws IllegalStateException before anything is read or written.
        val shopId = authRepository.licensePreferences.first()?.shopId
            ?: error("Local session required before saving products.")
        val now = System.currentTimeMillis()
        // existing is null when no id is given or the id is not found in this shop, in which case
        // a new product with a fresh UUID is created.
        val existing = existingProductId?.let { productDao.getProduct(shopId, it) }

        val resolvedUnit = unit
        // The barcode comes from the argument if it is not blank, else from the stored product,
        // else from a generated code. For example, a new product with a blank barcode and sku
        // "ab-12" gets a code whose middle part is "AB12".
        var barcodeGenerated = false
        val resolvedBarcode = barcode.ifBlank { existing?.barcode.orEmpty().ifBlank { barcodeGenerated = true; generateProductCode(shopId, sku) } }

        // Reject duplicates with a readable error
        val dupProduct = productDao.findDuplicate(
            shopId = shopId,
            excludeProductId = existing?.productId,
            name = name.trim(),
            sku = sku.trim(),
            barcode = resolvedBarcode.trim()
        )
        if (dupProduct != null) {
            // The error message names the existing product so the caller can show it directly.
            error("A product named/code '${dupProduct.name}' already exists. Edit that product instead of adding a duplicate.")
        }

        val targetProductId = existing?.productId ?: UUID.randomUUID().toString()
        // Prices are rounded to the nearest hundredth before conversion to Long. For example,
        // 19.999 becomes 1999.9, which rounds to 2000.
        val salePricePaise = round(salePrice * 100.0).toLong()
        val costPricePaise = round(100.0 * costPrice).toLong()
        // A blank image path keeps the stored image, so editing without choosing a new picture
        // doesn't clear it.
        val nextImagePath = imagePath.ifBlank { existing?.imagePath.orEmpty() }
        // Edits keep the original creation time, and only updatedAt moves to now.
        val createdAt = existing?.createdAt ?: now

        val entity = ProductEntity(
            id = targetProductId,
            shopId = shopId,
            name = name,
            sku = sku,
            barcode = resolvedBarcode,
            price = salePrice,
            pricePaise = salePricePaise,
            purchasePrice = costPrice,
            purchasePricePaise = costPricePaise,
            stockQuantity = stockQty,
            measurementUnit = resolvedUnit,
            imagePath = nextImagePath,
            category = category,
            brand = brand,
            isActive = isActive,
            createdAt = createdAt,
            updatedAt = now,
            syncStatus = "PENDING"
        )

        // The upsert, its change record and any stock adjustment commit or roll back together, so
        // a product change is never stored without its sync record.
        appDatabase.withTransaction {
            ProductSaveJob(this, entity, shopId, now, existing, stockQty).run()
        }

        logger.logInfo("ProductRepository", "Product ${entity.productId} saved locally for shop $shopId.")
        syncScheduler.enqueueSyncNow()

        // The master catalog submission runs only when there is no active session, the product is
        // active and its barcode was not generated in this save, is not blank and does not start
        // with "ITEM-" in any case.
        val isAuthenticated = authRepository.hasActiveSession()
        if (!isAuthenticated) {
            // Contribute real barcodes (not generated codes) to the master catalog in the background
            if (!barcodeGenerated && entity.isActive && entity.barcode.isNotBlank() && !entity.barcode.startsWith("ITEM-", ignoreCase = true)) {
                applicationScope.launch(Dispatchers.IO) {
                    masterCatalogRepository.submitOrUpdateProduct(entity, false)
                }
            }
        }
        return entity
    }

    // SHOP-SKU-RANDOM code used when a product has no barcode
    private fun generateProductCode(shopId: String, sku: String): String {
        // Only letters and digits are kept, and blank results fall back to "ITEM" and "SHOP". For
        // example, shop "s1x" with sku "ab-12" gives "S1X-AB12-" plus eight random characters.
        val skuPart = sku.uppercase(Locale.ROOT).filter { it.isLetterOrDigit() }.take(6).ifBlank { "ITEM" }
        val shopPart = shopId.uppercase(Locale.ROOT).filter { it.isLetterOrDigit() }.take(4).ifBlank { "SHOP" }
        // The random part is the first eight characters of a hyphen-free UUID.
        val randomPart = UUID.randomUUID().toString().replace("-", "").uppercase(Locale.ROOT).take(8)
        return "$shopPart-$skuPart-$randomPart"
    }

    suspend fun setProductActive(productId: String, isActive: Boolean) {
        val shopId = authRepository.licensePreferences.first()?.shopId
            ?: error("Local session required before updating product status.")
        // A product missing from this shop returns quietly, with no change record and no sync.
        val existing = productDao.getProduct(shopId, productId) ?: return
        val now = System.currentTimeMillis()

        // Only activation is checked for clashes, so deactivating is never blocked.
        if (isActive) {
            val dupProduct = productDao.findDuplicate(
                shopId = shopId,
                excludeProductId = existing.productId,
                name = existing.name.trim(),
                sku = existing.sku.trim(),
                barcode = existing.barcode.trim()
            )
            if (dupProduct != null) {
                error("Cannot activate: An active product named '${dupProduct.name}' already exists.")
            }
        }

        // The flag change and its UPSERT change record share one transaction and one timestamp.
        appDatabase.withTransaction {
            productDao.setActive(shopId, productId, isActive, now)
            syncScheduler.recordEntityChanged(
                entityType = "product",
                entityId = existing.productId,
                entityUpdatedAt = now,
                changeType = "UPSERT"
            )
        }
        logger.logInfo("ProductRepository", "Product ${existing.productId} set isActive=$isActive for shop $shopId.")
        syncScheduler.enqueueSyncNow()
    }

    suspend fun deleteProduct(productId: String) {
        val shopId = authRepository.licensePreferences.first()?.shopId
            ?: error("Local session required before deleting products.")
        // As in deleteProducts, an unknown id is ignored rather than treated as an error.
        val existing = productDao.getProduct(shopId, productId) ?: return
        System.currentTimeMillis()
        // The deletion is soft: the row is marked with deletedAt, and a DELETE change record
        // carries the same time.
        appDatabase.withTransaction {
            val deletedAt = System.currentTimeMillis()
            productDao.softDelete(shopId, productId, deletedAt)
            syncScheduler.recordEntityChanged(
                entityType = "product",
                entityId = existing.productId,
                entityUpdatedAt = deletedAt,
                changeType = "DELETE",
                deletedAt = deletedAt
            )
        }
        logger.logInfo("ProductRepository", "Product ${existing.productId} deleted for shop $shopId.")
        syncScheduler.enqueueSyncNow()
    }

    /**
     * Applies stock levels reported after a checkout to the local products.
     * Returns how many products were changed.
     */
    suspend fun applyStockUpdates(productIds: ArrayList<String>, stockByProductId: Map<String, Double>): Int {
        // Without a session nothing is applied and the count is 0.
        val shopId = authRepository.licensePreferences.first()?.shopId ?: return 0
        val now = System.currentTimeMillis()
        var updatedCount = 0

        appDatabase.withTransaction {
            for (productId in productIds) {
                // Ids missing from the map or from this shop's products are skipped.
                val cloudStock = stockByProductId[productId] ?: continue
                val product = productDao.getProduct(shopId, productId) ?: continue

                // Negative reported stock is stored as zero, for example -2.5 becomes 0.0. Rows
                // already at that value are not rewritten or counted.
                val clampedStock = maxOf(0.0, cloudStock)
                if (product.stockQty == clampedStock) continue

                val updatedEntity = product.copy(
                    stockQuantity = clampedStock,
                    updatedAt = now
                )
                productDao.upsert(updatedEntity)
                updatedCount++
            }
        }

        // A sync is requested only when at least one product changed.
        if (updatedCount > 0) {
            syncScheduler.enqueueSyncNow()
        }

        return updatedCount
    }

    suspend fun seedDefaultProducts(shopId: String, businessType: String?) {
        // Seeding happens only for a shop with no products, so repeated calls leave an existing
        // catalog untouched.
        if (productDao.countProducts(shopId) > 0) return

        // The business type comes from the argument first, then from the stored settings, then
        // defaults to "grocery".
        val resolved = businessType ?: appDatabase.settingsDao().getSettings(shopId)?.businessType ?: "grocery"
        logger.logInfo("ProductRepository", "Seeding initial products for new shop $shopId (businessType=$resolved).")

        val isIndian = CurrencyFormatter.usesIndianRupee("", "")
        val indianCatalog = CurrencyFormatter.usesIndianRupee("", "")
        // The type is lowercased and trimmed before matching, and unknown types get the grocery
        // list. For some types the indianCatalog flag picks between two lists.
        val catalog = when (resolved.lowercase().trim()) {
            "grocery", "kirana"      -> ProductCatalog.groceryItems
            "restaurant"             -> if (indianCatalog) ProductCatalog.restaurantItems else ProductCatalog.restaurantAltItems
            "food_truck"             -> if (indianCatalog) ProductCatalog.foodTruckItems else ProductCatalog.foodTruckAltItems
            "cafe"                   -> ProductCatalog.cafeItems
            "pharmacy", "medical"    -> ProductCatalog.pharmacyItems
            "electronics", "mobile"  -> ProductCatalog.electronicsItems
            "clothing", "fashion", "apparel" -> ProductCatalog.clothingItems
            "mithai", "sweets"       -> if (indianCatalog) ProductCatalog.sweetsItems else ProductCatalog.bakeryAltItems
            "salon", "spa", "barbershop" -> ProductCatalog.salonItems
            "gift_shop", "florist"   -> ProductCatalog.floristItems
            "stationery", "books"    -> ProductCatalog.stationeryItems
            "pet_store", "pets"      -> ProductCatalog.petStoreItems
            "hardware", "services_hardware", "tools" -> ProductCatalog.hardwareItems
            "gym", "fitness"         -> ProductCatalog.gymItems
            "dry_clean", "laundry"   -> if (indianCatalog) ProductCatalog.laundryItems else ProductCatalog.laundryAltItems
            "general_retail"         -> ProductCatalog.retailItems
            "other"                  -> ProductCatalog.otherItems
            else                     -> ProductCatalog.groceryItems
        }

        val imgDir = File(context.filesDir, "product_images")
        // mkdirs makes sure the image directory exists, including any missing parents.
        if (!imgDir.exists()) imgDir.mkdirs()

        appDatabase.withTransaction {
            catalog.forEach { item ->
                val name      = item.name
                // Seed prices are listed in rupees and in dollars; the shop's currency picks one.
                val price     = if (isIndian) item.priceInr else item.priceUsd

                val productId    = UUID.randomUUID().toString()
                // Each seeded product's image path is its own id with a .png extension in the
                // image directory. Only the path is stored here.
                val imgFile      = File(imgDir, "$productId.png")
                val imgPath      = imgFile.absolutePath

                val entity = ProductEntity(
                    id              = productId,
                    shopId          = shopId,
                    name            = name,
                    sku             = item.sku,
                    barcode         = "",
                    price           = price,
                    pricePaise      = round(price * 100.0).toLong(),
                    stockQuantity   = 0.0,
                    measurementUnit = item.unit,
                    imagePath       = imgPath,
                    category        = item.category,
                    brand           = "",
                    isActive        = true,
                    createdAt       = System.currentTimeMillis(),
                    updatedAt       = System.currentTimeMillis(),
                    syncStatus      = "PENDING"
                )

                // Each seeded product gets an UPSERT change record inside the same transaction, so
                // it is queued for sync like a manual save.
                productDao.upsert(entity)
                syncScheduler.recordEntityChanged(
                    entityType = "product",
                    entityId   = productId,
                    entityUpdatedAt = entity.updatedAt,
                    changeType = "UPSERT"
                )
            }
        }

        val session = authRepository.licensePreferences.first()
        // The immediate sync is requested only when there is no session or the session's shop
        // is local-only.
        if (session == null || session.isLocalOnly()) {
            syncScheduler.enqueueSyncNow()
        }
    }

    /** A change record for the sync queue, inside the caller's transaction, for the session's shop. */
    private suspend fun SyncScheduler.recordEntityChanged(
        entityType: String,
        entityId: String,
        entityUpdatedAt: Long,
        changeType: String,
        deletedAt: Long? = null
    ) {
        val shopId = authRepository.licensePreferences.first()?.shopId ?: return
        queueProductChange(shopId, entityId, changeType)
    }

    /**
     * Another product of the shop (not [excludeProductId]) with the same name (any case), or the
     * same non-blank sku or barcode.
     */
    private suspend fun ProductDao.findDuplicate(shopId: String, excludeProductId: String?, name: String, sku: String, barcode: String): ProductEntity? =
        getAllProducts(shopId).firstOrNull {
            it.id != excludeProductId && (
                (name.isNotBlank() && it.name.trim().equals(name, ignoreCase = true)) ||
                    (sku.isNotBlank() && it.sku.trim().equals(sku, ignoreCase = true)) ||
                    (barcode.isNotBlank() && it.barcode.trim().equals(barcode, ignoreCase = true))
                )
        }

    /** Queues a product change for upload (inside the caller's transaction). */
    private suspend fun queueProductChange(shopId: String, productId: String, operation: String) {
        appDatabase.syncQueueDao().insertSyncQueueEntry(SyncKeys.entry(shopId, "PRODUCT", operation, productId))
    }

    /**
     * Active products of the shop whose name, sku or barcode contains [query] (any case), within
     * [category] when one is given. No shop lists nothing.
     */
    fun searchProducts(shopId: String?, query: String, category: String?): Flow<List<ProductEntity>> {
        if (shopId.isNullOrBlank()) return flowOf(emptyList())
        val text = query.trim()
        return productDao.observeProductsList(shopId).map { products ->
            products.filter {
                it.isActive &&
                    (category.isNullOrBlank() || it.category.equals(category, ignoreCase = true)) &&
                    (text.isEmpty() || it.name.contains(text, true) || it.sku.contains(text, true) || it.barcode.contains(text, true))
            }
        }
    }

    /** The shop's products, most sold first. */
    fun getFrequentProducts(shopId: String?): Flow<List<ProductEntity>> =
        if (shopId.isNullOrBlank()) flowOf(emptyList()) else productDao.observeProductSales(shopId)

    /** Active products with 5 or fewer in stock (the low-stock bound the product counts use). */
    fun getLowStockProducts(shopId: String?): Flow<List<ProductEntity>> =
        if (shopId.isNullOrBlank()) flowOf(emptyList())
        else productDao.observeProductsList(shopId).map { products -> products.filter { it.isActive && it.stockQuantity <= 5.0 } }

    /**
     * Applies a stock audit: [updates] are product id to counted quantity, [previousStock] the
     * stock when counted (stockAuditSync keeps sales made since). Returns how many products changed.
     */
    suspend fun applyStockUpdates(updates: List<Pair<String, Double>>, previousStock: Map<String, Double>): Int {
        val shopId = authRepository.licensePreferences.first()?.shopId ?: return 0
        val updated = Ref.IntRef()
        appDatabase.withTransaction {
            stockAuditSync(this, updates, shopId, previousStock, System.currentTimeMillis(), updated)
        }
        if (updated.element > 0) syncScheduler.enqueueSyncNow()
        return updated.element
    }

    /**
     * Asks for a sync run now, so the product list reloads the stock the cloud holds (the realtime
     * sync writes it back).
     */
    fun refreshFromCloud() {
        syncScheduler.enqueueSyncNow()
    }

    /** Removes the explore-mode sample store's products. */
    suspend fun deleteAllDemoProducts() {
        productDao.deleteProductsByShop("local_demo_store")
    }
}

// The names this file's calls use, over the DAO and entity as the data layer names them.
private suspend fun ProductDao.getProduct(shopId: String, productId: String): ProductEntity? =
    getProductsByIds(shopId, listOf(productId)).firstOrNull()

/** The product whose barcode is this code, else the one with this name (ignoring case). */
private suspend fun ProductDao.findByName(shopId: String, name: String): ProductEntity? =
    getProductsByBarcode(shopId, name) ?: getAllProducts(shopId).firstOrNull { it.name.trim().equals(name, ignoreCase = true) }

/** Soft delete: the row stays, inactive from [deletedAt]. */
private suspend fun ProductDao.softDelete(shopId: String, productId: String, deletedAt: Long) =
    setActive(shopId, productId, false, deletedAt)

private suspend fun ProductDao.upsert(product: ProductEntity) = insertProduct(product)

private fun ProductDao.observeAll(shopId: String) = observeProductsList(shopId)

private val ProductEntity.productId: String get() = id

private val ProductEntity.stockQty: Double get() = stockQuantity

private val AuthRepository.connectivity get() = networkMonitor

private suspend fun dagger.Lazy<GlobalCatalogSyncer>.submitOrUpdateProduct(product: ProductEntity, bulk: Boolean) =
    get().submitOrUpdateProduct(product, bulk)

private fun CurrencyFormatter.usesIndianRupee(country: String, currencyCode: String) =
    isIndianContext(country, currencyCode)

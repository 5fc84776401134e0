/*
 * Pushes the local sync queue of the signed-in shop to Firestore. syncAll is the job of
 * SyncQueueWorker: it runs only for a cloud shop whose license has cloud sync, then sends each
 * pending queue row, oldest first, through the writer of its entity type (products with their new
 * stock movements in one transaction, stock movements, sales, customers, ledger entries, settings,
 * categories, purchases) and marks the row and the local entity synced. A row whose data is gone
 * locally is closed as LOST; any other failure marks the row FAILED with its retry count raised,
 * which keeps it pending for a later run, and the run asks WorkManager to retry.
 */
package app.sync

import android.content.Context
import androidx.work.ListenableWorker
import analytics.AnalyticsLogger
import app.auth.SuspendTask
import app.license.PurchaseSyncStore
import app.logging.AppLogger
import app.remote.CategoryRemoteRepository
import app.remote.CustomerLedgerRemoteSource
import app.remote.CustomerRemoteSource
import app.remote.FirestoreSaleSource
import app.remote.ProductRemoteSource
import app.remote.PurchaseRemoteSource
import app.remote.ShopSettingsRepository
import app.remote.StockMovementRepository
import app.saledetail.SyncJob
import app.repository.AuthRepository
import app.repository.LicenseRepository
import app.repository.SaleSyncRepository
import app.repository.SystemLogRepository
import app.storage2.ShopImageUploader
import app.telemetry.TelemetryCollector
import com.google.firebase.firestore.SetOptions
import com.oblelin.datafleepos.data.local.db.AppDatabase
import com.oblelin.datafleepos.data.local.db.dao.CategoryDao
import com.oblelin.datafleepos.data.local.db.dao.CustomerDao
import com.oblelin.datafleepos.data.local.db.dao.CustomerLedgerDao
import com.oblelin.datafleepos.data.local.db.dao.ProductDao
import com.oblelin.datafleepos.data.local.db.dao.PurchaseDao
import com.oblelin.datafleepos.data.local.db.dao.SaleDao
import com.oblelin.datafleepos.data.local.db.dao.SaleItemDao
import com.oblelin.datafleepos.data.local.db.dao.SalePaymentDao
import com.oblelin.datafleepos.data.local.db.dao.SettingsDao
import com.oblelin.datafleepos.data.local.db.dao.StockMovementDao
import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.tasks.await

class SyncManager(
    val context: Context,
    val database: AppDatabase,
    val authRepository: AuthRepository,
    val licenseRepository: LicenseRepository,
    val syncQueueRepository: SaleSyncRepository,
    val productDao: ProductDao,
    val saleDao: SaleDao,
    val saleItemDao: SaleItemDao,
    val salePaymentDao: SalePaymentDao,
    val settingsDao: SettingsDao,
    val stockMovementDao: StockMovementDao,
    val customerDao: CustomerDao,
    val customerLedgerDao: CustomerLedgerDao,
    val productSource: ProductRemoteSource,
    val saleSource: FirestoreSaleSource,
    val shopSettingsRepository: ShopSettingsRepository,
    val stockMovementRepository: StockMovementRepository,
    val customerSource: CustomerRemoteSource,
    val ledgerSource: CustomerLedgerRemoteSource,
    val shopImageUploader: ShopImageUploader,
    val analyticsLogger: AnalyticsLogger,
    val logger: AppLogger,
    val systemLogRepository: SystemLogRepository,
    val telemetryCollector: TelemetryCollector,
    val purchaseSyncStore: PurchaseSyncStore,
    val categoryDao: CategoryDao,
    val categoryRemoteRepository: CategoryRemoteRepository,
    val categorySyncer: CategorySyncer,
    val purchaseDao: PurchaseDao,
    val firebaseProvider: PurchaseRemoteSource,
) {
    /** Runs sync work that must outlive its caller (startup, manual sync). */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Set while the shop is being deleted or reset: no run starts. */
    val paused = AtomicBoolean(false)

    private val syncing = MutableStateFlow(false)
    val isSyncing: StateFlow<Boolean> = syncing

    /** One run at a time, whoever starts it. */
    private val runLock = Mutex()

    suspend fun syncAll(): ListenableWorker.Result {
        if (paused.get()) return ListenableWorker.Result.success()
        val shop = authRepository.observeLicense() ?: return ListenableWorker.Result.success()
        // A local-only shop has no cloud copy.
        if (shop.isLocalOnly()) return ListenableWorker.Result.success()
        if (!licenseRepository.getLicense(shop.shopId).isCloudSyncEnabled) {
            logger.logInfo(TAG, "Cloud sync is not part of the license of ${shop.shopId}; queue kept")
            return ListenableWorker.Result.success()
        }
        if (!authRepository.isReadyToSync()) return ListenableWorker.Result.retry()
        return runLock.withLock {
            syncing.value = true
            try {
                val summary = processSyncQueue(shop.shopId)
                logger.logInfo(TAG, "Sync queue of ${shop.shopId}: $summary")
                if (summary.retryableFailedCount > 0) ListenableWorker.Result.retry() else ListenableWorker.Result.success()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                logger.logError(TAG, "Sync of ${shop.shopId} failed: ${e.message}", e)
                ListenableWorker.Result.retry()
            } finally {
                syncing.value = false
            }
        }
    }

    /** The startup and manual entry points run the same queue push. */
    suspend fun syncNow() {
        syncAll()
    }

    suspend fun performSync(): ListenableWorker.Result = syncAll()

    suspend fun syncPending(): ListenableWorker.Result = syncAll()

    /** Sends every pending row of the shop, oldest first; one failing row does not stop the others. */
    suspend fun processSyncQueue(shopId: String): UploadSummary {
        var uploaded = 0
        var failed = 0
        var retryable = 0
        for (entry in syncQueueRepository.getPendingItems(shopId).sortedBy { it.createdAt }) {
            try {
                pushEntry(entry)
                syncQueueRepository.markSynced(entry.id)
                uploaded++
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                failed++
                if (handleItemFailure(e, entry)) retryable++
            }
        }
        return UploadSummary(uploaded, failed, retryable)
    }

    /** Records the failure on the row; true when the row stays open for another attempt. */
    private suspend fun handleItemFailure(e: Exception, entry: SyncQueueEntity): Boolean {
        val now = System.currentTimeMillis()
        val message = e.message ?: e.javaClass.simpleName
        val queueDao = database.syncQueueDao()
        return if (FirestoreErrors.isMissingDataError(e)) {
            logger.logWarning(TAG, "Dropping ${entry.entityType} ${entry.entityId}: $message", e)
            queueDao.updateSyncStatus(entry.id, "LOST", now, message, now, null)
            false
        } else {
            logger.logWarning(TAG, "Upload of ${entry.entityType} ${entry.entityId} failed, will retry: $message", e)
            queueDao.markFailed(entry.id, now, message, now)
            true
        }
    }

    private suspend fun pushEntry(entry: SyncQueueEntity) {
        val shopId = entry.shopId
        val id = entry.entityId
        when (entry.entityType) {
            "PRODUCT" -> saveProduct(entry)
            "STOCK_MOVEMENT" -> {
                val movement = stockMovementDao.getByIds(shopId, arrayListOf(id)).firstOrNull()
                    ?: throw MissingDataException("stock movement $id")
                // Movements already on the server are skipped by the transaction, so a resend adds
                // nothing twice. Under productSyncMutex, with its queue row closed, so that a realtime
                // product update never adds the movement as pending on top of a cloud stock that holds it.
                productSyncMutex.withLock {
                    stockMovementRepository.applyStockMovements(shopId, movement.productId, listOf(movement), setOf(movement.productId))
                    syncQueueRepository.markSynced(entry.id)
                    stockMovementDao.updateSyncStatus(shopId, listOf(movement.id))
                }
            }
            "SALE" -> if (entry.operation == "DELETE") {
                SyncJob(this, entry, DeletedSale(id), 11).invoke(null)
            } else {
                val sale = saleDao.getSale(shopId, id) ?: throw MissingDataException("sale $id")
                val bundle = SaleBundle(sale, saleItemDao.getItemsForSale(id), salePaymentDao.getPaymentsForSale(shopId, id))
                SyncJob(this, entry, bundle, 12).invoke(null)
                saleDao.updateSyncStatus(shopId, id, "SYNCED")
            }
            "CUSTOMER" -> {
                val customer = customerDao.getCustomer(id) ?: throw MissingDataException("customer $id")
                SyncJob(this, entry, customer).invoke(null)
                customerDao.updateSyncStatus(shopId, listOf(id))
            }
            "CUSTOMER_LEDGER" -> {
                val ledgerEntry = customerLedgerDao.getByIds(shopId, arrayListOf(id)).firstOrNull()
                    ?: throw MissingDataException("ledger entry $id")
                SyncJob(this, entry, ledgerEntry, 15).invoke(null)
                customerLedgerDao.updateSyncStatus(shopId, listOf(id))
            }
            "SETTINGS" -> {
                val settings = settingsDao.getSettings(shopId) ?: throw MissingDataException("settings of $shopId")
                SyncJob(this, entry, settings, 13).invoke(null)
            }
            "CATEGORY" -> saveCategory(entry)
            "PURCHASE" -> {
                val purchase = purchaseDao.findByIdAndShop(id, shopId) ?: throw MissingDataException("purchase $id")
                SuspendTask().syncPurchase(null, this, entry, purchase, purchaseDao.getPurchaseItems(id))
                purchaseDao.markSynced(shopId, arrayListOf(id), System.currentTimeMillis())
            }
            else -> throw UnknownEntityTypeException(entry.entityType)
        }
    }

    /**
     * The product and its unsent stock movements go up in one transaction. The remote stock is
     * only set when the product is new there; otherwise the movements carry the stock change.
     */
    private suspend fun saveProduct(entry: SyncQueueEntity) {
        val shopId = entry.shopId
        val product = productDao.getProductsByIds(shopId, listOf(entry.entityId)).firstOrNull()
            ?: throw MissingDataException("product ${entry.entityId}")
        val movements = stockMovementDao.getPendingAppendsForProduct(shopId, product.id)
        productSyncMutex.withLock {
            val stockWritten = productSource.saveProduct(shopId, product, false, movements) as Boolean
            stockMovementSync(stockWritten, movements, shopId, entry, product)
        }
    }

    /** Categories are never deleted remotely: a DELETE row marks the document deleted. */
    private suspend fun saveCategory(entry: SyncQueueEntity) {
        val shopId = entry.shopId
        val ref = categoryRemoteRepository.getFirestore().collection("shops").document(shopId)
            .collection("categories").document(entry.entityId)
        if (entry.operation == "DELETE") {
            ref.set(mapOf("id" to entry.entityId, "deleted" to true, "updatedAt" to System.currentTimeMillis()), SetOptions.merge()).await()
            return
        }
        val category = categoryDao.getCategoryById(shopId, entry.entityId)
            ?: throw MissingDataException("category ${entry.entityId}")
        val data = mapOf(
            "id" to category.id,
            "name" to category.name,
            "imageUrl" to category.imageUrl,
            "colorHex" to category.colorHex,
            "iconName" to category.iconName,
            "sortOrder" to category.sortOrder,
            "isActive" to category.isActive,
            "deleted" to false,
            "createdAt" to category.createdAt,
            "updatedAt" to category.updatedAt,
        )
        ref.set(data, SetOptions.merge()).await()
        categoryDao.updateCategorySyncStatus(shopId, category.id, category.updatedAt)
    }

    private companion object {
        const val TAG = "SyncManager"
    }
}

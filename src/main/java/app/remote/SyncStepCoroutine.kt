/*
 * Helper steps for syncing a shop's data. Each write step saves rows through a DAO and then adds a
 * SyncQueueEntity keyed by SyncKeys.idempotencyKey, built from shop id, entity type, operation and
 * entity id, so the local row exists before its queue entry. checkPosUserShop reads one Firestore
 * document and reports its state as a text string, and readOrReport turns a failed read into a
 * similar string instead of throwing.
 */
package app.remote

import app.model.ShopInfo
import app.repository.CustomerManager
import app.repository.SettingsManager
import app.sync.RealtimeSyncManager
import app.sync.SyncKeys
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.datafleepos.data.local.entity.PurchaseEntity
import com.oblelin.datafleepos.data.local.entity.PurchaseStockMovementEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity
import com.oblelin.datafleepos.data.local.db.dao.CustomerDao
import com.oblelin.datafleepos.data.local.db.dao.PurchaseDao
import com.oblelin.datafleepos.data.local.db.dao.SaleDao
import com.oblelin.datafleepos.data.local.db.dao.SettingsDao
import com.oblelin.datafleepos.data.local.db.dao.SyncQueueDao
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.tasks.await

internal object SyncStepCoroutine {

    /**
     * The result is a status text, not a boolean: a document whose shopId is "a", checked with
     * shopId "a", yields "posUsers=EXISTS(shopIdMatches=true)". A document without a shopId field
     * reads as null, so it reports false.
     */
    suspend fun checkPosUserShop(firestore: FirebaseFirestore, uid: String, shopId: String): String {
        val posUserDoc = firestore.collection(
            "posUsers"
        ).document(uid).get().await()
        return if (!posUserDoc.exists()) "posUsers=MISSING"
        else "posUsers=EXISTS(shopIdMatches=${posUserDoc.getString("shopId") == shopId})"
    }

    // Runs the read and turns any failure other than cancellation into a
    // "<label>=READ_FAILED(...)" report string.
    suspend fun readOrReport(label: String, action: suspend () -> String): String = try {
        // Only the first 60 characters of the exception message are kept, and a null message shows
        // as "null" inside the parentheses.
        action()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
            "$label=READ_FAILED(${e.javaClass.simpleName}: ${e.message?.take(60)})"
    }

    /**
     * One queue entry is built per customer, so an empty list queues nothing. Every upsert of a
     * customer gets the same key from shop, type, operation and firestoreId.
     */
    suspend fun upsertCustomers(customerManager: CustomerManager, customers: List<CustomerEntity>, shop: ShopInfo) {
        customerManager.dao.upsertAll(customers)
        customerManager.db.syncQueueDao().insertAll(customers.map { customer ->
            SyncQueueEntity(
                idempotencyKey = SyncKeys.idempotencyKey(shop.shopId, "CUSTOMER", "UPSERT", customer.firestoreId),
                entityType = "CUSTOMER",
                entityFirestoreId = customer.firestoreId,
                operation = "UPSERT",
                shopId = shop.shopId
            )
        })
    }

    suspend fun upsertCustomer(customerManager: CustomerManager, customer: CustomerEntity, shop: ShopInfo) {
        customerManager.dao.upsert(customer)
        customerManager.db.syncQueueDao().insert(SyncQueueEntity(
            idempotencyKey = SyncKeys.idempotencyKey(shop.shopId, "CUSTOMER", "UPSERT", customer.firestoreId),
            entityType = "CUSTOMER",
            entityFirestoreId = customer.firestoreId,
            operation = "UPSERT",
            shopId = shop.shopId
        ))
    }

    /**
     * Settings always use the fixed id "main", so each shop has exactly one settings queue key.
     */
    suspend fun saveSettings(settingsManager: SettingsManager, shopId: String, settings: SettingsEntity) {
        settingsManager.dao.upsert(settings)
        settingsManager.db.syncQueueDao().insert(SyncQueueEntity(
            idempotencyKey = SyncKeys.idempotencyKey(shopId, "SETTINGS", "UPSERT", "main"),
            entityType = "SETTINGS",
            entityFirestoreId = "main",
            operation = "UPSERT",
            shopId = shopId
        ))
    }

    /**
     * The sale is marked synced locally first, and an UPSERT keyed by localId is still queued.
     */
    suspend fun updateSaleSync(manager: RealtimeSyncManager, localId: String, shopId: String) {
        manager.saleDao.markSynced(shopId, localId)
        manager.db.syncQueueDao().insert(SyncQueueEntity(
            idempotencyKey = SyncKeys.idempotencyKey(shopId, "SALE", "UPSERT", localId),
            entityType = "SALE",
            entityFirestoreId = localId,
            operation = "UPSERT",
            shopId = shopId
        ))
    }

    /**
     * Movements are inserted only when the list has entries, and unlike the other steps no queue
     * entry is added.
     */
    suspend fun upsertPurchases(manager: RealtimeSyncManager, purchase: PurchaseEntity, movements: List<PurchaseStockMovementEntity>) = run {
        manager.purchaseDao.insert(purchase)
        if (movements.isNotEmpty()) manager.purchaseDao.insertMovements(movements)
    }
}

// The names these steps use, over the repositories, DAOs and entities as the rest of the app names them.
private val CustomerManager.dao get() = customerDao
private val CustomerManager.db get() = appDatabase
private val SettingsManager.dao get() = settingsDao
private val SettingsManager.db get() = database
private val RealtimeSyncManager.db get() = database
/** A customer's document id in the cloud is its local id. */
private val CustomerEntity.firestoreId get() = id
private suspend fun CustomerDao.upsertAll(customers: List<CustomerEntity>) = insertCustomers(ArrayList(customers))
private suspend fun CustomerDao.upsert(customer: CustomerEntity) = insertCustomer(customer)
private suspend fun SettingsDao.upsert(settings: SettingsEntity) = insert(settings)
private suspend fun SyncQueueDao.insertAll(entries: List<SyncQueueEntity>) = insertSyncQueueEntries(entries)
private suspend fun SyncQueueDao.insert(entry: SyncQueueEntity) = insertSyncQueueEntry(entry)
private suspend fun SaleDao.markSynced(shopId: String, saleId: String) = updateSyncStatus(shopId, saleId, "SYNCED")
private suspend fun PurchaseDao.insert(purchase: PurchaseEntity) = insertPurchase(purchase)

/** A queue entry whose id is its idempotency key. */
private fun SyncQueueEntity(idempotencyKey: String, entityType: String, entityFirestoreId: String, operation: String, shopId: String) =
    SyncQueueEntity(idempotencyKey, entityType, entityFirestoreId, operation, shopId, idempotencyKey)

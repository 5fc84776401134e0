/*
 * Keeps the local Room cache of one shop in step with Firestore by holding snapshot listeners on
 * its products, sales, customers, categories, purchases, customer ledger, stock movements and main
 * settings document. startSync records the shop id and launches a coroutine that reads a watermark
 * for each collection from local storage and then registers that collection's listener.
 * stopListeners removes every listener, the admin command listener included, and clears the shop
 * id, so only one shop is listened to at a time. Product snapshots pass through a channel to a
 * single consumer that upserts each batch in one Room transaction, while the other collections are
 * handed to listener objects built with this manager and the shop id. Removed product documents
 * are only logged, and sales can be removed with hardDeleteSale.
 */
package app.sync

import android.content.Context
import androidx.room.withTransaction
import app.alerts.OrderNotifier
import app.license.PurchaseSyncStore
import app.logging.AppLogger
import app.menu.PaymentUtils
import app.remote.DocumentListener
import app.remote.SnapshotListener2
import app.repository.AuthRepository
import app.repository.LicenseRepository
import app.repository.LogoutAction
import app.settings.RemoteChangeApplier
import app.settings.SettingsValidator
import app.util2.MerchantStatusResolver
import com.oblelin.datafleepos.data.local.db.AppDatabase
import com.oblelin.datafleepos.data.local.db.dao.CategoryDao
import com.oblelin.datafleepos.data.local.db.dao.CustomerDao
import com.oblelin.datafleepos.data.local.db.dao.CustomerLedgerDao
import com.oblelin.datafleepos.data.local.db.dao.ProductDao
import com.oblelin.datafleepos.data.local.db.dao.PurchaseDao
import com.oblelin.datafleepos.data.local.db.dao.SaleDao
import com.oblelin.datafleepos.data.local.db.dao.SaleItemDao
import com.oblelin.datafleepos.data.local.db.dao.SettingsDao
import com.oblelin.datafleepos.data.local.db.dao.StockMovementDao
import com.oblelin.datafleepos.data.local.entity.PurchaseEntity
import com.oblelin.datafleepos.data.local.entity.PurchaseItemEntity
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

/**
 * Realtime Firestore listeners for the current shop. Updates the local Room
 * cache without a manual sync.
 */
class RealtimeSyncManager(
    private val appContext: Context,
    val database: AppDatabase,
    val authRepository: AuthRepository,
    val licenseRepository: LicenseRepository,
    val productDao: ProductDao,
    val saleDao: SaleDao,
    val saleItemDao: SaleItemDao,
    private val settingsDao: SettingsDao,
    val stockMovementDao: StockMovementDao,
    val customerDao: CustomerDao,
    val customerLedgerDao: CustomerLedgerDao,
    val logger: AppLogger,
    val orderNotifier: OrderNotifier,
    private val adminCommandManager: RemoteChangeApplier,
    val sessionPreferences: PurchaseSyncStore,
    private val categoryDao: CategoryDao,
    private val categorySyncApplier: CategorySyncer,
    val purchaseDao: PurchaseDao
) {
    /**
     * Shared by the attach coroutine and the product consumer; stopListeners cancels those jobs
     * one by one and never cancels this scope, so the manager can be started again afterwards.
     */
    val scope = PaymentUtils.createScope("RealtimeSync", Dispatchers.IO, logger)
    /**
     * Each registration is kept so stopListeners can remove it; a non-null value also shows that
     * attachListeners got that far for currentShopId.
     */
    private var productsListener: ListenerRegistration? = null
    private var salesListener: ListenerRegistration? = null
    private var customersListener: ListenerRegistration? = null
    private var customerLedgerListener: ListenerRegistration? = null
    private var stockMovementsListener: ListenerRegistration? = null
    private var settingsListener: ListenerRegistration? = null
    private var categoriesListener: ListenerRegistration? = null
    private var purchasesListener: ListenerRegistration? = null
    private var shopListener: ListenerRegistration? = null
    /**
     * Set before attaching starts, cleared by stopListeners, and compared in startSync to skip a
     * repeated request for the same shop.
     */
    private var currentShopId: String? = null

    // PRODUCTS snapshots are queued on an unbounded channel and applied in
    // order by a separate consumer coroutine, so a slow write never blocks
    // Firestore's listener callback.
    private var productChannel: Channel<QuerySnapshot>? = null
    private var productJob: Job? = null
    /**
     * Cancelling this in stopListeners stops an attach that is still suspended on a watermark
     * read, before it registers the remaining listeners.
     */
    private var attachJob: Job? = null

    /**
     * Both entry points lock this instance; startSync calls stopListeners while holding the lock,
     * which works because JVM monitors are reentrant.
     */
    @Synchronized
    fun startSync(shopId: String) {
        // Blank and demo shop ids get no listeners, and any sync already running for another shop
        // is left as it is, because the return comes before stopListeners.
        if (shopId.isBlank() || shopId.startsWith("local_demo_") || shopId == "shop_demo_store") {
            return
        }
        // Only four of the listeners are checked. Because they are assigned inside the launched
        // coroutine, a second call for the same shop that arrives before any of them is registered
        // tears the attach down and starts it again.
        val alreadyAttached = currentShopId == shopId && (
            productsListener != null || salesListener != null ||
            customersListener != null || purchasesListener != null
        )
        if (alreadyAttached) return
        // The old shop's listeners and product consumer are removed before the new id is stored
        // and the new attach is launched.
        stopListeners()
        currentShopId = shopId
        attachJob = scope.launch {
            attachListeners(shopId)
        }
    }

    @Synchronized
    fun stopListeners() {
        attachJob?.cancel()
        attachJob = null
        // The command listener and its listeningShopId live on adminCommandManager, so they are
        // reset together under that object's own lock.
        synchronized(adminCommandManager) {
            adminCommandManager.listenerRegistration?.remove()
            adminCommandManager.listenerRegistration = null
            adminCommandManager.listeningShopId = null
        }
        productsListener?.remove()
        productsListener = null
        // Closing the channel would end the consumer's loop once the buffer drains; cancelling the
        // job stops it without waiting for snapshots still buffered.
        productChannel?.close()
        productChannel = null
        productJob?.cancel()
        productJob = null
        salesListener?.remove()
        salesListener = null
        customersListener?.remove()
        customersListener = null
        customerLedgerListener?.remove()
        customerLedgerListener = null
        stockMovementsListener?.remove()
        stockMovementsListener = null
        settingsListener?.remove()
        settingsListener = null
        categoriesListener?.remove()
        categoriesListener = null
        purchasesListener?.remove()
        purchasesListener = null
        shopListener?.remove()
        shopListener = null
        currentShopId = null
        logger.logInfo("RealtimeSync", "Stopped realtime Firestore listeners")
    }

    /**
     * Listeners are registered in a fixed order, and each watermark is read just before its own
     * listener is added, so a slow read delays only the listeners that come after it.
     */
    suspend fun attachListeners(shopId: String) {
        val shopRef = FirebaseFirestore.getInstance()
            .collection("shops")
            .document(shopId)
        logger.logInfo("RealtimeSync", "Attaching incremental realtime Firestore listeners for shop: $shopId")

        val productsQuery = shopRef.collection("products")
        val channel = Channel<QuerySnapshot>(Channel.UNLIMITED)
        productChannel = channel
        // The consumer starts before the listener is registered, and snapshots are applied one at
        // a time in the order they reach the channel. A batch that fails is logged and skipped, so
        // the loop goes on draining the channel.
        productJob = scope.launch {
            for (snapshot in channel) {
                try {
                    applyProductChanges(shopId, snapshot)
                } catch (e: java.util.concurrent.CancellationException) {
                    throw e
                } catch (e: Exception) {
                    logger.logError("RealtimeSync", "Failed to apply product snapshot: ${e.message}", e)
                }
            }
        }
        productsListener = productsQuery.addSnapshotListener(DocumentListener(2, this, channel))

        // With local sales present, only sales whose createdAt is at most one minute older than
        // the newest local sale are listened to. Example: newest 500_000 gives a filter of
        // createdAt >= 440_000; max clamps anything under 60_000 to 0. With no sales, the read
        // returns 0 and the whole collection is listened to.
        val latestSaleAt = saleDao.getLatestCreatedAt(shopId)
        val salesQuery = if (latestSaleAt > 0L) {
            val watermark = max(0L, latestSaleAt - 60_000L)
            shopRef.collection("sales")
                .whereGreaterThanOrEqualTo("createdAt", watermark)
        } else {
            shopRef.collection("sales")
        }
        salesListener = salesQuery.addSnapshotListener(SnapshotListener2(Ref.BooleanRef(), this, shopId))

        // Customers use the same one-minute overlap but keyed on updatedAt, so edits to older
        // customers still fall inside the filter.
        val latestCustomerAt = customerDao.getLatestUpdatedAt(shopId)
        val customersQuery = if (latestCustomerAt > 0L) {
            val watermark = max(0L, latestCustomerAt - 60_000L)
            shopRef.collection("customers")
                .whereGreaterThanOrEqualTo("updatedAt", watermark)
        } else {
            shopRef.collection("customers")
        }
        customersListener = customersQuery.addSnapshotListener(FirestoreListener(this, shopId, 0))

        // CATEGORIES watermark + listener.
        attachCategoriesListener(shopRef, shopId)

        // PURCHASES watermark + syncedAt-ascending listener.
        attachPurchasesListener(shopRef, shopId)

        // Ledger entries and stock movements filter on createdAt, so only entries created after
        // the watermark arrive; a later edit to an older entry falls outside the query.
        val latestLedgerAt = customerLedgerDao.getLatestCreatedAt(shopId)
        val customerLedgerQuery = if (latestLedgerAt > 0L) {
            val wm = max(0L, latestLedgerAt - 60_000L)
            shopRef.collection("customerLedger")
                .whereGreaterThanOrEqualTo("createdAt", wm)
        } else {
            shopRef.collection("customerLedger")
        }
        customerLedgerListener = customerLedgerQuery.addSnapshotListener(FirestoreListener(this, shopId, 1))

        val latestMovementAt = stockMovementDao.getLatestCreatedAt(shopId)
        val stockMovementsQuery = if (latestMovementAt > 0L) {
            val wm = max(0L, latestMovementAt - 60_000L)
            shopRef.collection("stockMovements")
                .whereGreaterThanOrEqualTo("createdAt", wm)
        } else {
            shopRef.collection("stockMovements")
        }
        stockMovementsListener = stockMovementsQuery.addSnapshotListener(FirestoreListener(this, shopId, 2))

        // Settings are the single document main, so it has no watermark and every change to it
        // arrives.
        val settingsDocRef = shopRef.collection("settings").document("main")
        settingsListener = settingsDocRef.addSnapshotListener(FirestoreListener(this, shopId, 3))
    }

    /**
     * Reloads the auth user and reads Firestore posUsers/{uid} to detect a
     * session revoked server-side. Only a confirmed revocation triggers local
     * logout; offline, a missing `currentUser` or a transient error keeps the
     * local session.
     */
    suspend fun checkSessionRevocation(shopId: String) {
        // The method returns before any network call when offline, so a lost connection never
        // leads to a logout.
        if (!authRepository.networkMonitor.isOnline()) return
        val firebaseUser = FirebaseAuth.getInstance().currentUser
        if (firebaseUser == null) {
            logger.logInfo("RealtimeSync", "No current Firebase user while checking revocation on $shopId; keeping local session.")
            return
        }
        try {
            // Only FirebaseAuthInvalidUserException counts as revocation; any other reload failure
            // maps to Active and keeps the session.
            firebaseUser.reload().await()
        } catch (e: Exception) {
            val reloadResult = if (e is FirebaseAuthInvalidUserException) {
                MerchantStatusResolver.RevocationResult.SignOut("Firebase Auth confirmed user account was deleted or disabled on server")
            } else {
                MerchantStatusResolver.RevocationResult.Active
            }
            when (reloadResult) {
                is MerchantStatusResolver.RevocationResult.SignOut -> {
                    logger.logWarning("RealtimeSync", "Revocation confirmed by Auth (${reloadResult.reason}). Executing logout for $shopId.", null)
                    withContext(authRepository.dispatchers.io) {
                        LogoutAction(false, authRepository)(this)
                    }
                }
                is MerchantStatusResolver.RevocationResult.Active -> {
                    logger.logInfo("RealtimeSync", "User reload transient error (${e.message}); keeping local session.")
                }
            }
            // After any reload failure, whether or not logout ran, the posUsers read is skipped.
            return
        }
        try {
            val snapshot = FirebaseFirestore.getInstance()
                .collection("posUsers")
                .document(firebaseUser.uid)
                .get()
                .await()
            val exists = snapshot.exists()
            // The resolver gets the document's status, whether the document exists, the shop it
            // records and the shop being synced; only a SignOut result logs out, and every other
            // result keeps the session.
            val firestoreResult = MerchantStatusResolver.resolvePosUserStatus(
                snapshot.getString("status"),
                exists,
                snapshot.getString("shopId"),
                shopId
            )
            when (firestoreResult) {
                is MerchantStatusResolver.RevocationResult.SignOut -> {
                    logger.logWarning("RealtimeSync", "Revocation confirmed by Firestore (${firestoreResult.reason}). Executing logout for $shopId.", null)
                    withContext(authRepository.dispatchers.io) {
                        LogoutAction(false, authRepository)(this)
                    }
                }
                else -> {
                    logger.logInfo("RealtimeSync", "Merchant authorization confirmed active or via alternative rule paths. Keeping local session.")
                }
            }
        } catch (e: Exception) {
            // Any exception from the read, the resolve or the logout call ends up here and is
            // logged as transient, leaving the session as it is.
            logger.logInfo("RealtimeSync", "Firestore authorization check transient error (${e.message}); keeping local session.")
        }
    }

    /**
     * CATEGORIES listener.
     *
     *  WATERMARK
     *  • On first launch: listen to all shop categories.
     *  • After first run: filter updatedAt >= (latest synced local updatedAt − 60 s).
     */
    suspend fun attachCategoriesListener(shopRef: DocumentReference, shopId: String) {
        // WATERMARK: use the latest updatedAt on any SYNCED category.
        // On first launch this returns 0 (no synced rows) → listen to all shop categories.
        val latest = categoryDao.getCategoriesForShop(shopId)
            .filter { it.syncStatus == "SYNCED" }
            .maxOfOrNull { it.updatedAt } ?: 0L

        // Example: newest synced updatedAt 500_000 gives updatedAt >= 440_000. Rows not marked
        // SYNCED are left out of the maximum, so local edits that have not been uploaded cannot
        // move the watermark forward.
        categoriesListener = if (latest > 0L) {
            // Not first launch — fetch delta only
            val wm = max(0L, latest - 60_000L)
            shopRef.collection("categories")
                .whereGreaterThanOrEqualTo("updatedAt", wm)
        } else {
            // First launch — listen to all shop categories
            shopRef.collection("categories")
        }
            .addSnapshotListener(FirestoreListener(this, shopId, 5))
    }

    /**
     * PURCHASES listener, ordered by syncedAt ascending.
     *
     *  WATERMARK
     *  • Keyed on syncedAt (one value per shop).
     *  • On first launch: listens to ALL purchases.
     *  • On subsequent launches: filter syncedAt >= (watermark − 60 s).
     */
    suspend fun attachPurchasesListener(shopRef: DocumentReference, shopId: String) {
        // This watermark comes from sessionPreferences rather than a DAO, and it is turned into a
        // Firestore Timestamp before syncedAt is compared; 500_000 ms becomes a Timestamp at
        // 440_000 ms. Both branches sort by syncedAt ascending, so results arrive oldest first.
        val watermark = sessionPreferences.getPurchaseWatermark(shopId)
        purchasesListener = if (watermark > 0L) {
            val wm = Timestamp(java.util.Date(max(0L, watermark - 60_000L)))
            shopRef.collection("purchases")
                .whereGreaterThanOrEqualTo("syncedAt", wm)
                .orderBy("syncedAt", Query.Direction.ASCENDING)
        } else {
            shopRef.collection("purchases")
                .orderBy("syncedAt", Query.Direction.ASCENDING)
        }
            .addSnapshotListener(FirestoreListener(this, shopId, 6))
    }

    // ---- realtime snapshot appliers -----------------------------------------

    suspend fun applyProductChanges(shopId: String, snapshot: QuerySnapshot) {
        // Removed documents are never deleted locally; only log them.
        val changes = snapshot.documentChanges.filter { change ->
            if (change.type == DocumentChange.Type.REMOVED) {
                // Returning false drops the removal from the batch after it is logged, so the
                // local product stays.
                logIgnoredRemovedEvent("product", change.document.id)
                false
            } else {
                true
            }
        }
        // A snapshot that holds only removals takes no lock and opens no transaction.
        if (changes.isEmpty()) return
        // The mutex keeps product writes from interleaving with any other holder of
        // productSyncMutex. The transaction makes each snapshot's upserts land all together or not
        // at all.
        productSyncMutex.withLock {
            database.withTransaction {
                applyProductChanges(shopId, changes)
            }
        }
    }

    suspend fun hardDeleteSale(shopId: String, saleId: String, documentId: String) {
        // Rows keyed by either the sale id or the document id are removed; the set skips a second
        // pass when the two ids are equal.
        val saleIds = setOf(saleId, documentId)
        database.withTransaction {
            for (id in saleIds) {
                // Each sale's items are deleted before its sale row, and every deletion shares one
                // transaction, so a failure leaves nothing half-removed.
                saleItemDao.deleteSaleItems(id)
                saleDao.deleteSaleById(shopId, id)
            }
        }
        // The log line is written only after the transaction has returned.
        logger.logInfo("RealtimeSync", "Realtime hard-deleted sale $saleId ($documentId) in transaction")
    }

    /** A sale document with status DELETED removes the local sale (SaleSnapshotProcessor). */
    suspend fun deleteSaleLocally(shopId: String, saleId: String, documentId: String) = hardDeleteSale(shopId, saleId, documentId)

    val salePaymentDao get() = database.salePaymentDao()

    /**
     * Rejects an order that outlived its pending window (called by SaleSnapshotProcessor inside its
     * transaction) and queues the sale so the rejection reaches the cloud.
     */
    suspend fun rejectStaleSale(shopId: String, saleId: String) {
        saleDao.updateSaleStatus(shopId, saleId, "REJECTED")
        database.syncQueueDao().insertSyncQueueEntry(SyncKeys.entry(shopId, "SALE", "UPSERT", saleId))
    }

    // ---- listener handlers: FirestoreListener routes each listener type here ----------------

    /** Customers listener: the newer updatedAt wins, removals are only logged. */
    suspend fun handleCustomerSnapshot(snapshot: QuerySnapshot, shopId: String) = applyCustomerChanges(shopId, snapshot)

    /** Customer ledger listener. */
    suspend fun handleLedgerSnapshot(snapshot: QuerySnapshot, shopId: String) = CustomerLedgerSync(snapshot, shopId, this).run()

    /** Stock movements listener: only ADDED documents are copied. */
    suspend fun handleStockMovementSnapshot(snapshot: QuerySnapshot, shopId: String) = StockMovementSync(snapshot, shopId, this).run()

    /**
     * Settings document listener: a document newer than the stored settings is applied onto them
     * with the same rules as an admin settings change, without uploading it again.
     */
    suspend fun handleShopDocument(doc: DocumentSnapshot, shopId: String) {
        val data = doc.data ?: return
        val remoteUpdatedAt = (data["updatedAt"] as? Number)?.toLong() ?: return
        val current = settingsDao.getSettings(shopId) ?: return
        if (remoteUpdatedAt <= current.updatedAt) return
        runCatching { SettingsValidator.applyChanges(current, data, remoteUpdatedAt) }
            .onSuccess { updated -> database.withTransaction { settingsDao.insert(updated) } }
            .onFailure { logger.logWarning("RealtimeSync", "Remote settings for $shopId not applied: ${it.message}", it) }
    }

    suspend fun applyRemoteCategories(shopId: String, categories: List<RemoteCategory>) {
        categorySyncApplier.syncCategories(shopId, categories)
    }

    suspend fun handlePurchaseSnapshot(snapshot: QuerySnapshot, shopId: String) = PurchaseSnapshotHandler(snapshot, shopId, this).run()

    /** Stores a purchase read from the cloud with its items; PurchaseSnapshotHandler runs it in a transaction. */
    suspend fun savePurchase(purchase: PurchaseEntity, items: List<PurchaseItemEntity>) {
        purchaseDao.insertAll(listOf(purchase))
        if (items.isNotEmpty()) purchaseDao.insertItems(items)
    }

    /** A document removed in the cloud whose local row goes too (purchases). */
    suspend fun deleteLocal(collection: String, documentId: String) {
        val shopId = currentShopId ?: return
        when (collection) {
            "purchase" -> purchaseDao.deletePurchase(shopId, documentId)
            else -> logIgnoredRemovedEvent(collection, documentId)
        }
    }

    /** A permission failure on the merchant document: the same check as a session revocation. */
    suspend fun verifyMerchantRevocation(shopId: String) = checkSessionRevocation(shopId)

    /** The server confirmed the merchant document is gone: sign out. */
    suspend fun handleMerchantDeleted() {
        withContext(authRepository.dispatchers.io) {
            LogoutAction(false, authRepository)(this)
        }
    }

    /**
     * Called for each REMOVED change that is not applied locally; it only writes a warning and
     * changes no local data.
     */
    fun logIgnoredRemovedEvent(collection: String, documentId: String) {
        logger.logWarning("RealtimeSync", "Ignoring REMOVED event for $collection $documentId; the local row is kept.", null)
    }
}

/*
 * Applies admin change documents from the cloud to this device's shop data and reports each
 * outcome back onto the document. applyRemoteChange dispatches on the document's type to the
 * product patch, settings patch, pull or snapshot path. Each path writes Room first, inside a
 * transaction, and only then uploads, so a failed upload never undoes a local write. Applied
 * change ids are kept per shop in the "admin_commands" preferences, so a redelivered document only
 * has its status rewritten. Product uploads run under the shared productSyncMutex.
 */
package app.settings

import app.remote.ProductRemoteSource
import app.remote.StockMovementRepository
import app.remote.ShopSettingsRepository
import app.logging.AppLogger
import app.logging.Logger2
import app.sync.SyncScheduler
import app.sync.productSyncMutex
import app.sync.SyncKeys
import app.language.LanguageManager
import app.menu.PaymentUtils
import com.oblelin.datafleepos.data.local.db.AppDatabase
import com.oblelin.datafleepos.data.local.db.dao.ProductDao
import com.oblelin.datafleepos.data.local.db.dao.SettingsDao
import com.oblelin.datafleepos.data.local.entity.CategoryEntity
import com.oblelin.datafleepos.data.local.entity.StockMovementEntity
import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity
import android.content.Context
import androidx.room.withTransaction
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.ListenerRegistration
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeout
import java.util.UUID

/**
 * Applies the changes an admin writes for a shop (product and settings patches, pulls and
 * snapshots) to this device, and writes the outcome back onto each change document.
 */
class RemoteChangeApplier(
    val context: Context,
    val database: AppDatabase,
    val productDao: ProductDao,
    val settingsDao: SettingsDao,
    val productRemoteDataSource: ProductRemoteSource,
    val stockMovementRemoteDataSource: StockMovementRepository,
    val settingsRemoteDataSource: ShopSettingsRepository,
    val appLanguageManager: LanguageManager,
    val syncScheduler: SyncScheduler,
    val logger: AppLogger
) {

    var listenerRegistration: ListenerRegistration? = null
    var listeningShopId: String? = null

    val commandScope: CoroutineScope = PaymentUtils.createScope("AdminCommandManager", Dispatchers.IO)
    val commandMutex = Mutex()

    /**
     * Applies one change document. A change the app refuses is marked FAILED with the
     * reason; any other error leaves it untouched so it can be tried again.
     */
    suspend fun applyRemoteChange(shopId: String, snapshot: DocumentSnapshot) {
        val changeId = snapshot.id
        val type = snapshot.getString("type") ?: ""
        try {
            // A change already recorded locally is not run again, which makes redelivery harmless.
            // This covers a run where the earlier status write failed after markApplied.
            if (isChangeApplied(shopId, changeId)) {
                updateChangeStatus(snapshot, "APPLIED", "")
                return
            }
            @Suppress("UNCHECKED_CAST")
            val payload = snapshot.get("payload") as? Map<String, Any?> ?: emptyMap()
            val targetId = snapshot.getString("targetId") ?: ""
            val reason = snapshot.getString("reason") ?: ""
            when (type) {
                "PRODUCT_PATCH" -> applyProductPatch(shopId, targetId, reason, payload)
                "SETTINGS_PATCH" -> applySettingsPatch(shopId, payload)
                "PRODUCTS_PULL" -> {
                    // A missing or non-numeric updatedAfter becomes 0, which pullProducts then
                    // raises to 1.
                    val updatedAfter = (payload["updatedAfter"] as? Number)?.toLong() ?: 0L
                    pullProducts(shopId, updatedAfter)
                }
                "PRODUCT_DEACTIVATE" -> applyProductPatch(shopId, targetId, reason, mapOf("isActive" to false))
                "SYNC_SNAPSHOT" -> refreshProducts(shopId)
                else -> throw InvalidInputException(
                    "This app version does not know the change '$type'. Update the app."
                )
            }
            // The local mark comes before the status write. If the status write then throws, the
            // generic catch logs it, and the next delivery only retries the status.
            markApplied(shopId, changeId)
            updateChangeStatus(snapshot, "APPLIED", "")
            Logger2.logInfo("AdminCommands", "Applied remote change $changeId ($type) for shop $shopId")
        } catch (e: CancellationException) {
            throw e
        } catch (e: InvalidInputException) {
            Logger2.logWarning("AdminCommands", "Refused remote change $changeId ($type): ${e.message}", null)
            updateChangeStatus(snapshot, "FAILED", e.message ?: "")
        } catch (e: Exception) {
            // Nothing is marked here, so the same document is applied again on a later delivery.
            Logger2.logWarning("AdminCommands", "Remote change $changeId ($type) could not be applied yet", e)
        }
    }

    fun buildUpsertEntry(shopId: String, entityType: String, entityId: String): SyncQueueEntity {
        // The queue id comes from SyncKeys with the shop, entity type, "UPSERT" and entity id.
        val id = SyncKeys.idempotencyKey(shopId, entityType, "UPSERT", entityId)
        return SyncQueueEntity(id, entityType, entityId, "UPSERT", shopId)
    }

    suspend fun saveCategory(shopId: String, name: String, now: Long) {
        // A name that is blank after trimming is ignored. Every insert gets a new random id.
        val cleanName = name.trim()
        if (cleanName.isBlank()) return
        database.categoryDao().insertCategory(
            CategoryEntity(UUID.randomUUID().toString(), shopId, cleanName, null, sortOrder = 0, isActive = true, createdAt = now, updatedAt = now)
        )
    }

    /**
     * Applies the given field changes to one product, looking it up in the cloud when it is
     * not on the device yet.
     */
    suspend fun applyProductPatch(
        shopId: String,
        productId: String,
        reason: String,
        patch: Map<String, Any?>
    ) {
        // This check runs before any lookup, so a change with no target never reaches the DAO or
        // the network.
        if (productId.isBlank()) {
            throw InvalidInputException(
                "The change does not say which product it is for."
            )
        }
        val now = System.currentTimeMillis()
        // The local row wins. A remote lookup that throws or returns a stub counts as not found,
        // and the change is refused.
        val original = productDao.getProductsByIds(shopId, listOf(productId)).firstOrNull()
            ?: runCatching { productRemoteDataSource.fetchProduct(shopId, productId) }
                .getOrNull()?.takeUnless { it.isStub }?.product
            ?: throw InvalidInputException("This product is not on the device.")

        if (patch.isEmpty()) {
            throw InvalidInputException("The change is empty.")
        }
        var product = original
        // Fields are applied one by one onto copies, and nothing is saved until the loop ends. One
        // bad field therefore refuses the whole patch and leaves the stored product untouched.
        for ((field, value) in patch) {
            if (field !in SettingsValidator.productFieldKeys) {
                throw InvalidInputException("The product field '$field' cannot be changed remotely.")
            }
            product = when (field) {
                "name" -> {
                    val text = SettingsValidator.requireText(value, field).trim()
                    if (text.isBlank()) throw InvalidInputException("The product name cannot be blank.")
                    product.copy(name = text)
                }
                // Prices are also kept in paise.
                "price" -> {
                    // The paise value is rounded with rint, which rounds halves to even. For
                    // example, 0.125 gives 12.5, which is stored as 12.
                    val amount = SettingsValidator.requireNumber(value, field)
                    product.copy(
                        price = amount,
                        pricePaise = Math.rint(amount * 100).toLong()
                    )
                }
                "purchasePrice" -> {
                    val amount = SettingsValidator.requireNumber(value, field)
                    product.copy(
                        purchasePrice = amount,
                        purchasePricePaise = Math.rint(amount * 100).toLong()
                    )
                }
                "stockQuantity" -> {
                    // NaN and infinite values are rejected, so the stock delta below is always a
                    // finite number.
                    val amount = (value as? Number)?.toDouble()
                        ?.takeIf { it.isFinite() }
                        ?: throw InvalidInputException("'$field' must be a number.")
                    product.copy(stockQuantity = amount)
                }
                "sku" -> product.copy(sku = SettingsValidator.requireText(value, field).trim())
                "barcode" -> product.copy(barcode = SettingsValidator.requireText(value, field).trim())
                "category" -> product.copy(category = SettingsValidator.requireText(value, field).trim())
                "brand" -> product.copy(brand = SettingsValidator.requireText(value, field).trim())
                "measurementUnit" -> product.copy(
                    measurementUnit = SettingsValidator.requireOneOf(value, field, setOf("UNIT", "KG"))
                )
                // Only an empty value or a web link is accepted as the product image.
                "imagePath" -> {
                    // An empty string is accepted and stores an empty image path.
                    val link = value as? String
                        ?: throw InvalidInputException("'$field' must be text.")
                    if (link.isNotEmpty() &&
                        !link.startsWith("http://") && !link.startsWith("https://")
                    ) {
                        throw InvalidInputException("The product image must be a web address.")
                    }
                    product.copy(imagePath = link)
                }
                "isActive" -> product.copy(isActive = SettingsValidator.requireBoolean(value, field))
                else -> throw InvalidInputException("The product field '$field' cannot be changed remotely.")
            }
        }
        // Marking the product unsynced leaves it for the scheduled background sync if the upload
        // below fails.
        product = product.copy(updatedAt = now, syncStatus = "PENDING")

        // Example: stock goes from 10 to 7, so the delta is -3, and an adjustment of -3 is
        // recorded with the change's reason. An unchanged quantity records no movement.
        val delta = product.stockQuantity - original.stockQuantity
        var movement: StockMovementEntity? = null
        // The product row and its movement are written in one transaction, so they are saved
        // together or not at all.
        database.withTransaction {
            productDao.insertProduct(product)
            if (delta != 0.0) {
                movement = StockMovementEntity(UUID.randomUUID().toString(), shopId, productId, null, delta, "MANUAL_ADJUSTMENT", reason, now)
                database.stockMovementDao().insertAll(listOfNotNull(movement))
            }
        }

        uploadChanges {
            applyStockMovement(shopId, productId, movement)
        }
        // Shop work is scheduled even when the upload failed, since uploadChanges only logs
        // failures.
        syncScheduler.enqueueSyncNow()
    }

    suspend fun applySettingsPatch(shopId: String, patch: Map<String, Any?>) {
        // Without stored settings the change is refused, because the patch is applied onto the
        // current row.
        val current = settingsDao.getSettings(shopId)
            ?: throw InvalidInputException("This device has not finished setting up the shop.")
        val updated = SettingsValidator.applyChanges(current, patch, System.currentTimeMillis())

        // The label gap mode is also kept in the device's own preferences.
        if ("productLabelTsplGapMode" in patch) {
            // A non-boolean value is stored here as false.
            val gapMode = patch["productLabelTsplGapMode"] as? Boolean ?: false
            context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("product_label_tspl_gap_mode", gapMode).apply()
        }

        database.withTransaction {
            settingsDao.insert(updated)
        }
        // The language manager is told only when the code actually changes.
        if (current.appLanguageCode != updated.appLanguageCode) {
            appLanguageManager.saveLanguage(updated.appLanguageCode)
        }

        uploadChanges {
            settingsRemoteDataSource.saveShopSettings(shopId, updated, null)
        }
        syncScheduler.enqueueSyncNow()
    }

    /**
     * Pulls the shop's products changed after [updatedAfter] into the local database.
     */
    suspend fun pullProducts(shopId: String, updatedAfter: Long) {
        // Example: an updatedAfter of 0 or any negative value becomes 1.
        val since = updatedAfter.coerceAtLeast(1)
        val products = productRemoteDataSource.fetchProducts(shopId, since)
        // Stub entries are dropped, so only complete products are written.
        val full = products.filterNot { it.isStub }.map { it.product }
        val now = System.currentTimeMillis()
        var added = 0
        database.withTransaction {
            for (product in full) {
                val local = productDao.getProductsByIds(shopId, listOf(product.id)).firstOrNull()
                // A remote product overwrites the local one when it is at least as new. With a
                // local updatedAt of 500 and a remote of 400, the row is kept; when they are
                // equal, the row is replaced.
                if (local == null || local.updatedAt <= product.updatedAt) {
                    productDao.insertProduct(product)
                    // Each pulled product with a category also inserts a category row through
                    // saveCategory.
                    product.category?.let { saveCategory(shopId, it, now) }
                    added++
                }
            }
        }
        Logger2.logInfo("AdminCommands", "Remote change added $added of ${full.size} products for shop $shopId")
    }

    fun isChangeApplied(shopId: String, changeId: String): Boolean =
        changeId in (context.getSharedPreferences("admin_commands", Context.MODE_PRIVATE)
            .getStringSet("applied_$shopId", emptySet()) ?: emptySet())

    fun markApplied(shopId: String, changeId: String) {
        val prefs = context.getSharedPreferences("admin_commands", Context.MODE_PRIVATE)
        // Adding an id that is already present leaves the set unchanged.
        val applied = (prefs.getStringSet("applied_$shopId", emptySet()) ?: emptySet()) + changeId
        // Only the last 200 change ids are remembered per shop.
        val kept = applied.toList().takeLast(200).toSet()
        context.getSharedPreferences("admin_commands", Context.MODE_PRIVATE)
            .edit().putStringSet("applied_$shopId", kept).apply()
    }

    /**
     * Uploads one product with its pending stock movements, under the shared sync lock.
     * When the product upload is refused, only [movement] is sent on its own.
     */
    suspend fun applyStockMovement(
        shopId: String,
        remoteId: String,
        movement: StockMovementEntity?
    ) {
        productSyncMutex.withLock {
            val movementDao = database.stockMovementDao()
            // Product and pending movements are read in one transaction, so the upload sees a
            // matching pair.
            val (product, pending) = database.withTransaction {
                productDao.getProductsByIds(shopId, listOf(remoteId)).firstOrNull() to movementDao.getPendingAppendsForProduct(shopId, remoteId)
            }
            // A product that is gone locally is skipped, and no movement is marked.
            if (product == null) return@withLock
            val uploaded = productRemoteDataSource.saveProduct(shopId, product, false, pending) == true
            // When the product upload succeeds, every pending movement counts as sent. When it is
            // refused, only the given movement is uploaded and marked. With a null movement, as
            // refreshProducts passes, nothing is marked.
            val sent = if (uploaded) {
                pending
            } else if (movement != null) {
                stockMovementRemoteDataSource.applyStockMovements(shopId, remoteId, listOf(movement), setOf(movement.id))
                listOf(movement)
            } else {
                emptyList()
            }
            database.withTransaction {
                movementDao.updateSyncStatus(shopId, sent.map { it.id })
            }
        }
    }

    /**
     * Uploads the shop's settings and every local product.
     */
    suspend fun refreshProducts(shopId: String) {
        // Errors here are not wrapped by uploadChanges. They reach applyRemoteChange, which then
        // leaves the change unmarked so it is tried again.
        settingsDao.getSettings(shopId)?.let { settings ->
            settingsRemoteDataSource.saveShopSettings(shopId, settings, null)
        }
        // Each product takes the sync lock separately, so other sync work can run between
        // products.
        for (product in productDao.getAllProducts(shopId)) {
            applyStockMovement(shopId, product.id, null)
        }
    }

    suspend fun updateChangeStatus(
        snapshot: DocumentSnapshot,
        status: String,
        error: String
    ) {
        // await suspends until the update completes, and a failed write throws to the caller.
        // Error text is cut to 300 characters, and appliedBy is empty when no user is signed in.
        snapshot.reference.update(
            mapOf(
                "status" to status,
                "appliedAt" to System.currentTimeMillis(),
                "appliedBy" to FirebaseAuth.getInstance().currentUser?.uid.orEmpty(),
                "appVersionCode" to 139,
                "error" to error.take(300)
            )
        ).await()
    }

    /**
     * Runs an upload with a 15 second limit; failures other than cancellation are only logged.
     */
    suspend fun uploadChanges(action: suspend () -> Unit) {
        // Other errors are logged and not rethrown, so the caller continues with its remaining
        // steps.
        runCatching { withTimeout(15_000L) { action() } }.onFailure { error ->
            if (error is CancellationException && error !is TimeoutCancellationException) throw error
            Logger2.logWarning("AdminCommands", "Upload after a remote change failed", error)
        }
    }
}

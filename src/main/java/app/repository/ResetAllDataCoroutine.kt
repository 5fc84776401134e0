/*
 * Clears the chosen data categories for one shop on this device and, when deleteFromCloud is set, in the
 * cloud as well. It first resolves the target shop. It may then refuse to proceed while sale or
 * customer queue entries are unsynced. Next it tries the cloud reset function and falls back to
 * Firestore deletes if that fails. It clears local tables in one Room transaction and saves the
 * reset time as the last sync timestamp. Any thrown error is returned as Result.failure.
 */
package app.repository

import app.error.UnsyncedDataException
import androidx.room.withTransaction
import app.auth.callResetMerchant
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.functions.FirebaseFunctions
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeout

public suspend fun SettingsRepository.resetAllData(clearProducts: Boolean, clearSales: Boolean, clearCustomers: Boolean, shopId: String?, forceReset: Boolean, deleteFromCloud: Boolean): Result<String> = try {
    if (!clearProducts && !clearSales && !clearCustomers) throw IllegalArgumentException("Please select at least one data category to reset.")
    val shop = authRepository.licensePreferences.first()
    // A null or blank shopId falls back to the shop in the license preferences; with neither, the
    // reset fails.
    val targetShopId = if (shopId.isNullOrBlank()) shop?.shopId ?: throw IllegalStateException("No active shop found.") else shopId
    // Captured before any deletion, so the local clear and the saved sync timestamp share one
    // boundary.
    val resetBoundaryTimeMillis = System.currentTimeMillis()
    // When isMt is true, the unsynced check and all cloud work are skipped.
    val isMt = (shop?.isExploreMode() == true) || targetShopId.startsWith("local_demo_", true)
    if (forceReset && !isMt && !deleteFromCloud) {
        val t = mutableListOf<String>()
        if (clearSales) t.add("SALE")
        if (clearCustomers) { t.add("CUSTOMER")
            t.add("CUSTOMER_LEDGER") }
        if (t.isNotEmpty()) {
            // Counts queue entries of the listed types outside the final statuses; for
            // example, p = 3 yields "3 sales or customer records haven't…".
            val p = database.syncQueueDao().countByEntityTypes(targetShopId, t, SaleSyncRepository.FINAL_STATUSES)
            if (p > 0) throw UnsyncedDataException("${if (p == 1) "1 sale or customer record hasn't" else "$p sales or customer records haven't"} reached the cloud yet. Connect to the internet, let sync finish, then reset again.")
        }
    }
    // If the cloud function fails or times out, delete the shop's collections directly.
    if (deleteFromCloud && !isMt) try { val f = FirebaseFunctions.getInstance()
        val p = hashMapOf<String, Any?>("shopId" to targetShopId, "clearProducts" to clearProducts, "clearSales" to clearSales, "clearCustomers" to clearCustomers)
        withTimeout(15000) { f.callResetMerchant(p) } } catch (e: Exception) { val fs = FirebaseFirestore.getInstance()
            val ct = mutableListOf<String>()
            if (clearProducts) {  ct.addAll(listOf("products", "categories", "stockMovements", "purchases")) }
            if (clearSales) ct.add("sales")
            if (clearCustomers) { ct.addAll(listOf("customers", "customerLedger")) }
            // Each collection is fetched and batch-deleted on its own, and the first failure is
            // rethrown once the others have run.
            var failure: Exception? = null
            ct.forEach { c -> try { val sn = fs.collection("shops").document(targetShopId).collection(c).get().await()
                if (!sn.isEmpty) { val b = fs.batch()
                    sn.documents.forEach { b.delete(it.reference) }
                    b.commit().await() } } catch (ce: Exception) { if (failure == null) failure = ce }
            }
            failure?.let { throw it }
        }
    // Runs inside a transaction, so the selected local tables are cleared together.
    database.withTransaction { ClearLocalTablesAction(clearProducts, this, targetShopId, clearSales, clearCustomers, resetBoundaryTimeMillis).run() }
    if (clearProducts) {
        context.getSharedPreferences("product_draft_prefs", android.content.Context.MODE_PRIVATE)?.edit()?.clear()?.apply()
    }
    syncTrigger.saveLastSyncTimestamp(targetShopId, resetBoundaryTimeMillis)
    syncScheduler.onDataReset()
    Result.success(if (deleteFromCloud) "Selected store data cleared from device and cloud backup." else "Data on this device cleared successfully. Cloud data was not affected.")
} catch (e: Throwable) { Result.failure(e) }

/*
 * Stores a synced sale in a fixed order: items first, then payments, then the sale row itself.
 * After that it moves the store's receipt counter past the stored receipt's sequence number.
 */
package app.sync

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import app.license.sessionDataStore
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity
import com.oblelin.datafleepos.data.local.entity.SalePaymentEntity

/**
 * Persists a sale with its items and payments into the local Room database.
 *
 * @param preserveItemStatus If true, merges payloads while keeping the item status of matching
 *   local items. If false, replaces local items with the parsed payloads.
 */
internal suspend fun RealtimeSyncManager.saveSaleWithItems(
    sale: SaleEntity,
    payments: List<SalePaymentEntity>,
    itemPayloads: List<SaleItemEntity>,
    preserveItemStatus: Boolean,
    storeId: String,
    saleId: String,
    itemStatusOverrides: Map<String, SaleItemEntity>,
) {
    val itemDao = saleItemDao
    // An empty payload list leaves the sale's existing items untouched rather than clearing them.
    if (itemPayloads.isNotEmpty()) {
        if (!preserveItemStatus) {
            itemDao.deleteSaleItems(saleId)
            itemDao.insertAll(itemPayloads)
        } else {
            // Only itemStatus is taken from a matching entry, keyed by item id; every other field
            // comes from the payload, and local items absent from the payloads vanish with the
            // delete below.
            val mergedItems = itemPayloads.map { payload ->
                val existing = itemStatusOverrides[payload.id]
                if (existing != null) payload.copy(itemStatus = existing.itemStatus) else payload
            }
            itemDao.deleteSaleItems(saleId)
            itemDao.insertAll(mergedItems)
        }
    }

    if (payments.isNotEmpty()) {
        // Existing payments for the sale are not deleted first.
        database.salePaymentDao().insertAll(payments)
    }

    saleDao.upsertAll(listOf(sale))

    // Move the local receipt counter past the sequence number of the stored receipt.
    ReceiptNumberGenerator.SEQUENCE_PATTERN.matchEntire(sale.receiptNumber.trim())
        ?.groupValues?.get(1)
        ?.toLongOrNull()
        ?.let { seen ->
            val current = sessionPreferences.getReceiptCounter(storeId) ?: 1L
            if (seen >= current) {
                val counterKey = longPreferencesKey("receipt_counter_v2_$storeId")
                // The store's "receipt_counter_v2_" entry is removed from the session data store
                // before the new counter value is written.
                sessionPreferences.context.sessionDataStore.edit { it.remove(counterKey) }
                sessionPreferences.saveReceiptCounter(storeId, seen + 1L)
            }
        }
}

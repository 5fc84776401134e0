/*
 * Turns Firestore documents of a shop into local rows: a category document into a RemoteCategory,
 * a purchase document into the purchase with its line items. A document that lacks what the row
 * needs (no data, no category name) gives null and is skipped by the callers.
 */
package app.mapper

import app.core.getBoolean
import app.core.getDouble
import app.core.getLong
import app.core.getMapList
import app.core.getString
import app.core.getStringOrEmpty
import app.sync.RemoteCategory
import com.google.firebase.firestore.DocumentSnapshot
import com.oblelin.datafleepos.data.local.entity.PurchaseEntity
import com.oblelin.datafleepos.data.local.entity.PurchaseItemEntity

object NavigationHelper {
    @JvmStatic
    fun toRemoteCategory(doc: DocumentSnapshot): RemoteCategory? {
        // A snapshot whose data is null, as Firestore gives for a document that does not exist,
        // yields null before any field is read.
        val data = doc.data ?: return null
        // The name is trimmed before the check, so a name of only spaces counts as missing and the
        // category is dropped. The trimmed value is the one the row keeps.
        val name = getStringOrEmpty("name", data).trim()
        if (name.isEmpty()) return null
        // key is always the document id, while id falls back to it when the stored id is blank:
        // document "abc" with no id field gives key and id both "abc". sortOrder is read as a Long
        // and narrowed with toInt, which keeps only the low 32 bits of a larger number.
        return RemoteCategory(
            key = doc.id,
            id = getStringOrEmpty("id", data).ifBlank { doc.id },
            name = name,
            iconName = getString("iconName", data),
            colorHex = getString("colorHex", data),
            imageUrl = getString("imageUrl", data),
            sortOrder = getLong("sortOrder", data).toInt(),
            isActive = getBoolean("isActive", data, true),
            isDeleted = getBoolean("deleted", data, false),
            createdAt = getLong("createdAt", data),
            updatedAt = getLong("updatedAt", data),
        )
    }

    /** Reads the fields that SuspendTask.syncPurchase writes. */
    @JvmStatic
    fun toPurchaseWithItems(storeId: String, doc: DocumentSnapshot): Pair<PurchaseEntity, List<PurchaseItemEntity>>? {
        // As with categories, a snapshot without data gives neither a purchase nor items.
        val data = doc.data ?: return null
        // The id is worked out once and given both to the purchase and to every item, so the items
        // point at this purchase even when the document has no id field.
        val purchaseId = getStringOrEmpty("id", data).ifBlank { doc.id }
        // Amounts are read twice, as a Double and as a Long paise value, and both are kept without
        // any check that they agree. The row is marked SYNCED whatever the document holds.
        val purchase = PurchaseEntity(
            id = purchaseId,
            shopId = storeId,
            purchaseNumber = getStringOrEmpty("purchaseNumber", data),
            supplierName = getStringOrEmpty("supplierName", data),
            invoiceNumber = getString("invoiceNumber", data),
            purchaseDate = getLong("purchaseDate", data),
            totalAmount = getDouble("totalAmount", data),
            totalAmountPaise = getLong("totalAmountPaise", data),
            paymentStatus = getStringOrEmpty("paymentStatus", data),
            paymentMode = getStringOrEmpty("paymentMode", data),
            itemCount = getLong("itemCount", data).toInt(),
            totalQuantity = getDouble("totalQuantity", data),
            notes = getStringOrEmpty("notes", data),
            createdAt = getLong("createdAt", data),
            updatedAt = getLong("updatedAt", data),
            syncStatus = "SYNCED",
        )
        // Each map in the items list becomes one item row. Item ids have no fallback to a document
        // id, unlike the purchase. The purchase's itemCount comes from the stored field and is not
        // counted from this list.
        val items = getMapList("items", data).map { item ->
            PurchaseItemEntity(
                id = getStringOrEmpty("id", item),
                purchaseId = purchaseId,
                shopId = storeId,
                productId = getStringOrEmpty("productId", item),
                productName = getStringOrEmpty("productName", item),
                barcode = getString("barcode", item),
                quantity = getDouble("quantity", item),
                unitCost = getDouble("unitCost", item),
                unitCostPaise = getLong("unitCostPaise", item),
                totalCost = getDouble("totalCost", item),
                totalCostPaise = getLong("totalCostPaise", item),
                createdAt = getLong("createdAt", item),
            )
        }
        // The pair holds the purchase first and its item rows second.
        return purchase to items
    }
}

/*
 * Wraps suspend work for screens, view models and services so each caller can launch it from a
 * coroutine. The main kinds are: Flow collection for the splash screen, file and CSV exports that
 * report through toasts or message flows, barcode and category lookups that bind results into
 * views, kitchen ticket printing, device and purchase writes to Firestore, and USB and Bluetooth
 * printer I/O. Most methods catch their own failures and turn them into a message, a log entry or
 * a returned Result. Blocking disk work is moved to Dispatchers.IO, while view updates stay on the
 * caller's dispatcher. Only syncPurchase, which the sync manager calls, stays here; the other
 * bodies are in SuspendTaskBodies.kt.
 */
package app.auth

import com.oblelin.datafleepos.data.local.entity.PurchaseEntity
import com.oblelin.datafleepos.data.local.entity.PurchaseItemEntity
import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.WriteBatch
import kotlinx.coroutines.tasks.await
import app.sync.SyncManager

class SuspendTask {
    suspend fun syncPurchase(batch: WriteBatch?, syncManager: SyncManager, entry: SyncQueueEntity, purchase: PurchaseEntity, items: List<PurchaseItemEntity>) {
        val shopId = entry.shopId
        val purchaseId = purchase.id
        // This fails fast with a clear error when no FirebaseApp is initialized, before
        // FirebaseFirestore.getInstance is reached.
        if (FirebaseApp.getApps(syncManager.firebaseProvider.context).isEmpty()) {
            throw IllegalStateException("Firebase is not configured.")
        }
        val reference: DocumentReference = FirebaseFirestore.getInstance()
            .collection("shops")
            .document(shopId)
            .collection("purchases")
            .document(purchaseId)
        // The map holds both the money fields and their paise counterparts, with line items nested
        // as a list of maps; syncedAt is set by the server, not the device clock.
        val data = linkedMapOf(
            "id" to purchaseId,
            "shopId" to shopId,
            "purchaseNumber" to purchase.purchaseNumber,
            "supplierName" to purchase.supplierName,
            "invoiceNumber" to purchase.invoiceNumber,
            "purchaseDate" to purchase.purchaseDate,
            "totalAmount" to purchase.totalAmount,
            "totalAmountPaise" to purchase.totalAmountPaise,
            "paymentStatus" to purchase.paymentStatus,
            "paymentMode" to purchase.paymentMode,
            "itemCount" to purchase.itemCount,
            "totalQuantity" to purchase.totalQuantity,
            "notes" to purchase.notes,
            "createdAt" to purchase.createdAt,
            "updatedAt" to purchase.updatedAt,
            "syncedAt" to FieldValue.serverTimestamp(),
            "items" to items.map { item ->
                mapOf(
                    "id" to item.id,
                    "purchaseId" to item.purchaseId,
                    "productId" to item.productId,
                    "productName" to item.productName,
                    "barcode" to item.barcode,
                    "quantity" to item.quantity,
                    "unitCost" to item.unitCost,
                    "unitCostPaise" to item.unitCostPaise,
                    "totalCost" to item.totalCost,
                    "totalCostPaise" to item.totalCostPaise,
                    "createdAt" to item.createdAt
                )
            }
        )
        // Within a batch the write is only queued; otherwise it is sent directly.
        if (batch != null) {
            // Merge keeps server fields that are not in this map, and it overwrites the listed
            // fields, including the whole items list.
            batch.set(reference, data, SetOptions.merge())
        } else {
            reference.set(data, SetOptions.merge()).await()
        }
    }
}

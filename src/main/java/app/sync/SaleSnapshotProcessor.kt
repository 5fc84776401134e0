/*
 * Applies one Firestore query snapshot of sale documents to the local Room store for a single
 * store. process walks every document change. Added or modified documents either delete the sale
 * locally when their status is DELETED, or are rebuilt into sale, item and payment entities that
 * are merged with the local sale and saved in one transaction. Remote removals are only logged.
 * After the save, an expired sale is rejected in a second transaction, and otherwise an
 * in-progress non-POS order may raise an alert; every step uses the DAOs, database, logger and
 * notifier held by the RealtimeSyncManager.
 */
package app.sync

import androidx.room.withTransaction
import app.core.Utils2
import app.logging.Logger2
import app.repository.SaleExpiryRules
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity
import com.oblelin.datafleepos.data.local.entity.SalePaymentEntity
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.QuerySnapshot

/**
 * includeMetadata only gates order alerts: when it is true, processSale never calls the order
 * notifier.
 */
internal class SaleSnapshotProcessor(
    private val snapshot: QuerySnapshot,
    private val manager: RealtimeSyncManager,
    private val storeId: String,
    private val includeMetadata: Boolean,
) {
    /**
     * Changes are applied one at a time in snapshot order. A failure in one document is logged and
     * the loop moves on, so one malformed sale does not block the rest. Cancellation is rethrown
     * so that coroutine cancellation still stops the loop instead of being logged as a failure.
     */
    suspend fun process() {
        val changes = snapshot.documentChanges
        for (change in changes) {
            try {
                processChange(change)
            } catch (e: java.util.concurrent.CancellationException) {
                throw e
            } catch (e: Exception) {
                manager.logger.logError(
                    "RealtimeSync",
                    "Failed to process sale document ${change.document.id}: ${e.message}",
                    e,
                )
            }
        }
    }

    /**
     * Handles a single Firestore sale document change event.
     * Never physically deletes local records in response to remote REMOVED events.
     */
    private suspend fun processChange(change: DocumentChange) {
        val type = change.type
        val doc = change.document

        when (type) {
            DocumentChange.Type.ADDED, DocumentChange.Type.MODIFIED -> {
                val data = doc.data
                // A blank or missing id field falls back to the document id, so a document "abc"
                // without an id field is stored as sale "abc".
                val saleId = Utils2.getStringOrEmpty("id", data).ifBlank { doc.id }
                val status = Utils2.getStringOrEmpty("status", data)

                // The comparison is exact and case-sensitive, so only the literal status DELETED
                // takes the local delete path.
                if (status == "DELETED") {
                    manager.deleteSaleLocally(storeId, saleId, doc.id)
                } else {
                    // The local sale is read before processSale and outside its transaction, and
                    // it drives every merge and alert decision below.
                    val localSale = manager.saleDao.getSale(storeId, saleId)
                    processSale(data, localSale, saleId)
                }
            }
            DocumentChange.Type.REMOVED -> {
                // Remote-driven REMOVED events are ignored to prevent data loss.
                Logger2.logWarning("RealtimeSync", "Ignoring REMOVED event for sale ${doc.id} to prevent data loss on rejected local writes.")
            }
        }
    }

    /**
     * Processes a single sale record, merging and saving it atomically.
     */
    private suspend fun processSale(
        data: Map<String, Any?>,
        localSale: com.oblelin.datafleepos.data.local.entity.SaleEntity?,
        saleId: String
    ) {
        val saleEntity = buildSale(data, localSale, saleId)
        val itemEntities = buildItems(data, saleId)
        val paymentEntities = buildPayments(data, saleId)

        // Local items are only queried when a local sale exists; a first-time sale compares
        // against an empty map.
        val localItems =
            if (localSale != null) manager.saleItemDao.getItemsForSale(saleId) else emptyList()
        val localItemsById = localItems.associateBy { it.id }
        // This is true when any remote item is new or has a larger quantity. For example, local
        // 2.0 and remote 3.0 gives true, while remote 1.0 gives false. An empty remote item list
        // always gives false.
        val quantityChanged = itemEntities.any { newItem ->
            val oldItem = localItemsById[newItem.id]
            oldItem == null || newItem.quantity > oldItem.quantity
        }

        // 1. Prepare and atomically execute transactional database save operation
        val finalMergedEntity = Utils2.mergeSaleEntities(localSale, saleEntity, quantityChanged)

        // A pending-order alert needs an existing sale whose items grew while it is still UNPAID
        // and not rejected. The status is trimmed and uppercased, so " rejected " also blocks the
        // alert.
        val shouldNotifyPendingOrder =
            localSale != null && quantityChanged && localSale.paymentStatus == "UNPAID" &&
                localSale.status.trim().uppercase() != "REJECTED"

        // Pruning runs only when the local sale is fully synced and actually has items.
        val shouldRunPostCommitPrune =
            localSale?.syncStatus == "SYNCED" && localItems.isNotEmpty()

        // Items, payments and the merged sale are written in one transaction, so a failure part
        // way leaves none of them applied.
        manager.database.withTransaction {
            itemEntities.forEach { newItem ->
                val oldItem = localItemsById[newItem.id]
                // Only new items or items whose quantity grew are written, so a lower remote
                // quantity never overwrites the local row.
                if (oldItem == null || newItem.quantity > oldItem.quantity) {
                    manager.saleItemDao.insertAll(listOf(newItem))
                }
            }
            if (shouldRunPostCommitPrune) {
                // Local items whose ids are missing from the remote list are physically deleted,
                // which leaves the sale's items matching the remote ones.
                val remoteItemIds = itemEntities.map { it.id }.toSet()
                localItemsById.values
                    .filter { localItem -> localItem.id !in remoteItemIds }
                    .forEach { localItem -> manager.saleItemDao.physicalDeleteLocalOnly(saleId, localItem.id) }
            }
            // Remote payments are only inserted here; local payments absent from the document are
            // left untouched.
            if (paymentEntities.isNotEmpty()) {
                manager.salePaymentDao.insertAll(paymentEntities)
            }
            // The sale row is written last, with its syncStatus taken from the merged entity; it
            // replaces the local row of a sale the device already has.
            manager.saleDao.upsertAll(listOf(finalMergedEntity))
        }

        // 2. Stale orders are rejected instead of being alerted
        val isExpired = SaleExpiryRules.isSaleExpired(finalMergedEntity)
        // Expiry is checked on the committed merged entity, and rejection runs in its own
        // transaction after the save. The early return means an expired order never reaches the
        // alert logic.
        if (isExpired) {
            manager.database.withTransaction {
                manager.rejectStaleSale(storeId, saleId)
            }
            // Integer division truncates the age, so 90,000,000 ms becomes 25 hours.
            val ageHours = (System.currentTimeMillis() - finalMergedEntity.createdAt) / (1000L * 60 * 60)
            manager.logger.logInfo("RealtimeFirestoreSyncManager", "Auto-rejected stale order $saleId (created at ${finalMergedEntity.createdAt}, age ${ageHours}h).")
            // We skip firing order alerts/notifications for this expired order
            return
        }

        // 3. Order alert for new or reopened in-progress orders
        val shouldDisplayOrderNotification = !includeMetadata
        // An alert fires only for a sale new to this device or for a pending order whose items
        // grew.
        if (shouldDisplayOrderNotification && (localSale == null || shouldNotifyPendingOrder)) {
            // buildSale defaults terminalType to POS when both the document and the local sale
            // lack it, so such sales never alert.
            if (finalMergedEntity.status == "IN_PROGRESS" && finalMergedEntity.terminalType != "POS") {
                manager.orderNotifier.notifyOrder(finalMergedEntity.totalAmount, saleId, finalMergedEntity.receiptNumber)
            }
        }
    }

    /**
     * Reads a paise value from the map, falling back to the existing value,
     * then to the rounded rupee amount.
     */
    private fun paise(data: Map<String, Any?>, key: String, amount: Double, existing: Long?): Long =
        (data[key] as? Number)?.toLong()
            ?: existing
            ?: kotlin.math.round(amount * 100).toLong()

    private fun buildSale(data: Map<String, Any?>, localSale: SaleEntity?, saleId: String): SaleEntity {
        // Each rupee amount comes from the document. Its paise twin prefers the document's paise
        // key, then the local sale's value, then the rounded amount times 100. For example, 12.34
        // with neither source present gives 1234.
        val subtotal = Utils2.getDouble("subtotal", data)
        val taxAmount = Utils2.getDouble("taxAmount", data)
        val discountAmount = Utils2.getDouble("discountAmount", data)
        val deliveryChargeAmount = Utils2.getDouble("deliveryChargeAmount", data)
        val packingChargeAmount = Utils2.getDouble("packingChargeAmount", data)
        val totalAmount = Utils2.getDouble("totalAmount", data)

        // Most fields take the document value first, then the local sale's value, then a fixed
        // default such as CASH, PAID, STANDARD or COMPLETED. syncStatus is always SYNCED, and a
        // createdAt that is zero or negative falls back to the local value or the current time.
        return SaleEntity(
            id = saleId,
            clientSaleId = Utils2.getStringOrEmpty("clientSaleId", data).ifBlank { localSale?.clientSaleId ?: saleId },
            shopId = storeId,
            receiptNumber = Utils2.getStringOrEmpty("receiptNumber", data).ifBlank { localSale?.receiptNumber ?: "" },
            subtotal = subtotal,
            subtotalPaise = paise(data, "subtotalPaise", subtotal, localSale?.subtotalPaise),
            taxAmount = taxAmount,
            taxAmountPaise = paise(data, "taxAmountPaise", taxAmount, localSale?.taxAmountPaise),
            discountAmount = discountAmount,
            discountAmountPaise = paise(data, "discountAmountPaise", discountAmount, localSale?.discountAmountPaise),
            deliveryChargeAmount = deliveryChargeAmount,
            deliveryChargeAmountPaise = paise(data, "deliveryChargeAmountPaise", deliveryChargeAmount, localSale?.deliveryChargeAmountPaise),
            packingChargeAmount = packingChargeAmount,
            packingChargeAmountPaise = paise(data, "packingChargeAmountPaise", packingChargeAmount, localSale?.packingChargeAmountPaise),
            totalAmount = totalAmount,
            totalAmountPaise = paise(data, "totalAmountPaise", totalAmount, localSale?.totalAmountPaise),
            paymentMode = Utils2.getStringOrEmpty("paymentMode", data).ifBlank { localSale?.paymentMode ?: "CASH" },
            customerId = Utils2.getStringOrNull("customerId", data) ?: localSale?.customerId,
            paymentStatus = Utils2.getStringOrEmpty("paymentStatus", data).ifBlank { localSale?.paymentStatus ?: "PAID" },
            cashierId = Utils2.getStringOrEmpty("cashierId", data).ifBlank { localSale?.cashierId ?: "" },
            createdAt = Utils2.getLong("createdAt", data).takeIf { it > 0 } ?: localSale?.createdAt ?: System.currentTimeMillis(),
            syncStatus = "SYNCED",
            note = Utils2.getStringOrNull("note", data) ?: localSale?.note,
            orderType = Utils2.getStringOrEmpty("orderType", data).ifBlank { localSale?.orderType ?: "STANDARD" },
            tableId = Utils2.getStringOrNull("tableId", data) ?: localSale?.tableId,
            kitchenTicketId = Utils2.getStringOrNull("kitchenTicketId", data) ?: localSale?.kitchenTicketId,
            terminalType = Utils2.getStringOrEmpty("terminalType", data).ifBlank { localSale?.terminalType ?: "POS" },
            status = Utils2.getStringOrEmpty("status", data).ifBlank { localSale?.status ?: "COMPLETED" },
            cashReceivedAmount = (data["cashReceivedAmount"] as? Number)?.toDouble()
                ?: localSale?.cashReceivedAmount,
            changeReturnedAmount = (data["changeReturnedAmount"] as? Number)?.toDouble()
                ?: localSale?.changeReturnedAmount,
            billedByStaffName = Utils2.getStringOrNull("billedByStaffName", data) ?: localSale?.billedByStaffName,
        )
    }

    /**
     * Items are built from the document alone, with no local fallback. Paise values without a key
     * are therefore always derived from the rupee figures.
     */
    private fun buildItems(data: Map<String, Any?>, saleId: String): List<SaleItemEntity> =
        Utils2.getMapList("items", data).map { item ->
            val unitPrice = Utils2.getDouble("unitPrice", item)
            val lineTotal = Utils2.getDouble("lineTotal", item)
            val unitCost = Utils2.getDouble("unitCost", item)
            // The id can be blank when the item map lacks one, and it is then used as-is for the
            // quantity comparison and the prune check. itemStatus prefers itemStatus, then status,
            // then ACCEPTED.
            SaleItemEntity(
                id = Utils2.getStringOrEmpty("id", item),
                shopId = storeId,
                saleId = saleId,
                productId = Utils2.getStringOrEmpty("productId", item),
                productName = Utils2.getStringOrEmpty("productName", item),
                quantity = Utils2.getDouble("quantity", item),
                measurementUnit = Utils2.getStringOrEmpty("measurementUnit", item).ifBlank { "UNIT" },
                unitPrice = unitPrice,
                unitPricePaise = paise(item, "unitPricePaise", unitPrice, null),
                lineTotal = lineTotal,
                lineTotalPaise = paise(item, "lineTotalPaise", lineTotal, null),
                variantId = Utils2.getStringOrNull("variantId", item),
                variantName = Utils2.getStringOrNull("variantName", item),
                modifiersJson = Utils2.getStringOrNull("modifiersJson", item),
                unitCost = unitCost,
                unitCostPaise = paise(item, "unitCostPaise", unitCost, null),
                itemStatus = Utils2.getStringOrNull("itemStatus", item) ?: Utils2.getStringOrNull("status", item) ?: "ACCEPTED",
            )
        }

    private fun buildPayments(data: Map<String, Any?>, saleId: String): List<SalePaymentEntity> =
        Utils2.getMapList("payments", data).mapIndexed { index, payment ->
            val rawAmount = Utils2.getDouble("amount", payment)
            
            // A payment without an id gets one from its position, so the second payment of sale
            // "s1" becomes "s1_payment_1". Reordering payments remotely therefore changes these
            // generated ids.
            val resolvedId = Utils2.getStringOrEmpty("id", payment).ifBlank { "${saleId}_payment_$index" }
            
            // The method is uppercased first. UPI_QR and UPI both collapse to UPI, and any other
            // value passes through uppercased, so a blank method stays blank.
            val rawMethod = Utils2.getStringOrEmpty("method", payment).uppercase()
            val resolvedMethod = when (rawMethod) {
                "CASH" -> "CASH"
                "UPI_QR", "UPI" -> "UPI"
                "CARD" -> "CARD"
                else -> rawMethod
            }

            // A createdAt that is missing or not positive becomes the current time, so it differs
            // on each time the same document is processed.
            SalePaymentEntity(
                id = resolvedId,
                shopId = storeId,
                saleId = saleId,
                method = resolvedMethod,
                amount = rawAmount,
                amountPaise = paise(payment, "amountPaise", rawAmount, null),
                createdAt = Utils2.getLong("createdAt", payment).takeIf { it > 0 } ?: System.currentTimeMillis(),
                syncStatus = "SYNCED",
            )
        }
}

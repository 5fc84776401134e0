/*
 * Keys of the sync queue. A queue row's id and idempotency key are both
 * "shopId:entityType:operation:entityId", so queuing the same change twice keeps one row (the
 * database migrations build the same keys in SQL).
 */
package app.sync

import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity

object SyncKeys {
    fun idempotencyKey(shopId: String, entityType: String, operation: String, entityId: String): String =
        "$shopId:$entityType:$operation:$entityId"

    /** The same key as [idempotencyKey], under the names the sale queue uses. */
    fun makeKey(shopId: String, entityType: String, operationType: String, entityKey: String): String =
        idempotencyKey(shopId, entityType, operationType, entityKey)

    /** A queue row's id: the same key as [idempotencyKey]. */
    fun queueId(shopId: String, entityType: String, operation: String, entityId: String): String =
        idempotencyKey(shopId, entityType, operation, entityId)

    /** A pending queue row for one change of one record. */
    fun entry(shopId: String, entityType: String, operation: String, entityId: String): SyncQueueEntity {
        val key = idempotencyKey(shopId, entityType, operation, entityId)
        return SyncQueueEntity(
            id = key,
            entityType = entityType,
            entityId = entityId,
            operation = operation,
            shopId = shopId,
            idempotencyKey = key
        )
    }

    /** Queue row that uploads a new stock movement. */
    fun stockMovementEntry(shopId: String, movementId: String): SyncQueueEntity =
        entry(shopId, "STOCK_MOVEMENT", "APPEND", movementId)

    /** Queue row that uploads a saved purchase. */
    fun purchaseEntry(shopId: String, purchaseId: String): SyncQueueEntity =
        entry(shopId, "PURCHASE", "UPSERT", purchaseId)
}

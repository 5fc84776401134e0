/*
 * Room entity for one row of the `sync_queue` table: a pending change (entity type, id and
 * operation) of one shop, with its idempotency key, status, retry count, last error and times.
 */
package com.oblelin.datafleepos.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A new entry starts PENDING with no retries; its idempotency key defaults to its id, and both
 * times are stamped at construction.
 */
@Entity(tableName = "sync_queue")
data class SyncQueueEntity(
    @PrimaryKey val id: String,
    val entityType: String,
    val entityId: String,
    val operation: String,
    val shopId: String,
    val idempotencyKey: String = id,
    val status: String = "PENDING",
    val retryCount: Int = 0,
    val errorMessage: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = createdAt,
    val lastAttemptAt: Long? = null,
    val syncedAt: Long? = null
) {
    companion object {
        /** Statuses that close an entry: nothing more is sent for it. */
        val FINAL_STATUSES = listOf("SYNCED", "LOST", "SUPERSEDED")
    }
}

/*
 * Stores the sync queue. Each method builds a query, update or insert object and passes it with db
 * to a shared runner, or, for the observe methods, to a stream builder along with the sync_queue
 * table name. Methods that filter by a list of statuses or entity types build their SQL at call
 * time, because the number of placeholders depends on the list size, and the same list then
 * travels inside the query object. Reads pass the flags true, false to the runner and writes pass
 * false, true.
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection



import androidx.room.RoomDatabase
import kotlinx.coroutines.flow.Flow
import androidx.room.coroutines.createFlow
import androidx.room.util.performSuspending
import androidx.room.util.appendPlaceholders

import com.oblelin.datafleepos.data.local.db.dao.SyncQueueDao
import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity

class SyncQueueDao_Impl(val db: RoomDatabase) : SyncQueueDao {
    val insertionAdapter = EntityInsertAdapter(20)

    /**
     * Delete sync queue for shop.
     */
    override suspend fun deleteSyncQueueForShop(shopId: String) {
        val query = ShopDataQuery(shopId, 24)
        performSuspending(db, false, true, query)
    }

    /**
     * Insert sync queue entries.
     */
    override suspend fun insertSyncQueueEntries(entries: List<SyncQueueEntity>) {
        // The whole list goes into one InsertAction, so a single runner call covers every entry.
        val action = { connection: SQLiteConnection -> insertionAdapter.insert(connection, entries) }
        performSuspending(db, false, true, action)
    }

    /**
     * Get pending sync entries excluding closed statuses.
     */
    override suspend fun getPendingSyncEntries(shopId: String, closedStatuses: List<String>): List<SyncQueueEntity> {
        val builder = StringBuilder()
        builder.append("SELECT * FROM sync_queue WHERE shopId = ? AND status NOT IN (")
        // closedStatuses.size goes to appendPlaceholders with the builder, and the list itself goes into the
        // query object below, so both must come from the same list.
        appendPlaceholders(builder, closedStatuses.size)
        // Entries come back with the oldest createdAt first.
        val sql = builder.append(") ORDER BY createdAt ASC").toString()
        val query = RoomQueryTask(sql, shopId, closedStatuses, 8)
        return performSuspending(db, true, false, query) as List<SyncQueueEntity>
    }

    /**
     * Find sync queue entry.
     */
    override suspend fun countUnsynced(shopId: String): Int {
        val query = ShopDataQuery(shopId, 23)
        return performSuspending(db, true, false, query) as Int
    }

    /**
     * Delete synced before.
     */
    override suspend fun deleteSyncedBefore(olderThan: Long): Int {
        // Kind 0 selects the sync_queue branch of SyncQueueCleanup, which deletes SYNCED rows
        // whose syncedAt is before olderThan, and the runner's result is returned as the Int.
        val cleanup = SyncQueueCleanup(olderThan, 0)
        return performSuspending(db, false, true, cleanup) as Int
    }

    /**
     * Insert sync queue entry.
     */
    override suspend fun insertSyncQueueEntry(entry: SyncQueueEntity) {
        val action = { connection: SQLiteConnection -> insertionAdapter.insert(connection, entry) }
        performSuspending(db, false, true, action)
    }

    /**
     * Observe unsynced count.
     */
    override fun observeUnsyncedCount(shopId: String, closedStatuses: List<String>): Flow<Int> {
        val builder = StringBuilder()
        builder.append("SELECT COUNT(*) FROM sync_queue WHERE shopId = ? AND status NOT IN (")
        appendPlaceholders(builder, closedStatuses.size)
        val sql = builder.append(")").toString()
        // The table name given to the stream builder matches the only table the SQL reads.
        val tables = arrayOf("sync_queue")
        val query = RoomQueryTask(sql, shopId, closedStatuses, 11)
        return createFlow(db, false, tables, query) as Flow<Int>
    }

    /**
     * Count by entity types.
     */
    override suspend fun countByEntityTypes(shopId: String, entityTypes: List<String>, closedStatuses: List<String>): Int {
        val builder = StringBuilder()
        builder.append("SELECT COUNT(*) FROM sync_queue WHERE shopId = ? AND entityType IN (")
        val size = entityTypes.size
        appendPlaceholders(builder, size)
        builder.append(") AND status NOT IN (")
        appendPlaceholders(builder, closedStatuses.size)
        val sql = builder.append(")").toString()
        // entityTypes.size is used for the first IN list and is also passed to the query.
        // Placeholders run shopId, then the entity types, then the closed statuses, so 2 types and
        // 3 statuses take positions 1, 2 to 3 and 4 to 6.
        val query = IdListCountQuery(sql, shopId, ArrayList(entityTypes), size, closedStatuses)
        return performSuspending(db, true, false, query) as Int
    }

    /**
     * Find by entity and id.
     */
    override suspend fun getSyncedEntityIds(shopId: String, entityType: String): List<String> {
        val query = SqlConnectionAction(shopId, entityType, 3)
        return performSuspending(db, true, false, query) as List<String>
    }

    /**
     * Delete by entity types.
     */
    override suspend fun deleteByEntityTypes(shopId: String, entityTypes: List<String>) {
        val builder = StringBuilder()
        builder.append("DELETE FROM sync_queue WHERE shopId = ? AND entityType IN (")
        appendPlaceholders(builder, entityTypes.size)
        val sql = builder.append(")").toString()
        // Here entityTypes fill the IN list, so matching rows are removed whatever their status.
        val query = RoomQueryTask(sql, shopId, entityTypes, 9)
        performSuspending(db, false, true, query)
    }

    /**
     * Get retryable entries excluding closed statuses.
     */
    override suspend fun getRetryableEntries(shopId: String, closedStatuses: List<String>): List<SyncQueueEntity> {
        val builder = StringBuilder()
        builder.append("SELECT * FROM sync_queue WHERE shopId = ? AND status NOT IN (")
        val size = closedStatuses.size
        appendPlaceholders(builder, size)
        // Rows with fewer retries come first and ties are ordered by createdAt. The LIMIT value is
        // a placeholder rather than part of the text.
        val sql = builder.append(") ORDER BY retryCount ASC, createdAt ASC LIMIT ").append("?").toString()
        // The list and its size both go to the query, and the LIMIT placeholder comes after the
        // last status.
        val query = LimitedListQuery(sql, shopId, closedStatuses, size, 1)
        return performSuspending(db, true, false, query) as List<SyncQueueEntity>
    }

    /**
     * Update retry state.
     */
    override suspend fun markFailed(entityId: String, updatedAt: Long, errorMessage: String?, lastAttemptAt: Long) {
        // SqlStatementBlock's failure mode takes entityId last, and adds one to retryCount.
        val update = SqlStatementBlock(updatedAt, errorMessage, lastAttemptAt, entityId)
        performSuspending(db, false, true, update)
    }

    /**
     * Mark synced at specific time.
     */
    override suspend fun markSyncedAt(entityId: String, syncedAt: Long, expectedUpdatedAt: Long): Int {
        // SalesReportQuery's sync constructor takes the sync time, the entry id and the updatedAt
        // the entry must still have. The Int the runner yields is returned.
        val update = SalesReportQuery(syncedAt, entityId, expectedUpdatedAt)
        return performSuspending(db, false, true, update) as Int
    }

    /**
     * Observe sync queue.
     */
    override fun observeLostCount(shopId: String): Flow<Int> {
        val tables = arrayOf("sync_queue")
        val query = ShopDataQuery(shopId, 22)
        return createFlow(db, false, tables, query) as Flow<Int>
    }

    /**
     * Set error message and update time on all open entries of a shop.
     */
    override suspend fun markFailedForShop(shopId: String, updatedAt: Long, errorMessage: String, closedStatuses: List<String>) {
        val builder = StringBuilder()
        // Only updatedAt and errorMessage change and status is left as it is, so the affected
        // entries still fall outside closedStatuses after this call.
        builder.append("UPDATE sync_queue SET updatedAt = ?, errorMessage = ? WHERE shopId = ? AND status NOT IN (")
        appendPlaceholders(builder, closedStatuses.size)
        val sql = builder.append(")").toString()
        // Placeholders run updatedAt, errorMessage, shopId, then the closed statuses, which
        // matches the order of the arguments here.
        val update = SqlBatchUpdate(sql, updatedAt, errorMessage, shopId, closedStatuses)
        performSuspending(db, false, true, update)
    }

    /**
     * Update sync status.
     */
    override suspend fun updateSyncStatus(
        entityId: String,
        status: String,
        updatedAt: Long,
        errorMessage: String?,
        lastAttemptAt: Long?,
        syncedAt: Long?
    ) {
        // The update object receives status first and entityId last.
        val update = SyncQueueStatusUpdate(status, updatedAt, errorMessage, lastAttemptAt, syncedAt, entityId)
        performSuspending(db, false, true, update)
    }

    /**
     * Observe pending count.
     */
    override fun observeFailedCount(shopId: String): Flow<Int> {
        val tables = arrayOf("sync_queue")
        val query = ShopDataQuery(shopId, 21)
        return createFlow(db, false, tables, query) as Flow<Int>
    }

    override suspend fun findSyncQueueEntry(id: String): SyncQueueEntity? {
        val query = ShopDataQuery(id, 20)
        return performSuspending(db, true, false, query) as SyncQueueEntity?
    }

    /**
     * Observe sync queue ordered.
     */
    override fun observeSyncQueueOrdered(shopId: String, closedStatuses: List<String>): Flow<List<SyncQueueEntity>> {
        val builder = StringBuilder()
        builder.append("SELECT * FROM sync_queue WHERE shopId = ? AND status NOT IN (")
        appendPlaceholders(builder, closedStatuses.size)
        // Newest first, the reverse of the order in getPendingSyncEntries.
        val sql = builder.append(") ORDER BY createdAt DESC").toString()
        val tables = arrayOf("sync_queue")
        val query = RoomQueryTask(sql, shopId, closedStatuses, 10)
        return createFlow(db, false, tables, query) as Flow<List<SyncQueueEntity>>
    }
}

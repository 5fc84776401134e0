/*
 * Stores the sync queue. Each method builds a query, update or insert object and passes it with db
 * to a shared runner, or, for the observe methods, to a stream builder along with the sync_queue
 * table name. Methods that filter by a list of statuses or entity types build their SQL at call
 * time, because the number of placeholders depends on the list size, and the same list then
 * travels inside the query object. Reads pass the flags true, false to the runner and writes pass
 * false, true.
 */
package app.data.dao

import actions.InsertAction
import com.oblelin.datafleepos.data.local.db.dao.SyncQueueDao
import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity

class SyncQueueDao_Impl(val db: n2.u_2) : SyncQueueDao {
    val insertAdapter = DaoInsertAdapter(20)

    /**
     * Delete sync queue for shop.
     */
    override suspend fun deleteSyncQueueForShop(shopId: String) {
        val query = SyncQueueQuery(shopId, 24)
        t2.h_2.o(db, query, false, true)
    }

    /**
     * Insert sync queue entries.
     */
    override suspend fun insertSyncQueueEntries(entries: List<SyncQueueEntity>) {
        // The whole list goes into one InsertAction, so a single runner call covers every entry.
        val action = InsertAction(23, this, entries)
        t2.h_2.o(db, action, false, true)
    }

    /**
     * Get pending sync entries excluding closed statuses.
     */
    override suspend fun getPendingSyncEntries(shopId: String, closedStatuses: List<String>): List<SyncQueueEntity> {
        val builder = StringBuilder()
        builder.append("SELECT * FROM sync_queue WHERE shopId = ? AND status NOT IN (")
        // closedStatuses.size goes to t2.h_2.a with the builder, and the list itself goes into the
        // query object below, so both must come from the same list.
        t2.h_2.a(closedStatuses.size, builder)
        // Entries come back with the oldest createdAt first.
        val sql = builder.append(") ORDER BY createdAt ASC").toString()
        val query = StringListQuery(sql, shopId, closedStatuses, 8)
        return t2.h_2.o(db, query, true, false)
    }

    /**
     * Find sync queue entry.
     */
    override suspend fun findSyncQueueEntry(id: String): SyncQueueEntity? {
        val query = SyncQueueQuery(id, 23)
        return t2.h_2.o(db, query, true, false)
    }

    /**
     * Delete synced before.
     */
    override suspend fun deleteSyncedBefore(olderThan: Long): Int {
        // Kind 0 selects the sync_queue branch of SyncQueueCleanup, which deletes SYNCED rows
        // whose syncedAt is before olderThan, and the runner's result is returned as the Int.
        val cleanup = SyncQueueCleanup(olderThan, 0)
        return t2.h_2.o(db, cleanup, false, true)
    }

    /**
     * Insert sync queue entry.
     */
    override suspend fun insertSyncQueueEntry(entry: SyncQueueEntity) {
        val action = InsertAction(24, this, entry)
        t2.h_2.o(db, action, false, true)
    }

    /**
     * Observe unsynced count.
     */
    override fun observeUnsyncedCount(shopId: String, closedStatuses: List<String>): p2.j<Int> {
        val builder = StringBuilder()
        builder.append("SELECT COUNT(*) FROM sync_queue WHERE shopId = ? AND status NOT IN (")
        t2.h_2.a(closedStatuses.size, builder)
        val sql = builder.append(")").toString()
        // The table name given to the stream builder matches the only table the SQL reads.
        val tables = arrayOf("sync_queue")
        val query = StringListQuery(sql, shopId, closedStatuses, 11)
        return xf.b_2.s(db, false, tables, query)
    }

    /**
     * Count by entity types.
     */
    override suspend fun countByEntityTypes(shopId: String, entityTypes: List<String>, closedStatuses: List<String>): Int {
        val builder = StringBuilder()
        builder.append("SELECT COUNT(*) FROM sync_queue WHERE shopId = ? AND entityType IN (")
        val size = entityTypes.size
        t2.h_2.a(size, builder)
        builder.append(") AND status NOT IN (")
        t2.h_2.a(closedStatuses.size, builder)
        val sql = builder.append(")").toString()
        // entityTypes.size is used for the first IN list and is also passed to the query.
        // Placeholders run shopId, then the entity types, then the closed statuses, so 2 types and
        // 3 statuses take positions 1, 2 to 3 and 4 to 6.
        val query = EntityTypeCountQuery(sql, shopId, entityTypes, size, closedStatuses)
        return t2.h_2.o(db, query, true, false)
    }

    /**
     * Find by entity and id.
     */
    override suspend fun findByEntityAndId(entityType: String, entityId: String): SyncQueueEntity? {
        val query = EntityLookupQuery(entityType, entityId, 3)
        return t2.h_2.o(db, query, true, false)
    }

    /**
     * Delete by entity types.
     */
    override suspend fun deleteByEntityTypes(shopId: String, entityTypes: List<String>) {
        val builder = StringBuilder()
        builder.append("DELETE FROM sync_queue WHERE shopId = ? AND entityType IN (")
        t2.h_2.a(entityTypes.size, builder)
        val sql = builder.append(")").toString()
        // Here entityTypes fill the IN list, so matching rows are removed whatever their status.
        val query = StringListQuery(sql, shopId, entityTypes, 9)
        t2.h_2.o(db, query, false, true)
    }

    /**
     * Get retryable entries excluding closed statuses.
     */
    override suspend fun getRetryableEntries(shopId: String, closedStatuses: List<String>): List<SyncQueueEntity> {
        val builder = StringBuilder()
        builder.append("SELECT * FROM sync_queue WHERE shopId = ? AND status NOT IN (")
        val size = closedStatuses.size
        t2.h_2.a(size, builder)
        // Rows with fewer retries come first and ties are ordered by createdAt. The LIMIT value is
        // a placeholder rather than part of the text.
        val sql = builder.append(") ORDER BY retryCount ASC, createdAt ASC LIMIT ").append("?").toString()
        // The list and its size both go to the query, and the LIMIT placeholder comes after the
        // last status.
        val query = LimitedListQuery(sql, shopId, closedStatuses, size, 1)
        return t2.h_2.o(db, query, true, false)
    }

    /**
     * Update retry state.
     */
    override suspend fun updateRetryState(entityId: String, retryCount: Long, errorMessage: String, lastAttemptAt: Long) {
        // RetryStateUpdate takes entityId last, after the retry values.
        val update = RetryStateUpdate(retryCount, errorMessage, lastAttemptAt, entityId)
        t2.h_2.o(db, update, false, true)
    }

    /**
     * Mark synced at specific time.
     */
    override suspend fun markSyncedAt(entityId: String, syncedAt: Long, updatedAt: Long): Int {
        // SyncedAtUpdate takes updatedAt, entityId and syncedAt in that order, which differs from
        // this method's order. The Int the runner yields is returned.
        val update = SyncedAtUpdate(updatedAt, entityId, syncedAt)
        return t2.h_2.o(db, update, false, true)
    }

    /**
     * Observe sync queue.
     */
    override fun observeSyncQueue(shopId: String): p2.j<List<SyncQueueEntity>> {
        val tables = arrayOf("sync_queue")
        val query = SyncQueueQuery(shopId, 22)
        return xf.b_2.s(db, false, tables, query)
    }

    /**
     * Set error message and update time on all open entries of a shop.
     */
    override suspend fun markFailedForShop(shopId: String, updatedAt: Long, errorMessage: String, closedStatuses: List<String>) {
        val builder = StringBuilder()
        // Only updatedAt and errorMessage change and status is left as it is, so the affected
        // entries still fall outside closedStatuses after this call.
        builder.append("UPDATE sync_queue SET updatedAt = ?, errorMessage = ? WHERE shopId = ? AND status NOT IN (")
        t2.h_2.a(closedStatuses.size, builder)
        val sql = builder.append(")").toString()
        // Placeholders run updatedAt, errorMessage, shopId, then the closed statuses, which
        // matches the order of the arguments here.
        val update = ShopErrorUpdate(sql, updatedAt, errorMessage, shopId, closedStatuses)
        t2.h_2.o(db, update, false, true)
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
        t2.h_2.o(db, update, false, true)
    }

    /**
     * Observe pending count.
     */
    override fun observePendingCount(shopId: String): p2.j<Int> {
        val tables = arrayOf("sync_queue")
        val query = SyncQueueQuery(shopId, 21)
        return xf.b_2.s(db, false, tables, query)
    }

    override suspend fun getSyncQueueEntries(shopId: String): List<SyncQueueEntity> {
        val query = SyncQueueQuery(shopId, 20)
        return t2.h_2.o(db, query, true, false)
    }

    /**
     * Observe sync queue ordered.
     */
    override fun observeSyncQueueOrdered(shopId: String, closedStatuses: List<String>): p2.j<List<SyncQueueEntity>> {
        val builder = StringBuilder()
        builder.append("SELECT * FROM sync_queue WHERE shopId = ? AND status NOT IN (")
        t2.h_2.a(closedStatuses.size, builder)
        // Newest first, the reverse of the order in getPendingSyncEntries.
        val sql = builder.append(") ORDER BY createdAt DESC").toString()
        val tables = arrayOf("sync_queue")
        val query = StringListQuery(sql, shopId, closedStatuses, 10)
        return xf.b_2.s(db, false, tables, query)
    }
}

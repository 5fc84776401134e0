/*
 * Reads a shop's sync queue entries whose status is outside a list, with a row limit. Room's query
 * class for it was not part of the recovered sources; written from
 * SyncQueueDao_Impl.getRetryableEntries, whose SQL ends in "LIMIT ?".
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection
import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity

/** Binds shopId, then the [statuses] list ([size] entries), then [limit] in the LIMIT slot. */
class LimitedListQuery(
    val sql: String,
    val shopId: String,
    val statuses: List<String>,
    val size: Int,
    val limit: Int,
) : (SQLiteConnection) -> List<SyncQueueEntity> {
    override fun invoke(connection: SQLiteConnection): List<SyncQueueEntity> =
        connection.prepare(sql).use { statement ->
            statement.bindAll(arrayOf(shopId, *statuses.toTypedArray()))
            statement.bindLong(size + 2, limit.toLong())
            val row = Row(statement)
            buildList { while (statement.step()) add(row.syncQueueEntry()) }
        }
}

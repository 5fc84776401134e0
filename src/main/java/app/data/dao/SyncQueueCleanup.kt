/*
 * Deletes old rows from one of two tables, chosen by kind, when the database runner calls invoke
 * with a connection. Each branch closes its statement in finally.
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection
import androidx.room.util.getTotalChangedRows

/**
 * Deletes rows older than [olderThan] and returns the number of deleted rows.
 * Kind 0 clears synced sync queue entries, any other kind clears system logs.
 */
class SyncQueueCleanup(val olderThan: Long, val kind: Int) : (Any?) -> Any? {

    override fun invoke(o: Any?): Any? {
        val changedRows = when (kind) {
            0 -> {
                val connection = o as SQLiteConnection
                // Only SYNCED rows whose syncedAt is strictly before olderThan are deleted, so
                // with olderThan 1000 a row synced at 1000 stays. SYNCED rows with a null syncedAt
                // are never deleted.
                val statement = connection.prepare("DELETE FROM sync_queue WHERE status = ? AND syncedAt IS NOT NULL AND syncedAt < ?")
                try {
                    statement.bindText(1, "SYNCED")
                    statement.bindLong(2, olderThan)
                    statement.step()
                    getTotalChangedRows(connection)
                } finally {
                    statement.close()
                }
            }
            else -> {
                // Any kind other than 0, such as 1 or -1, ends up here and clears system_logs by
                // createdAt, also strictly before olderThan.
                val connection = o as SQLiteConnection
                val statement = connection.prepare("DELETE FROM system_logs WHERE createdAt < ?")
                try {
                    statement.bindLong(1, olderThan)
                    statement.step()
                    getTotalChangedRows(connection)
                } finally {
                    statement.close()
                }
            }
        }
        return changedRows
    }
}

/*
 * Sets the status of one sync_queue row, found by its id column matching entityId, and writes
 * updatedAt, errorMessage, lastAttemptAt and syncedAt in the same statement. The database runner
 * calls invoke with the connection, and the statement is closed in finally even when execution
 * throws.
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection

/**
 * Updates status, timestamps and error message of one sync queue entry.
 */
class SyncQueueStatusUpdate(
    val status: String,
    val updatedAt: Long,
    val errorMessage: String?,
    val lastAttemptAt: Long?,
    val syncedAt: Long?,
    val entityId: String
) : (Any?) -> Any? {

    override fun invoke(o: Any?): Any? {
        val connection = o as SQLiteConnection
        val statement = connection.prepare("\n        UPDATE sync_queue\n        SET status = ?,\n            updatedAt = ?,\n            errorMessage = ?,\n            lastAttemptAt = ?,\n            syncedAt = ?\n        WHERE id = ?\n        ")
        try {
            statement.bindText(1, status)
            statement.bindLong(2, updatedAt)
            if (errorMessage == null) {
                statement.bindNull(3)
            } else {
                statement.bindText(3, errorMessage)
            }
            // Like errorMessage and syncedAt, a null lastAttemptAt is bound as NULL.
            if (lastAttemptAt == null) {
                statement.bindNull(4)
            } else {
                statement.bindLong(4, lastAttemptAt)
            }
            if (syncedAt == null) {
                statement.bindNull(5)
            } else {
                statement.bindLong(5, syncedAt)
            }
            statement.bindText(6, entityId)
            statement.step()
        } finally {
            statement.close()
        }
        return Unit
    }
}

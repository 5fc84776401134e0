/*
 * Room's statement helpers under the name the recovered DAO code calls them by: column lookup by
 * name, IN-list placeholders, the changed-row count and the suspending runner of a connection
 * block. Each hands on to androidx.room.util.
 */
package app.sqlite.util

import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

object StatementColumns {
    /** The index of the named result column; throws when the statement has no such column. */
    @JvmStatic
    fun columnIndex(statement: SQLiteStatement, name: String): Int = getColumnIndexOrThrow(statement, name)

    @JvmStatic
    fun appendPlaceholders(count: Int, builder: StringBuilder) = appendPlaceholders(builder, count)

    /** Rows changed by the last statement run on the connection. */
    @JvmStatic
    fun changes(connection: SQLiteConnection): Int = getTotalChangedRows(connection)

    @JvmStatic
    fun countChanges(connection: SQLiteConnection): Int = getTotalChangedRows(connection)

    /** Runs block on a connection of the database; the result is typed by the caller. */
    @Suppress("UNCHECKED_CAST")
    suspend fun <R> performInTransaction(database: RoomDatabase, block: (SQLiteConnection) -> Any?, readOnly: Boolean, inTransaction: Boolean): R =
        performSuspending(database, readOnly, inTransaction, block) as R
}

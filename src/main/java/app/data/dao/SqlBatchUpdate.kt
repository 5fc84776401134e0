/*
 * Runs a caller-supplied SQL write once. It binds timestamp, shopId and status to placeholders 1
 * to 3 and each id, in list order, to 4 onward, so the sql is expected to hold 3 + ids.size
 * placeholders in that order. The statement is closed even on failure.
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection

class SqlBatchUpdate(
    val sql: String,
    val timestamp: Long,
    val shopId: String,
    val status: String,
    val ids: List<String>
) : (SQLiteConnection) -> Unit {

    override fun invoke(connection: SQLiteConnection) {
        val statement = connection.prepare(sql)
        try {
            statement.bindLong(1, timestamp)
            statement.bindText(2, shopId)
            statement.bindText(3, status)
            // The ids fill the placeholders after the three fixed ones.
            ids.forEachIndexed { index, id ->
                statement.bindText(index + 4, id)
            }
            statement.step()
        } finally {
            statement.close()
        }
    }
}

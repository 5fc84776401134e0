/*
 * Reads one page of a shop's sales, newest first, after a (createdAt, id) cursor. Room's query
 * class for it was not part of the recovered sources; written from SaleDao_Impl.getSalesPage.
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection
import com.oblelin.datafleepos.data.local.entity.SaleEntity

/** Rows strictly after the cursor in (createdAt DESC, id DESC) order; at most [limit]. */
class SalesPageQuery(
    val shopId: String,
    val cursor: String,
    val cursorId: String,
    val limit: Int,
    val kind: Int,
) : (SQLiteConnection) -> List<SaleEntity> {
    override fun invoke(connection: SQLiteConnection): List<SaleEntity> =
        connection.prepare("SELECT * FROM sales WHERE shopId = ? AND (createdAt < ? OR (createdAt = ? AND id < ?)) ORDER BY createdAt DESC, id DESC LIMIT ?").use { statement ->
            statement.bindAll(arrayOf(shopId, cursor, cursor, cursorId))
            statement.bindLong(5, limit.toLong())
            val row = Row(statement)
            buildList { while (statement.step()) add(row.sale()) }
        }
}

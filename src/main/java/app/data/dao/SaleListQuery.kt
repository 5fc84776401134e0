/*
 * Reads every sale of a shop, newest first. Room's query class for it was not part of the
 * recovered sources; written from SaleDao_Impl.loadSales.
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection
import com.oblelin.datafleepos.data.local.entity.SaleEntity

class SaleListQuery(val shopId: String, val kind: Int) : (SQLiteConnection) -> List<SaleEntity> {
    override fun invoke(connection: SQLiteConnection): List<SaleEntity> =
        connection.rows("SELECT * FROM sales WHERE shopId = ? ORDER BY createdAt DESC", shopId) { it.sale() }
}

/*
 * Stores and reads printer health records for a shop through the same runner and stream helpers as
 * the other DAOs: a stream over printer_health, a one-shot list read and an insert. The read
 * passes true, false and the insert passes false, true.
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection



import androidx.room.RoomDatabase
import kotlinx.coroutines.flow.Flow
import androidx.room.coroutines.createFlow
import androidx.room.util.performSuspending

import com.oblelin.datafleepos.data.local.db.dao.PrinterHealthDao
import com.oblelin.datafleepos.data.local.entity.PrinterHealthEntity

class PrinterHealthDao_Impl(val db: RoomDatabase) : PrinterHealthDao {
    val insertionAdapter = EntityInsertAdapter(9)

    override fun observePrinterHealth(shopId: String): Flow<PrinterHealthEntity?> {
        val tables = arrayOf("printer_health")
        val query = ShopDataQuery2(shopId, 6)
        return createFlow(db, false, tables, query) as Flow<PrinterHealthEntity?>
    }

    override suspend fun getPrinterHealth(shopId: String): PrinterHealthEntity? {
        val query = ShopDataQuery2(shopId, 7)
        return performSuspending(db, true, false, query) as PrinterHealthEntity?
    }

    override suspend fun insertPrinterHealth(health: PrinterHealthEntity) {
        val action = { connection: SQLiteConnection -> insertionAdapter.insert(connection, health) }
        performSuspending(db, false, true, action)
    }
}

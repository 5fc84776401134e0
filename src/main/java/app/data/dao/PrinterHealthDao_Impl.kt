/*
 * Stores and reads printer health records for a shop through the same runner and stream helpers as
 * the other DAOs: a stream over printer_health, a one-shot list read and an insert. The read
 * passes true, false and the insert passes false, true.
 */
package app.data.dao

import actions.InsertAction
import com.oblelin.datafleepos.data.local.db.dao.PrinterHealthDao
import com.oblelin.datafleepos.data.local.entity.PrinterHealthEntity

class PrinterHealthDao_Impl(val db: n2.u_2) : PrinterHealthDao {
    val insertAdapter = DaoInsertAdapter(9)

    override fun observePrinterHealth(shopId: String): p2.j<List<PrinterHealthEntity>> {
        val tables = arrayOf("printer_health")
        val query = PrintQuery(shopId, 6)
        return xf.b_2.s(db, false, tables, query)
    }

    override suspend fun getPrinterHealth(shopId: String): List<PrinterHealthEntity> {
        val query = PrintQuery(shopId, 7)
        return t2.h_2.o(db, query, true, false)
    }

    override suspend fun insertPrinterHealth(health: PrinterHealthEntity) {
        val action = InsertAction(14, this, health)
        t2.h_2.o(db, action, false, true)
    }
}

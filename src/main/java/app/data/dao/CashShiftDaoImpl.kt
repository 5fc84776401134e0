// Not built: the recovered text of CashShiftDao_Impl (the built copy, app/data/dao/CashShiftDao_Impl.kt); kept as found.
/*
 * Implements the cash shift DAO by wrapping each operation in an action object and passing it to
 * the ConnectionManager. Reads go through performInTransaction with (true, false) and writes with
 * (false, true). The observe methods build flows over the cash_shifts table name. The numeric kind
 * given to ShopQuery selects which query runs.
 */
package app.data.dao

import app.dao.ShopQuery
import app.dispatch2.DatabaseAction
import com.oblelin.datafleepos.data.local.db.dao.CashShiftDao
import com.oblelin.datafleepos.data.local.entity.CashShiftEntity
import db.FilteredFlow
import app.database.ConnectionManager
import app.sqlutil.StatementColumns
import app.flow.CoroutineContextKt

class CashShiftDaoImpl(val database: ConnectionManager) : CashShiftDao {
    /**
     * Write actions receive this DAO itself rather than the adapter.
     */
    val converter = EntityInsertAdapter(0)

    override fun observeShifts(shopId: String): FilteredFlow {
        return CoroutineContextKt.createFlow(database, false, arrayOf("cash_shifts"), ShopQuery(shopId, 2))
    }

    override suspend fun deleteShifts(ids: List<String>) {
        val action = DatabaseAction(2, this, ids)
        StatementColumns.performInTransaction(database, action, false, true)
    }

    override suspend fun getShiftById(id: String): CashShiftEntity? {
        // getShiftById and findShift differ only in the ShopQuery kind, 1 versus 4.
        return StatementColumns.performInTransaction(database, ShopQuery(id, 1), true, false)
    }

    override suspend fun findShift(shiftId: String): CashShiftEntity? {
        return StatementColumns.performInTransaction(database, ShopQuery(shiftId, 4), true, false)
    }

    override fun observeOpenShift(shopId: String): FilteredFlow {
        return CoroutineContextKt.createFlow(database, false, arrayOf("cash_shifts"), ShopQuery(shopId, 3))
    }

    override suspend fun insertShift(entity: CashShiftEntity) {
        val action = DatabaseAction(1, this, entity)
        StatementColumns.performInTransaction(database, action, false, true)
    }
}

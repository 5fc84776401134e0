/*
 * Implements the cash shift DAO by wrapping each operation in an action object and passing it to
 * the ConnectionManager. Reads go through performInTransaction with (true, false) and writes with
 * (false, true). The observe methods build flows over the cash_shifts table name. The numeric kind
 * given to ShopQuery selects which query runs.
 */
package app.data.dao

import androidx.sqlite.SQLiteConnection

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending


import kotlinx.coroutines.flow.Flow
import androidx.room.coroutines.createFlow

import app.dao.ShopQuery
import com.oblelin.datafleepos.data.local.db.dao.CashShiftDao
import com.oblelin.datafleepos.data.local.entity.CashShiftEntity

class CashShiftDao_Impl(val database: RoomDatabase) : CashShiftDao {
    /**
     * Write actions receive this DAO itself rather than the adapter.
     */
    val converter = EntityInsertAdapter(0)

    override fun observeOpenShift(shopId: String): Flow<CashShiftEntity?> {
        return createFlow(database, false, arrayOf("cash_shifts"), ShopQuery(shopId, 2)) as Flow<CashShiftEntity?>
    }

    override suspend fun insertAll(shifts: List<CashShiftEntity>) {
        val action = { connection: SQLiteConnection -> converter.insert(connection, shifts) }
        performSuspending(database, false, true, action)
    }

    override suspend fun getOpenShift(shopId: String): CashShiftEntity? {
        // getOpenShift and getAllShifts differ only in the ShopQuery kind, 1 versus 4.
        return performSuspending(database, true, false, ShopQuery(shopId, 1)) as CashShiftEntity?
    }

    override suspend fun getAllShifts(shopId: String): List<CashShiftEntity> {
        return performSuspending(database, true, false, ShopQuery(shopId, 4)) as List<CashShiftEntity>
    }

    override fun observeShifts(shopId: String): Flow<List<CashShiftEntity>> {
        return createFlow(database, false, arrayOf("cash_shifts"), ShopQuery(shopId, 3)) as Flow<List<CashShiftEntity>>
    }

    override suspend fun insertShift(entity: CashShiftEntity) {
        val action = { connection: SQLiteConnection -> converter.insert(connection, entity) }
        performSuspending(database, false, true, action)
    }
}

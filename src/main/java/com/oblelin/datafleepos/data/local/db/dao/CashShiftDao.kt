/*
 * Data access for the cash_shifts table: open, closed and all shifts of a shop.
 * Members are those its implementation (CashShiftDao_Impl) overrides; the implementation runs each through Room.
 */
package com.oblelin.datafleepos.data.local.db.dao

import com.oblelin.datafleepos.data.local.entity.CashShiftEntity
import kotlinx.coroutines.flow.Flow

interface CashShiftDao {
    /** The shop's open shift (most recently opened), re-emitted on every change. */
    fun observeOpenShift(shopId: String): Flow<CashShiftEntity?>
    suspend fun insertAll(shifts: List<CashShiftEntity>)
    /** The shop's open shift, or null. */
    suspend fun getOpenShift(shopId: String): CashShiftEntity?
    /** All shifts of the shop, oldest opened first. */
    suspend fun getAllShifts(shopId: String): List<CashShiftEntity>
    /** The shop's most recently closed shifts (at most 20), newest close first. */
    fun observeShifts(shopId: String): Flow<List<CashShiftEntity>>
    suspend fun insertShift(entity: CashShiftEntity)
}

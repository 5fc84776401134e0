/*
 * Exposes cash-shift lookups as a callable that pushes one of two DAO flows, picked by the kind
 * fixed at construction, into a caller's collector.
 */
package app.repository

import com.oblelin.datafleepos.data.local.entity.CashShiftEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class SessionLookupCoroutine(
    private val kind: Int,
    private val repository: ShiftRepository
) {

    /** Emits the shift flow for [shopId]: kind 0 observes the open shift, any other kind the shift list. */
    suspend operator fun invoke(collector: FlowCollector<Any?>, shopId: String?) {
        // emitAll keeps collecting the chosen flow, so this call returns only once that flow
        // completes or the caller is cancelled.
        collector.emitAll(
            when (kind) {
                0 -> observeOpenShiftInternal(shopId)
                else -> observeShiftsInternal(shopId)
            }
        )
    }

    /**
     * A null or blank shop id emits a single null (or an empty list below) and completes without
     * touching the DAO.
     */
    private fun observeOpenShiftInternal(shopId: String?): Flow<CashShiftEntity?> =
        if (shopId.isNullOrBlank()) flowOf(null) else repository.cashShiftDao.observeOpenShift(shopId)

    private fun observeShiftsInternal(shopId: String?): Flow<List<CashShiftEntity>> =
        if (shopId.isNullOrBlank()) flowOf(emptyList()) else repository.cashShiftDao.observeShifts(shopId)

}

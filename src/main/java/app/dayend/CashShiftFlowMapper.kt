/*
 * The transformLatest step of the day-end state: for the signed-in shop (null when signed out) it
 * emits, by kind, the shop's open shift (kind 0) or its shifts (kind 1), live from the shift
 * table; with no shop it emits null or an empty list.
 */
package app.dayend

import app.model.ShopInfo
import app.repository.ShiftRepository
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class CashShiftFlowMapper<T>(
    private val shiftRepository: ShiftRepository,
    private val kind: Int,
) : suspend (FlowCollector<T>, ShopInfo?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(collector: FlowCollector<T>, shop: ShopInfo?) {
        val out = collector as FlowCollector<Any?>
        when (kind) {
            0 -> if (shop == null) out.emit(null) else out.emitAll(shiftRepository.cashShiftDao.observeOpenShift(shop.shopId))
            else -> if (shop == null) out.emit(emptyList<Any>()) else out.emitAll(shiftRepository.cashShiftDao.observeShifts(shop.shopId))
        }
    }
}

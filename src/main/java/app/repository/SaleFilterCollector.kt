/*
 * Wraps a downstream collector: each emission is cast to a list of SaleEntity, filtered according
 * to kind, and the filtered list is emitted in its place.
 */
package app.repository

import com.oblelin.datafleepos.data.local.entity.SaleEntity
import kotlinx.coroutines.flow.FlowCollector

// Kind 0 keeps sales from the cutoff on plus older paid ones; any other kind keeps only sales from the cutoff on.
internal class SaleFilterCollector(
    private val downstream: FlowCollector<Any?>,
    private val cutoff: Long,
    private val kind: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(sales: Any?): Unit = when (kind) {
        0 -> downstream.emit(
            (sales as List<*>)
                .filter { sale ->
                    sale as SaleEntity
                    // The cutoff is inclusive, and a status of "paid" in any letter case counts as
                    // paid.
                    sale.createdAt >= cutoff || sale.paymentStatus.equals("PAID", ignoreCase = true)
                }
        )
        else -> downstream.emit(
            (sales as List<*>)
                .filter { sale -> (sale as SaleEntity).createdAt >= cutoff }
        )
    }
}

/*
 * Applies one audit change to a product from a list callback: mode 0 marks it counted at its
 * current stock quantity, and any other mode clears its count. Both paths copy the scanned counts,
 * the locked stock and the counted ids, then edit the copies. They publish the copies back to the
 * view model's state holders and persist a draft with the same copies, so observers never see a
 * collection mutated in place.
 */
package app.stock

import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.ui.products.StockAuditFragment

class StockAuditAction(private val auditFragment: StockAuditFragment, private val mode: Int) : (ProductEntity) -> Unit {
    override fun invoke(product: ProductEntity) {
        when (mode) {
            0 -> {
                val viewModel = auditFragment.auditViewModel
                val pId = product.id
                val counted = viewModel.countedIds.value
                val stockLocked = viewModel.stockAtCount.value
                val scanned = viewModel.scannedCounts.value
                val custom = viewModel.newIds.value
                // The product is looked up among the current UI items so the recorded stock is the
                // list's value; if it is absent, nothing changes and no draft is saved.
                val item = viewModel.uiState.value.items.firstOrNull { it.product.id == pId }
                if (item != null) {
                    val actual = item.product.stockQuantity
                    val newScanned = LinkedHashMap(scanned)
                    val newLocked = LinkedHashMap(stockLocked)
                    val newCounted = counted.toMutableSet()
                    // Example: a product with stockQuantity 12 is recorded as scanned 12 against
                    // locked stock 12.
                    newScanned[pId] = actual
                    newLocked[pId] = actual
                    newCounted.add(pId)
                    viewModel.scannedCounts.value = newScanned
                    viewModel.stockAtCount.value = newLocked
                    viewModel.countedIds.value = newCounted
                    viewModel.persistDraft(newScanned, newLocked, newCounted, custom)
                }
            }
            else -> {
                val viewModel = auditFragment.auditViewModel
                val pId = product.id
                val scanned = viewModel.scannedCounts.value
                val stockLocked = viewModel.stockAtCount.value
                val counted = viewModel.countedIds.value
                val newScanned = LinkedHashMap(scanned)
                val newLocked = LinkedHashMap(stockLocked)
                val newCounted = counted.toMutableSet()
                // Removing an id that was never counted changes nothing, but the same state is
                // still republished and persisted.
                newScanned.remove(pId)
                newLocked.remove(pId)
                newCounted.remove(pId)
                viewModel.scannedCounts.value = newScanned
                viewModel.stockAtCount.value = newLocked
                viewModel.countedIds.value = newCounted
                viewModel.persistDraft(newScanned, newLocked, newCounted, viewModel.newIds.value)
            }
        }
    }
}

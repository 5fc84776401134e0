/*
 * Copies a master-catalogue product into the store through the view model's productRepository,
 * using the given retail price, cost price and tax rate. The text fields are trimmed or defaulted
 * before a single saveProduct call. The outcome is then reported on the view model's
 * mutableEvents: ProductAdded on success, or CatalogueError if anything other than a cancellation
 * throws; a cancellation is rethrown.
 */
package app.catalogue

import com.oblelin.datafleepos.data.local.entity.MasterProductEntity
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

class AddProductToStoreAction(
    private val product: MasterProductEntity,
    private val store: ProductSearchViewModel,
    private val retailPrice: Double,
    private val costPrice: Double,
    private val taxRate: Double
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val mutableEvents = store.mutableEvents
        try {
            // SKU: last 8 characters of the barcode, or a random 8-character id for short barcodes
            val sku = if (product.barcode.length >= 8) {
                product.barcode.takeLast(8)
            } else {
                // The first 8 characters of a UUID string are hex digits before its first hyphen,
                // for example "3F2A9C1B".
                UUID.randomUUID().toString().take(8).uppercase()
            }
            val productRepository = store.productRepository
            val name = product.name.trim()
            val barcode = product.barcode.trim()
            var measurementUnit = product.measurementUnit
            if (measurementUnit.isBlank()) {
                measurementUnit = "UNIT"
            }
            val imageUrl = product.imageUrl ?: ""
            val category = product.category.trim()
            val brand = product.brand.trim()
            productRepository.saveProduct(
                null, name, sku, barcode, retailPrice, costPrice, taxRate,
                measurementUnit, imageUrl, category, brand, true
            )
            // Reports the untrimmed product name, which may differ from the trimmed name that was
            // saved.
            mutableEvents.emit(ProductAdded(product.name))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A null exception message falls back to a fixed text, so the error event always
            // carries a string.
            mutableEvents.emit(CatalogueError(e.message ?: "Failed to add product to store"))
        }
    }
}

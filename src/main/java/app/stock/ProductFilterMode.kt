/*
 * The product list screen's filter chips: every product, those with stock, those without, and
 * those already synced to the cloud.
 */
package app.stock

import com.oblelin.datafleepos.data.local.entity.ProductEntity

enum class ProductFilterMode {
    ALL,
    IN_STOCK,
    OUT_OF_STOCK,
    ONLINE_ONLY;

    fun matches(product: ProductEntity): Boolean = when (this) {
        ALL -> true
        IN_STOCK -> product.stockQuantity > 0.0
        OUT_OF_STOCK -> product.stockQuantity <= 0.0
        ONLINE_ONLY -> product.syncStatus == "SYNCED"
    }
}

/*
 * Edit screen state; every field has a default, so ProductEditUiState() is the empty state.
 */
package app.stock

import com.oblelin.datafleepos.data.local.entity.ProductEntity

data class ProductEditUiState(
    val product: ProductEntity? = null,
    val savedProduct: ProductEntity? = null,
    val message: String? = null,
    val importSuccess: Boolean = false
)

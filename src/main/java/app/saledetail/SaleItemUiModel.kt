/*
 * Pairs a sale line item with an optional image path for display.
 */
package app.saledetail

import com.oblelin.datafleepos.data.local.entity.SaleItemEntity

data class SaleItemUiModel(
    val item: SaleItemEntity,
    val imagePath: String?
)

/*
 * The product row's selection callback (the product and whether it is now selected), as
 * ProductListAdapter hands it to each ProductViewHolder.
 */
package app.callbacks

import com.oblelin.datafleepos.data.local.entity.ProductEntity

typealias ProductImageCallback = (ProductEntity, Boolean) -> Unit

/*
 * A product row action (edit, delete, toggle active, print, quick stock) as ProductListAdapter hands
 * it to each ProductViewHolder.
 */
package app.stock

import com.oblelin.datafleepos.data.local.entity.ProductEntity

typealias ProductItemCallback = (ProductEntity) -> Unit

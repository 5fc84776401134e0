/*
 * Lets one `DiffUtil` callback serve several list types, with an integer kind choosing the cast.
 * Items match by id, or by the wrapped product's id for the UI models, and contents match by
 * `equals`. The kind must match the list's element type, or the first comparison throws
 * `ClassCastException`. Any kind outside 0–7 falls through to `StockAuditItemUiModel`.
 */
package app.pos.ui

import androidx.recyclerview.widget.DiffUtil
import app.catalogue.GlobalCatalogueItemUiModel
import app.model.CartItem
import app.stock.StockAuditItemUiModel
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.PurchaseEntity
import com.oblelin.datafleepos.data.local.entity.PurchaseItemEntity

/** Diff callback shared by several lists; [kind] selects the item type being compared. */
class ItemDiffCallback(private val kind: Int) : DiffUtil.ItemCallback<Any>() {
    /**
     * Matching on id means a row whose fields change keeps its position and is rebound, instead of
     * being removed and inserted.
     */
    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        return when (kind) {
            0 -> (oldItem as CartItem).productId == (newItem as CartItem).productId
            1 -> (oldItem as CustomerEntity).id == (newItem as CustomerEntity).id
            2 -> (oldItem as ProductEntity).id == (newItem as ProductEntity).id
            3 -> (oldItem as ProductEntity).id == (newItem as ProductEntity).id
            4 -> (oldItem as GlobalCatalogueItemUiModel).product.barcode == (newItem as GlobalCatalogueItemUiModel).product.barcode
            5 -> (oldItem as PurchaseEntity).id == (newItem as PurchaseEntity).id
            6 -> (oldItem as PurchaseItemEntity).id == (newItem as PurchaseItemEntity).id
            7 -> (oldItem as CustomerEntity).id == (newItem as CustomerEntity).id
            else -> (oldItem as StockAuditItemUiModel).product.id == (newItem as StockAuditItemUiModel).product.id
        }
    }

    /**
     * `DiffUtil` calls this only for pairs that `areItemsTheSame` accepted; for a type that does
     * not override `equals`, this is reference identity.
     */
    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        return when (kind) {
            0 -> (oldItem as CartItem) == (newItem as CartItem)
            1 -> (oldItem as CustomerEntity) == (newItem as CustomerEntity)
            2 -> (oldItem as ProductEntity) == (newItem as ProductEntity)
            3 -> (oldItem as ProductEntity) == (newItem as ProductEntity)
            4 -> (oldItem as GlobalCatalogueItemUiModel) == (newItem as GlobalCatalogueItemUiModel)
            5 -> (oldItem as PurchaseEntity) == (newItem as PurchaseEntity)
            6 -> (oldItem as PurchaseItemEntity) == (newItem as PurchaseItemEntity)
            7 -> (oldItem as CustomerEntity) == (newItem as CustomerEntity)
            else -> (oldItem as StockAuditItemUiModel) == (newItem as StockAuditItemUiModel)
        }
    }
}

/*
 * Binds one product list row. A tap opens editing, and a long press flips this row's selection
 * flag and reports the new state. The optional quick-stock button and the overflow menu forward
 * the bound product to the matching callback. All listeners read the current product at event
 * time, so rebinding only needs to replace that field.
 */
package app.stock

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import recycler.BaseViewHolder
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.pos.R
import com.google.android.material.card.MaterialCardView

class ProductViewHolder(
    view: View,
    val onEdit: (ProductEntity) -> Unit,
    val onDelete: (ProductEntity) -> Unit,
    val onToggleActive: (ProductEntity) -> Unit,
    val onPrint: (ProductEntity) -> Unit,
    val onSelectionChanged: (ProductEntity, Boolean) -> Unit,
    val onQuickStock: (ProductEntity) -> Unit,
) : BaseViewHolder(view) {
    val nameText: TextView = view.findViewById(R.id.item_product_name)
    val priceText: TextView = view.findViewById(R.id.item_product_price)
    val stockText: TextView = view.findViewById(R.id.item_product_stock_text)
    val codeSeparator: TextView = view.findViewById(R.id.item_product_code_separator)
    val codeText: TextView = view.findViewById(R.id.item_product_code)
    val stockBadge: TextView = view.findViewById(R.id.item_product_stock_badge)
    val productImage: ImageView = view.findViewById(R.id.item_product_image)
    /**
     * These views are nullable because findViewById returns null when the id is missing from the
     * inflated layout. Here only quickStockButton is used, and its listener is attached only when
     * the view exists.
     */
    val emojiText: TextView? = view.findViewById(R.id.item_product_emoji)
    val badgeRow: View? = view.findViewById(R.id.item_product_badge_row)
    val imageFrame: MaterialCardView? = view.findViewById(R.id.item_product_image_frame)
    val codeRow: View? = view.findViewById(R.id.item_product_code_row)
    val quickStockButton: View? = view.findViewById(R.id.button_item_quick_stock)

    /**
     * When this is null, tap, long press, quick stock and menu all do nothing.
     */
    var product: ProductEntity? = null
    /**
     * Selection is held here per row. Each long press flips it: false becomes true and is reported
     * as true, and the next press reports false.
     */
    var isSelected = false
    /** Whether the list is in selection mode; ProductListAdapter sets it on every bind. */
    var selectionEnabled = false

    init {
        val overflowButton = view.findViewById<ImageButton>(R.id.button_overflow_menu)
        view.setOnClickListener {
            product?.let { onEdit(it) }
        }
        view.setOnLongClickListener {
            // Returns false when unbound, leaving the long press unconsumed. Otherwise it returns
            // true, so the press is not also handled as a tap.
            val currentProduct = product ?: return@setOnLongClickListener false
            isSelected = !isSelected
            onSelectionChanged(currentProduct, isSelected)
            true
        }
        quickStockButton?.setOnClickListener { product?.let { onQuickStock(it) } }
        overflowButton.setOnClickListener {
            // The product is captured when the menu opens, so the chosen action applies to that
            // product even if the row is rebound before a choice is made.
            val currentProduct = product ?: return@setOnClickListener
            val popupMenu = PopupMenu(view.context, overflowButton)
            // Item ids 1 to 4 must match the branches below. The fourth argument sets display
            // order.
            popupMenu.menu.add(0, 1, 0, "Edit")
            popupMenu.menu.add(0, 2, 1, "Print")
            popupMenu.menu.add(0, 3, 2, "Toggle Active")
            popupMenu.menu.add(0, 4, 3, "Delete")
            popupMenu.setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    1 -> {
                        onEdit(currentProduct)
                        true
                    }
                    2 -> {
                        onPrint(currentProduct)
                        true
                    }
                    3 -> {
                        onToggleActive(currentProduct)
                        true
                    }
                    4 -> {
                        onDelete(currentProduct)
                        true
                    }
                    else -> false
                }
            }
            popupMenu.show()
        }
    }

}

/*
 * Binds one stock-audit row and turns its controls into callbacks keyed by product id. The minus
 * and plus buttons step the current count, and typing in the count field sends the parsed number
 * or an uncounted reset. The overflow menu offers reset and confirm-match. Outside code sets the
 * bound item and the pending-edit flag, and every listener reads them at event time rather than at
 * construction.
 */
package app.stock

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.core.widget.addTextChangedListener
import recycler.BaseViewHolder
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView

class AuditItemViewHolder(
    view: View,
    val onCountChanged: (String, Double) -> Unit,
    val onConfirmMatch: (String) -> Unit,
    val onResetToUncounted: (String) -> Unit,
) : BaseViewHolder(view) {
    private val productImage: ShapeableImageView = view.findViewById(R.id.image_audit_product)
    private val productNameText: TextView = view.findViewById(R.id.text_audit_product_name)
    private val productMetaText: TextView = view.findViewById(R.id.text_audit_product_meta)
    private val productPriceText: TextView = view.findViewById(R.id.text_audit_product_price)
    private val varianceBadge: TextView = view.findViewById(R.id.text_audit_variance_badge)
    val moreButton: ImageView = view.findViewById(R.id.button_audit_item_more)
    private val systemStockText: TextView = view.findViewById(R.id.text_audit_system_stock)
    private val decreaseButton: MaterialButton = view.findViewById(R.id.button_audit_decrease)
    private val increaseButton: MaterialButton = view.findViewById(R.id.button_audit_increase)
    private val physicalCountInput: EditText = view.findViewById(R.id.input_audit_physical_count)

    /**
     * Every listener returns early while this is null, so an unbound row ignores all input.
     */
    var item: StockAuditItemUiModel? = null
    /**
     * While true, text changes in the count field fire no callback.
     */
    var hasPendingEdit = false

    init {
        decreaseButton.setOnClickListener {
            val currentItem = item ?: return@setOnClickListener
            // The count steps as a whole number. An uncounted item starts from its stock: a count
            // of 7 steps down to 6.0, while an uncounted item with stock 3 gives 2.0.
            val current = (if (currentItem.isCounted) currentItem.physicalCount else currentItem.product.stockQuantity).toInt()
            // Clamped at zero, so a count of "0" sends 0.0 again instead of -1.0.
            val next = (current - 1).coerceAtLeast(0).toDouble()
            onCountChanged(currentItem.productId, next)
        }
        increaseButton.setOnClickListener {
            val currentItem = item ?: return@setOnClickListener
            val current = (if (currentItem.isCounted) currentItem.physicalCount else currentItem.product.stockQuantity).toInt()
            // There is no upper bound. "7" sends 8.0.
            val next = (current + 1).toDouble()
            onCountChanged(currentItem.productId, next)
        }
        physicalCountInput.addTextChangedListener { editable ->
            if (hasPendingEdit) {
                return@addTextChangedListener
            }
            val currentItem = item ?: return@addTextChangedListener
            val value = editable?.toString()?.trim().orEmpty()
            // Clearing the field, or leaving only spaces, marks the item uncounted instead of
            // sending zero.
            if (value.isEmpty()) {
                onResetToUncounted(currentItem.productId)
            } else {
                // Text that does not parse as a number, such as "abc", is ignored, and the last
                // sent count stands.
                val parsedValue = value.toDoubleOrNull() ?: return@addTextChangedListener
                onCountChanged(currentItem.productId, parsedValue)
            }
        }
        moreButton.setOnClickListener {
            val currentItem = item ?: return@setOnClickListener
            // The menu is anchored to the count field, not to the more button.
            val popupMenu = PopupMenu(view.context, physicalCountInput)
            popupMenu.setForceShowIcon(true)
            popupMenu.menu.add(0, 1, 0, "Reset to Uncounted").apply {
                setIcon(android.R.drawable.ic_menu_revert)
                // Reset is disabled when the item has no count, because there is nothing to clear.
                isEnabled = currentItem.isCounted
            }
            popupMenu.menu.add(0, 2, 1, "Confirm as Match").apply {
                setIcon(android.R.drawable.ic_menu_manage)
            }
            popupMenu.setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    1 -> {
                        // This is checked again on click and returns false when no count exists,
                        // so a reset is never sent for an uncounted item.
                        if (currentItem.isCounted) {
                            onResetToUncounted(currentItem.productId)
                            true
                        } else {
                            false
                        }
                    }
                    2 -> {
                        onConfirmMatch(currentItem.productId)
                        true
                    }
                    else -> false
                }
            }
            popupMenu.show()
        }
    }

}

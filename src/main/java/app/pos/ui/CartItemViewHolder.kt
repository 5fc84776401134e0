/*
 * Holds the views of one cart row and the four row callbacks, stored as untyped functions. Taps on
 * the decrease, increase and remove buttons go to CartItemClickListener with codes 0, 1 and 2. A
 * long press on the quantity goes to RowLongClickListener with code 2.
 */
package app.pos.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.customers.RowLongClickListener
import app.model.CartItem
import com.oblelin.pos.R

class CartItemViewHolder(view: View, onDecrease: Function1<*, *>, onIncrease: Function1<*, *>, onEditQuantity: Function1<*, *>, onRemove: Function1<*, *>) : RecyclerView.ViewHolder(view) {

    companion object {
        /**
         * Matches optional whitespace and then the shortest parenthesised part, so replacing every
         * match turns "Cola (1 L) (cold)" into "Cola". A nested "(a (b))" leaves a trailing ")".
         * It is compiled once and shared by all holders.
         */
        val PARENTHESES_REGEX = Regex("\\s*\\(.*?\\)")
    }

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    @JvmField var item: CartItem? = null
    @JvmField val onDecrease = onDecrease as Function1<Any?, *>
    val onEditQuantity: Function1<*, *> = onEditQuantity
    @JvmField val onIncrease = onIncrease as Function1<Any?, *>
    @JvmField val onRemove = onRemove as Function1<Any?, *>
    val name: TextView = itemView.findViewById(R.id.item_cart_name)
    val detail: TextView = itemView.findViewById(R.id.item_cart_detail)
    val total: TextView = itemView.findViewById(R.id.item_cart_total)
    val image: ImageView = itemView.findViewById(R.id.item_cart_image)
    val stockChip: TextView = itemView.findViewById(R.id.item_cart_stock_chip)
    val decreaseButton: View = itemView.findViewById(R.id.button_decrease_cart_item)
    val increaseButton: View = itemView.findViewById(R.id.button_increase_cart_item)
    val quantityText: TextView = itemView.findViewById(R.id.item_cart_quantity)
    val removeButton: View = itemView.findViewById(R.id.button_remove_cart_item)

    init {
        decreaseButton.setOnClickListener(ItemActionListener(this, 0))
        increaseButton.setOnClickListener(ItemActionListener(this, 1))
        removeButton.setOnClickListener(ItemActionListener(this, 2))
        // Only the quantity text gets a long-press handler; the buttons handle plain clicks only.
        quantityText.setOnLongClickListener(RowLongClickListener(this, 2))
    }
}

/*
 * Holds the views of one product card and looks them up once, at construction. A tap on the card
 * goes to ProductCardClickListener with code 0, and a tap on the decrease button goes to it with
 * code 1. bindQuantity then shows or hides the quantity, decrease button, activated state and
 * accessibility state description from a single quantity value.
 */
package app.pos.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.menu.PaymentUtils
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.pos.R

class ProductCardViewHolder(view: View, onIncrease: Function1<*, *>, onDecrease: Function1<*, *>, onCardClick: Function1<*, *>) : RecyclerView.ViewHolder(view) {

    @JvmField val onCardClick = onCardClick as Function1<Any?, *>
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var product: ProductEntity
    var selected = false
    @JvmField val onDecrease = onDecrease as Function1<Any?, *>
    /**
     * These lookups are nullable because findViewById returns null when the inflated layout lacks
     * the id.
     */
    val name: TextView? = itemView.findViewById(R.id.item_product_name)
    val price: TextView? = itemView.findViewById(R.id.item_product_price)
    val nameImage: TextView? = itemView.findViewById(R.id.item_product_name_image)
    val priceImage: TextView? = itemView.findViewById(R.id.item_product_price_image)
    /**
     * This and the other non-null views must exist in every layout used, or construction fails
     * with a NullPointerException.
     */
    val image: ImageView = itemView.findViewById(R.id.item_product_image)
    val stockBadge: TextView = itemView.findViewById(R.id.item_product_stock_badge)
    val quantityText: TextView = itemView.findViewById(R.id.text_product_quantity)
    val decreaseButton: View = itemView.findViewById(R.id.button_product_decrease)
    val emojiText: TextView? = itemView.findViewById(R.id.item_product_emoji)
    val imageGroup: View? = itemView.findViewById(R.id.group_image)
    val textGroup: View? = itemView.findViewById(R.id.group_text)
    val contentLayout: View? = itemView.findViewById(R.id.card_content_layout)

    init {
        view.setOnClickListener(ProductClickListener(this, 0))
        decreaseButton.setOnClickListener(ProductClickListener(this, 1))
        // Clips the children to the card's outline, so content cannot draw past its shape.
        view.setClipToOutline(true)
    }

    fun bindQuantity(quantity: Double, unit: String) {
        // A quantity of zero or below counts as not in the cart.
        val hasQuantity = quantity > 0
        val formatted = PaymentUtils.formatQuantity(quantity, unit)
        quantityText.text = formatted
        quantityText.isVisible = hasQuantity
        // INVISIBLE rather than GONE keeps the button's space, so the card layout does not shift.
        decreaseButton.visibility = if (hasQuantity) View.VISIBLE else View.INVISIBLE
        val card = itemView
        // The activated state lets state-list drawables style in-cart cards differently.
        card.isActivated = hasQuantity
        val description = if (hasQuantity) card.context.getString(R.string.pos_product_in_cart_quantity, formatted) else null
        // With quantity 2 the formatted text is shown and announced; with 0 the text is hidden and
        // a null description clears the announcement.
        ViewCompat.setStateDescription(card, description)
    }
}

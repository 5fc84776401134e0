/*
 * Backs a RecyclerView that shows either cart lines or product cards, chosen once by viewType: the
 * cart constructor sets 0 and the product constructor sets 1. In cart mode the quantities slot
 * holds the quantity-click callback, and each row shows the name with its variant, the unit price,
 * the line total, an optional image, a stock chip and a quantity stepper. In product mode
 * quantities holds a map from product id to cart quantity. The payload overload lets a product
 * card refresh just its quantity without a full rebind.
 */
package app.pos.ui

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.BidiFormatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.currency.CurrencyFormatter
import app.helpers.AppHelpers
import coil.dispose
import app.menu.PaymentUtils
import app.menu.ProductCategoryStyles
import app.model.CartItem
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.color.MaterialColors

// viewType 0 binds cart items, any other value binds product cards
class ProductListAdapter private constructor(
    private val viewType: Int,
    private val onEditClick: (Any) -> Unit,
    private val onDeleteClick: (Any) -> Unit,
    private val onItemClick: (Any) -> Unit,
    var quantities: Any
) : ListAdapter<Any, RecyclerView.ViewHolder>(
    ItemDiffCallback(if (viewType == 0) 0 else 2)
) {

    /**
     * When true, images are skipped in both modes, and product cards get a plain surface tint with
     * no emoji. Rows already on screen change only when rebound.
     */
    var hideImages = false

    /**
     * Cart mode: the fourth callback is stored in quantities and handed to each
     * CartItemViewHolder.
     */
    constructor(
        onEditClick: (Any) -> Unit,
        onDeleteClick: (Any) -> Unit,
        onItemClick: (Any) -> Unit,
        onQuantityClick: (Any) -> Unit
    ) : this(0, onEditClick, onDeleteClick, onItemClick, onQuantityClick)

    /**
     * Product-card mode: quantities starts as an empty map, so every card binds quantity 0.0 until
     * a map keyed by product id is assigned.
     */
    constructor(
        onEditClick: (Any) -> Unit,
        onDeleteClick: (Any) -> Unit,
        onItemClick: (Any) -> Unit,
        callback: () -> Unit
    ) : this(1, onEditClick, onDeleteClick, onItemClick, emptyMap<Any, Double>())

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_cart, parent, false
                )
                // quantities is cast to a function here, which matches what the cart-mode
                // constructor stores.
                CartItemViewHolder(view, onEditClick, onDeleteClick, onItemClick, quantities as Function1<*, *>)
            }

            else -> {
                val view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_product, parent, false
                )
                ProductCardViewHolder(view, onEditClick, onDeleteClick, onItemClick)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (viewType) {
            0 -> {
                val cartHolder = holder as CartItemViewHolder
                val cart = getItem(position) as CartItem
                val productName = cart.productName
                val qty = cart.quantity
                val unitPrice = cart.unitPrice
                val total = cart.totalPrice
                val stock = cart.stockQuantity
                val imagePath = cart.imagePath
                val variant = cart.variantName
                val unit = cart.measurementUnit
                var pName = productName
                // Rebuild the display name with the variant appended
                if (variant != null && !variant.isBlank()) {
                    // Removes whatever PARENTHESES_REGEX matches, then appends the variant. For
                    // example, "Tea" with variant "Large" shows as "Tea - Large", while a null or
                    // blank variant leaves the stored name.
                    pName = CartItemViewHolder.PARENTHESES_REGEX.replace(pName, "").trim()
                    pName = "$pName - $variant"
                }
                // unicodeWrap adds directional marks so names in right-to-left scripts display
                // correctly inside the row.
                cartHolder.name.setText(
                    BidiFormatter.getInstance().unicodeWrap(pName)
                )
                cartHolder.item = cart
                cartHolder.detail.setText(CurrencyFormatter.formatMoney(unitPrice))
                PaymentUtils.formatQuantity(qty, unit)
                cartHolder.total.setText(CurrencyFormatter.formatMoney(total))
                // A path that is null, blank or the literal text "null" counts as no image.
                if (!hideImages && imagePath != null && !imagePath.isBlank() && !imagePath.equals(
                        "null"
                    )
                ) {
                    cartHolder.image.setVisibility(View.VISIBLE)
                    AppHelpers.loadProductImage(cartHolder.image, imagePath, false)
                } else if (cartHolder.image.getVisibility() == View.VISIBLE) {
                    cartHolder.image.dispose()
                    cartHolder.image.setImageDrawable(null)
                    cartHolder.image.setVisibility(View.GONE)
                } else {
                    cartHolder.image.setVisibility(View.GONE)
                }
                // 0.0001 acts as a tolerance for fractional stock. For example, 0.00005 reads as
                // out of stock, 3 or exactly 5 shows the low-stock chip, and 5.5 hides the chip.
                if (stock <= 0.0001) {
                    cartHolder.stockChip.setVisibility(View.VISIBLE)
                    cartHolder.stockChip.setText(
                        holder.itemView.getContext().getString(R.string.pos_out_of_stock)
                    )
                    cartHolder.stockChip.setTextColor(
                        ContextCompat.getColor(holder.itemView.getContext(), R.color.color_error)
                    )
                } else if (stock <= 5) {
                    cartHolder.stockChip.setVisibility(View.VISIBLE)
                    cartHolder.stockChip.setText(
                        holder.itemView.getContext().getString(
                            R.string.item_product_low_stock_dynamic,
                            PaymentUtils.formatQuantity(stock, unit)
                        )
                    )
                    cartHolder.stockChip.setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.getContext(),
                            R.color.color_warning
                        )
                    )
                } else {
                    cartHolder.stockChip.setVisibility(View.GONE)
                }
                val currentQty = qty
                cartHolder.quantityText.setText(
                    PaymentUtils.formatQuantity(currentQty, unit)
                )
                // "KG" items swap the minus icon for an edit icon and hide the plus button. Both
                // branches set the icon and visibility because holders are reused across units.
                if (unit == "KG") {
                    if (cartHolder.decreaseButton is MaterialButton) {
                        (cartHolder.decreaseButton as MaterialButton).setIconResource(R.drawable.ic_edit)
                    }
                    cartHolder.increaseButton.setVisibility(View.GONE)
                } else {
                    if (cartHolder.decreaseButton is MaterialButton) {
                        (cartHolder.decreaseButton as MaterialButton).setIconResource(R.drawable.ic_minus)
                    }
                    cartHolder.increaseButton.setVisibility(View.VISIBLE)
                }
            }

            else -> {
                holder as ProductCardViewHolder
                val product = getItem(position) as ProductEntity
                val qtyMap = quantities as Map<*, *>
                // A product missing from the map, or one mapped to null, binds as 0.0.
                val qty = qtyMap[product.id] as Double? ?: 0.0
                val name = product.name
                val price = product.price
                val stock = product.stockQuantity
                holder.product = product
                val unit = product.measurementUnit
                val category = product.category
                val imagePath = product.imagePath
                if (!hideImages && imagePath != null && !imagePath.isBlank() && !imagePath.equals(
                        "null"
                    )
                ) {
                    AppHelpers.loadProductImage(holder.image, imagePath, true)
                    // selected records that this holder loaded an image, so the text branch
                    // cancels and clears it only when needed.
                    holder.selected = true
                    holder.imageGroup?.setVisibility(View.VISIBLE)
                    holder.textGroup?.setVisibility(View.GONE)
                    holder.nameImage?.setText(BidiFormatter.getInstance().unicodeWrap(name))
                    holder.priceImage?.setText(CurrencyFormatter.formatMoney(price))
                    holder.contentLayout?.setBackgroundColor(Color.parseColor("#FFFFFF"))
                } else {
                    if (holder.selected) {
                        holder.image.dispose()
                        holder.image.setImageDrawable(null)
                        holder.selected = false
                    }
                    holder.imageGroup?.setVisibility(View.GONE)
                    holder.textGroup?.setVisibility(View.VISIBLE)
                    holder.name?.setText(BidiFormatter.getInstance().unicodeWrap(name))
                    holder.price?.setText(CurrencyFormatter.formatMoney(price))
                    if (!hideImages) {
                        // A null category is passed as an empty string. The returned style
                        // supplies the emoji and background colour for a card without an image.
                        val categoryStyle = ProductCategoryStyles.styleFor(name, category ?: "")
                        holder.emojiText?.setText(categoryStyle.emoji)
                        holder.contentLayout?.setBackgroundColor(
                            Color.parseColor(categoryStyle.backgroundColorHex)
                        )
                        holder.name?.setTextColor(Color.parseColor("#0F172A"))
                    } else {
                        holder.emojiText?.setText(null)
                        holder.contentLayout?.setBackgroundColor(
                            ContextCompat.getColor(
                                holder.itemView.getContext(),
                                R.color.color_surface_card_tint
                            )
                        )
                        // Text colour is set in both branches because a reused holder may still
                        // carry the other branch's colour.
                        holder.name?.setTextColor(
                            MaterialColors.getColor(holder.itemView, R.attr.colorOnSurface)
                        )
                    }
                }
                val context = holder.itemView.getContext()
                val stockLabel = PaymentUtils.formatQuantity(stock, unit)
                // The badge is shown for every product, and only its text, description and colours
                // depend on stock. Out of stock shows "0" or "0 kg" instead of the formatted
                // value.
                holder.stockBadge.setVisibility(View.VISIBLE)
                if (stock <= 0.0001) {
                    holder.stockBadge.setText(if (unit == "KG") "0 kg" else "0")
                    holder.stockBadge.setContentDescription(context.getString(R.string.pos_out_of_stock))
                    holder.stockBadge.setTextColor(Color.parseColor("#B71C1C"))
                    holder.stockBadge.setBackgroundTintList(
                        ColorStateList.valueOf(Color.parseColor("#FFEBEE"))
                    )
                } else if (stock <= 5) {
                    holder.stockBadge.setText(stockLabel)
                    holder.stockBadge.setContentDescription(
                        context.getString(R.string.pos_stock_count, stockLabel)
                    )
                    holder.stockBadge.setTextColor(Color.parseColor("#E65100"))
                    holder.stockBadge.setBackgroundTintList(
                        ColorStateList.valueOf(Color.parseColor("#FFE0B2"))
                    )
                } else {
                    holder.stockBadge.setText(stockLabel)
                    holder.stockBadge.setContentDescription(
                        context.getString(R.string.pos_stock_count, stockLabel)
                    )
                    holder.stockBadge.setTextColor(Color.parseColor("#263D2D"))
                    holder.stockBadge.setBackgroundTintList(
                        ColorStateList.valueOf(Color.parseColor("#C8DCC8"))
                    )
                }
                // The quantity is bound through the same call the payload path uses, so full and
                // partial binds render it identically.
                holder.bindQuantity(qty, unit)
            }
        }
    }

    /**
     * For product cards, a payload list containing "QUANTITY_CHANGED" rebinds only the quantity
     * from the current map, and any other list, including an empty one, runs the full bind. Cart
     * mode defers to the base adapter, which runs the full bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (viewType == 1) {
            holder as ProductCardViewHolder
            // A quantity-only change rebinds just the quantity
            if (payloads.contains("QUANTITY_CHANGED")) {
                val product = getItem(position) as ProductEntity
                val qtyMap = quantities as Map<*, *>
                val qty = qtyMap[product.id] as Double? ?: 0.0
                holder.bindQuantity(qty, product.measurementUnit)
            } else {
                onBindViewHolder(holder, position)
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }
}

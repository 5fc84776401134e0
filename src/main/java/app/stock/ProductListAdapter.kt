/*
 * Shows products in a RecyclerView, one item_product_manage card per ProductEntity, and passes the
 * given callbacks unchanged to every ProductViewHolder. A full bind sets the card's active or
 * inactive look, its image or category emoji, the name, price, stock badge and a cleaned code
 * line. A bind whose payloads include "SELECTION_CHANGED" refreshes only the selection state.
 * selectionEnabled and selectedIds are read only at bind time, so after changing them the caller
 * must rebind the affected rows for the cards to update.
 */
package app.stock

import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.text.BidiFormatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import app.callbacks.ProductImageCallback
import app.currency.CurrencyFormatter
import app.helpers.AppHelpers
import app.pos.ui.ItemDiffCallback
import app.menu.PaymentUtils
import app.menu.ProductCategoryStyles
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.pos.R
import java.io.File

class ProductListAdapter(
    private val clickHandler: ProductItemCallback,
    longClickHandler: ProductItemCallback,
    private val checkHandler: ProductItemCallback,
    private val menuHandler: ProductItemCallback,
    private val imageLoader: ProductImageCallback,
    private val statusHandler: ProductItemCallback
    // ItemDiffCallback kind 3 compares products by id, then by content.
) : ListAdapter<ProductEntity, ProductViewHolder>(ItemDiffCallback(3) as DiffUtil.ItemCallback<ProductEntity>) {
    private val longClickHandler: ProductItemCallback = longClickHandler

    var selectionEnabled: Boolean = false

    private var selectedIds: Set<String> = emptySet()

    /** Shows products as given; the view model has already filtered and sorted them. */
    fun setProducts(products: List<ProductEntity>, searchQuery: String, shopCurrency: String) = submitList(products)

    /** The order is the view model's (setProducts receives the list sorted), so nothing changes here. */
    fun setSortCriteria(criteria: SortCriteria) = Unit

    /** Selection mode is on while any row is picked; only the selection state of the rows is rebound. */
    fun setSelectedIds(ids: Set<String>) {
        if (ids == selectedIds) return
        selectedIds = ids
        selectionEnabled = ids.isNotEmpty()
        notifyItemRangeChanged(0, itemCount, "SELECTION_CHANGED")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_product_manage, parent, false)
        return ProductViewHolder(
            view,
            clickHandler,
            longClickHandler,
            checkHandler,
            menuHandler,
            imageLoader,
            statusHandler
        )
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val product = getItem(position)
        val unit = product.measurementUnit
        val stockQty = product.stockQuantity
        val selectionEnabled = this.selectionEnabled
        val isSelected = selectedIds.contains(product.id)
        val badgeRow = holder.badgeRow
        val quickStockButton = holder.quickStockButton
        val codeText = holder.codeText
        val priceText = holder.priceText
        val nameText = holder.nameText
        val productEmoji = holder.emojiText
        val imageFrame = holder.imageFrame
        val productImage = holder.productImage
        val productNameString = product.name
        val resolvedImagePath = product.imagePath

        // The product and the selection mode are stored on the holder on every bind, and the
        // partial bind below updates the mode as well.
        holder.product = product
        holder.selectionEnabled = selectionEnabled

        val card = holder.itemView
        card.isSelected = isSelected

        // The code row is shown only for selected cards. codeRow and several other holder views
        // may be null, hence the ?. calls.
        holder.codeRow?.visibility = if (isSelected) View.VISIBLE else View.GONE

        val statusBadge = card.findViewById<TextView>(R.id.item_product_status_badge)
        // isActive drives the inactive styling here and also the grayscale image, faded emoji and
        // neutral badge further down.
        val quickExtra = product.isActive
        if (!quickExtra) {
            statusBadge?.visibility = View.VISIBLE
            statusBadge?.text = card.context.getString(R.string.status_inactive)
            card.setBackgroundResource(R.drawable.bg_product_item_card_inactive)
            card.alpha = 0.6f
            nameText.setTextColor(Color.parseColor("#64748B"))
            priceText.setTextColor(Color.parseColor("#94A3B8"))

            quickStockButton?.visibility = View.GONE

            // Posting defers the height fix to a later pass of the UI thread, after the badge
            // already has its text and is visible.
            card.post { if (holder.product === product) adjustInactiveCardHeight(holder) }
        } else {
            statusBadge?.visibility = View.GONE
            card.minimumHeight = 0
            card.setBackgroundResource(R.drawable.bg_product_item_card)
            card.alpha = 1.0f
            nameText.setTextColor(Color.parseColor("#0F172A"))
            priceText.setTextColor(ContextCompat.getColor(card.context, R.color.color_dashboard_orange))

            quickStockButton?.visibility = View.VISIBLE
        }

        val uriOrPath = resolvedImagePath
        // An image counts only if the path is not blank, is not the literal text "null", and is
        // either an http(s) URL or an existing local file. The file check runs during binding.
        val hasImage = uriOrPath != null && !uriOrPath.isBlank() && uriOrPath != "null" &&
            (uriOrPath.startsWith("http://") || uriOrPath.startsWith("https://") || File(uriOrPath).exists())

        imageFrame?.visibility = View.VISIBLE

        if (hasImage) {
            AppHelpers.loadProductImage(productImage, uriOrPath, false)
            productImage.visibility = View.VISIBLE

            productEmoji?.visibility = View.GONE

            badgeRow?.visibility = View.VISIBLE

            if (!quickExtra) {
                // Inactive products show their image in grayscale
                val grayscaleMatrix = ColorMatrix()
                grayscaleMatrix.setSaturation(0f)
                productImage.setColorFilter(ColorMatrixColorFilter(grayscaleMatrix))
                imageFrame?.setCardBackgroundColor(Color.parseColor("#E2E8F0"))
            } else {
                // The filter must be cleared because the view may be recycled from an inactive row
                // that set the grayscale filter.
                productImage.setColorFilter(null)
                imageFrame?.setCardBackgroundColor(Color.parseColor("#F5F5F5"))
            }
        } else {
            // The drawable and filter are cleared so that a recycled view cannot show another
            // product's picture.
            productImage.setImageDrawable(null)
            productImage.setColorFilter(null)
            productImage.visibility = View.GONE
            badgeRow?.visibility = View.GONE

            productEmoji?.visibility = View.VISIBLE

            // A null category is passed as an empty string, and the emoji and background colour
            // come from the name and category.
            val styleResult = ProductCategoryStyles.styleFor(productNameString, product.category ?: "")
            productEmoji?.text = styleResult.emoji

            if (!quickExtra) {
                productEmoji?.alpha = 0.4f
                imageFrame?.setCardBackgroundColor(Color.parseColor("#E2E8F0"))
            } else {
                productEmoji?.alpha = 1.0f
                if (imageFrame != null) {
                    try {
                        // Color.parseColor throws IllegalArgumentException for a string it cannot
                        // parse, and a fixed fallback colour is used in that case.
                        imageFrame.setCardBackgroundColor(Color.parseColor(styleResult.backgroundColorHex))
                    } catch (e: Exception) {
                        imageFrame.setCardBackgroundColor(Color.parseColor("#F3F4F6"))
                    }
                }
            }
        }

        // unicodeWrap isolates the name's text direction, so a right-to-left name does not reorder
        // the text around it.
        nameText.text = BidiFormatter.getInstance().unicodeWrap(productNameString)
        priceText.text = CurrencyFormatter.formatMoney(product.price)
        holder.stockText.text = "Stock ${PaymentUtils.formatQuantity(stockQty, unit)}"

        val context = card.context
        val formattedQty = PaymentUtils.formatQuantity(stockQty, unit)
        val badge = holder.stockBadge
        badge.visibility = View.VISIBLE
        // Branch order matters: inactive products always get the neutral badge whatever their
        // stock. Active products are out of stock at or below 0.0001, low up to and including 5,
        // and in stock above that, so 0.00005 is out, 5.0 is low and 5.01 is in stock.
        when {
            !quickExtra -> {
                // substringBefore keeps the text before the first dot, so "12.5" shows as "12",
                // and text with no dot is kept whole.
                badge.text = "In Stock (${formattedQty.substringBefore(".", formattedQty)})"
                badge.setTextColor(Color.parseColor("#64748B"))
                badge.setBackgroundResource(R.drawable.bg_badge_inactive)
            }
            // Comparing with 0.0001 rather than 0 makes tiny positive remainders count as out of
            // stock.
            stockQty <= 0.0001 -> {
                badge.text = "🔴 ${context.getString(R.string.pos_out_of_stock)}"
                badge.setTextColor(Color.parseColor("#C62828"))
                badge.setBackgroundResource(R.drawable.bg_stock_out_badge)
            }
            stockQty <= 5.0 -> {
                badge.text = "🟠 ${context.getString(R.string.low_stock_marker, formattedQty)}"
                badge.setTextColor(Color.parseColor("#E65100"))
                badge.setBackgroundResource(R.drawable.bg_stock_low_badge)
            }
            else -> {
                badge.text = "🟢 In Stock"
                badge.setTextColor(Color.parseColor("#1B5E20"))
                badge.setBackgroundResource(R.drawable.bg_stock_in_badge)
            }
        }

        // SKU without its shop/SKU prefix, followed by the barcode
        val uniqueCodes = buildList {
            val cleanSku = product.sku.trim()
            if (!cleanSku.isBlank()) {
                var stripped = cleanSku
                // Prefixes are tried in order, longest first: "SHOP-ITEM7" becomes "7", "SHOP-12"
                // becomes "12", and "SKU-ITEM-42" becomes "ITEM-42" because that branch drops only
                // "SKU-". The startsWith checks ignore case, but substringAfter matches exact case
                // and falls back to the whole string, so "shop-item7" is kept unchanged.
                stripped = when {
                    stripped.startsWith("SHOP-ITEM", ignoreCase = true) -> stripped.substringAfter("SHOP-ITEM", stripped)
                    stripped.startsWith("SHOP-", ignoreCase = true) -> stripped.substringAfter("SHOP-", stripped)
                    stripped.startsWith("SKU-ITEM-", ignoreCase = true) -> stripped.substringAfter("SKU-", stripped)
                    stripped.startsWith("SKU-", ignoreCase = true) -> stripped.removePrefix("SKU-").removePrefix("sku-")
                    stripped.startsWith("SKU ", ignoreCase = true) -> stripped.removePrefix("SKU ").removePrefix("sku ")
                    else -> stripped
                }
                // A SKU that is only a prefix, such as "SKU-", is stripped to blank and left out.
                if (!stripped.isBlank()) {
                    add(BidiFormatter.getInstance().unicodeWrap(stripped))
                }
            }

            val bCode = product.barcode
            if (!bCode.isBlank()) {
                add(bCode)
            }
        }

        // Codes are joined with two spaces, and the separator and code text are hidden together
        // when neither a SKU nor a barcode is present.
        if (uniqueCodes.isNotEmpty()) {
            holder.codeSeparator.visibility = View.VISIBLE
            codeText.visibility = View.VISIBLE
            codeText.text = uniqueCodes.joinToString("  ")
        } else {
            holder.codeSeparator.visibility = View.GONE
            codeText.visibility = View.GONE
        }
    }

    /**
     * Only the selection state is refreshed when the payloads include "SELECTION_CHANGED", even
     * alongside other payloads. An empty payload list falls through to the full bind.
     */
    override fun onBindViewHolder(holder: ProductViewHolder, position: Int, payloads: MutableList<Any?>) {
        if (payloads.contains("SELECTION_CHANGED")) {
            val product = getItem(position)
            val selectionEnabled = this.selectionEnabled
            val isSelected = selectedIds.contains(product.id)

            holder.selectionEnabled = selectionEnabled
            val card = holder.itemView
            card.isSelected = isSelected
            holder.codeRow?.visibility = if (isSelected) View.VISIBLE else View.GONE
        } else {
            onBindViewHolder(holder, position)
        }
    }

    companion object {
        @JvmStatic
        private fun adjustInactiveCardHeight(holder: ProductViewHolder) {
            val card = holder.itemView
            val statusBadge = card.findViewById<TextView>(R.id.item_product_status_badge)
            if (statusBadge != null) {
                statusBadge.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                val height = statusBadge.measuredHeight
                if (height > 0) {
                    card.minimumHeight = height + (16 * card.context.resources.displayMetrics.density).toInt()
                }
            }
        }
    }
}

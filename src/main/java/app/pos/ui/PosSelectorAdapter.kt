/*
 * One RecyclerView list adapter serves three kinds of row: customers with a
 * CustomerSelectListener, quick-pick products sent to a lambda, and customers with a
 * PaymentLineFormatter. Each public constructor fixes the type code, stores the listener untyped
 * and supplies an ItemDiffCallback with its own code. onCreateViewHolder and onBindViewHolder then
 * branch on that same code, so each holder cast during binding matches the holder that was
 * created. Items are held as Any and cast per type, so a list of the wrong entity for the chosen
 * constructor fails with a ClassCastException at bind time.
 */
package app.pos.ui

import android.text.BidiFormatter
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.currency.CurrencyFormatter
import app.helpers.AppHelpers
import app.saledetail.CustomerSelectorViewHolder
import app.menu.PaymentUtils.formatQuantity
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.pos.R

// One adapter for three lists; [type] picks the row layout and binding.
class PosSelectorAdapter private constructor(
    private val type: Int,
    private val listener: Function1<*, *>,
    diffCallback: ItemDiffCallback
) : ListAdapter<Any, RecyclerView.ViewHolder>(diffCallback) {

    /**
     * Type 0 pairs customer rows with a CustomerSelectListener and diff callback code 1.
     */
    constructor(listener: CustomerSelectListener) : this(0, listener, ItemDiffCallback(1))

    /**
     * Generic types are erased at runtime, so the unchecked cast for type 1 holds only because
     * this constructor is the only way to get type 1.
     */
    constructor(listener: (ProductEntity) -> Unit) : this(1, listener, ItemDiffCallback(2))

    /**
     * Type 2 is handled by the else branches in both create and bind.
     */
    constructor(listener: PaymentLineFormatter) : this(2, listener, ItemDiffCallback(7))

    /**
     * viewType is ignored, because every row in one adapter uses the layout chosen by type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (type) {
            0 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_customer_selector, parent, false)
                CustomerViewHolder(view, listener as CustomerSelectListener)
            }
            1 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_quick_product, parent, false)
                @Suppress("UNCHECKED_CAST")
                QuickProductViewHolder(view, listener as (ProductEntity) -> Unit)
            }
            else -> {
                // Type 2 reuses the type 0 customer layout but wraps it in a different holder
                // class.
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_customer_selector, parent, false)
                CustomerSelectorViewHolder(view, listener as PaymentLineFormatter)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (type) {
            0 -> {
                val customerHolder = holder as CustomerViewHolder
                val customer = getItem(position) as CustomerEntity
                customerHolder.customer = customer
                // unicodeWrap isolates the name's text direction, so a right-to-left name doesn't
                // reorder the text around it.
                customerHolder.nameText.text = BidiFormatter.getInstance().unicodeWrap(customer.name)
                // ifBlank also treats whitespace-only phones as missing and shows the localized
                // placeholder instead.
                customerHolder.phoneText.text = customer.phone.ifBlank {
                    customerHolder.itemView.context.getString(R.string.no_phone_available)
                }
            }
            1 -> {
                val productHolder = holder as QuickProductViewHolder
                val product = getItem(position) as ProductEntity
                productHolder.product = product
                AppHelpers.loadProductImage(productHolder.imageView, product.imageUrl ?: product.imagePath, false)
                productHolder.nameText.text = BidiFormatter.getInstance().unicodeWrap(product.name)
                val detailText = productHolder.detailText
                val itemView = productHolder.itemView
                // Stock at or below 5.0, including zero and negative values, gets the warning
                // colour; for example, 5.0 warns and 5.1 doesn't.
                val stock = product.stockQuantity
                // Combines the stock, formatted in the product's unit, with the formatted price in
                // a single string resource.
                detailText.text = itemView.context.getString(
                    R.string.item_product_detail_dynamic,
                    formatQuantity(stock, product.measurementUnit),
                    CurrencyFormatter.formatMoney(product.price)
                )
                // Low stock is highlighted
                detailText.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        if (stock <= 5.0) R.color.color_warning else R.color.color_on_surface_muted
                    )
                )
            }
            else -> {
                // Same binding as type 0, applied to the CustomerSelectorViewHolder instead.
                val selectorHolder = holder as CustomerSelectorViewHolder
                val customer = getItem(position) as CustomerEntity
                selectorHolder.customer = customer
                selectorHolder.nameView.text = BidiFormatter.getInstance().unicodeWrap(customer.name)
                selectorHolder.phoneView.text = customer.phone.ifBlank {
                    selectorHolder.itemView.context.getString(R.string.no_phone_available)
                }
            }
        }
    }
}

/** The row callback of the type-2 customer list (a customer picked from CustomerSelectorViewHolder). */
interface PaymentLineFormatter : (CustomerEntity) -> Unit

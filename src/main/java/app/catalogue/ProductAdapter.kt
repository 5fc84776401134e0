/*
 * Shows catalog matches as rows, one GlobalCatalogueItemUiModel per row, using the item_global_product
 * layout and ProductViewHolder. Binding picks an image source and builds the meta, barcode and
 * price text. It then switches the add button between an enabled add state and a disabled added
 * state, depending on whether the store already has the product.
 */
package app.catalogue

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.currency.CurrencyFormatter
import app.helpers.AppHelpers
import app.pos.ui.ItemDiffCallback
import app.menu.ProductCategoryStyles
import com.oblelin.datafleepos.data.local.entity.MasterProductEntity
import com.oblelin.pos.R

/**
 * Flat row list of global catalog matches.
 */
class ProductAdapter(
    private val onItemClick: (MasterProductEntity) -> Unit,
    private val onAddClick: (MasterProductEntity) -> Unit
    // ItemDiffCallback kind 4 compares catalogue rows by product id, then by content.
) : ListAdapter<GlobalCatalogueItemUiModel, RecyclerView.ViewHolder>(ItemDiffCallback(4) as DiffUtil.ItemCallback<GlobalCatalogueItemUiModel>) {

    override fun onCreateViewHolder(p: android.view.ViewGroup, vt: Int): RecyclerView.ViewHolder {
        val v = android.view.LayoutInflater.from(p.context).inflate(R.layout.item_global_product, p, false)
        return ProductViewHolder(
            v,
            onItemClick = onItemClick,
            onAddClick = onAddClick
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates ProductViewHolder.
        val cvh = holder as ProductViewHolder
        val i = getItem(position)
        
        val chip = cvh.inStoreBadge
        val image = cvh.productImage
        val action = cvh.addButton
        val product = i.product

        val nameText = cvh.productNameText
        val pName = product.name
        val pCategory = product.category
        val pBarcode = product.barcode
        nameText.text = pName

        // Blank paths and URLs count as absent, so an empty string falls through to the next image
        // source.
        val localImagePath = i.localImagePath?.takeIf { it.isNotBlank() }
        val imageUrl = product.imageUrl?.takeIf { it.isNotBlank() }

        // Image priority is the store's local image first, then the catalog URL, then a category
        // icon from ProductCategoryStyles.
        if (localImagePath != null) {
            AppHelpers.loadProductImage(image, localImagePath, false)
        } else if (imageUrl != null) {
            AppHelpers.loadProductImage(image, imageUrl, false)
        } else {
            val style = ProductCategoryStyles.styleFor(pName, pCategory)
            val fallbackRes = style.imageResId ?: 0
            // Resets scale type, tint and padding so the fallback icon fills the view without a
            // tint.
            image.scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
            image.imageTintList = null
            image.setPadding(0, 0,0, 0)
            image.setImageResource(fallbackRes)
        }

        val catText = pCategory.ifBlank { "General" }
        // Shows at most the first eight characters. For example, barcode "8901234567890" gives SKU
        // "89012345", while "12345" stays whole.
        val skuText = if (pBarcode.length >= 8) pBarcode.take(8) else pBarcode
        cvh.productMetaText.text = "$catText • SKU: $skuText"
        cvh.productBarcodeText.text = "Barcode: ${pBarcode.ifBlank { "N/A" }}"
        cvh.productPriceText.text = "MRP: " + CurrencyFormatter.formatMoney(product.mrp)

        // The badge, label, enabled flag and colors are set in both branches, because a recycled
        // row may have shown the other state.
        if (i.isInStore) {
            chip.visibility = android.view.View.VISIBLE
            action.text = "✓ Added"
            // Disabling the button stops add clicks for products already in the store.
            action.isEnabled = false
            action.backgroundTintList =
                android.content.res.ColorStateList.valueOf(android.graphics.Color.parseColor("#F1F5F9"))
            action.setTextColor(android.graphics.Color.parseColor("#64748B"))
        } else {
            chip.visibility = android.view.View.GONE
            action.text = "+ Add"
            action.isEnabled = true
            // Solid brand-orange fill with white label
            action.backgroundTintList =
                android.content.res.ColorStateList.valueOf(android.graphics.Color.parseColor("#FF5722"))
            action.setTextColor(android.graphics.Color.WHITE)
            action.setOnClickListener { cvh.onAddClick(product) }
        }
        // The row click fires for in-store and new products alike.
        cvh.itemView.setOnClickListener { cvh.onItemClick(product) }
    }
}

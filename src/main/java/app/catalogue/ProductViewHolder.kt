/*
 * Caches the views of one global-catalog row together with its row and add callbacks, so
 * ProductAdapter can bind rows without repeated view lookups.
 */
package app.catalogue

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oblelin.datafleepos.data.local.entity.MasterProductEntity
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView

/**
 * The callbacks live on the holder, so listeners set while binding call the functions the adapter
 * passed in when it created the holder.
 */
class ProductViewHolder(
    view: View,
    val onItemClick: (MasterProductEntity) -> Unit,
    val onAddClick: (MasterProductEntity) -> Unit
) : RecyclerView.ViewHolder(view) {
    val productImage: ShapeableImageView = view.findViewById(R.id.image_product)
    val productNameText: TextView = view.findViewById(R.id.text_product_name)
    val productMetaText: TextView = view.findViewById(R.id.text_product_meta)
    val productBarcodeText: TextView = view.findViewById(R.id.text_product_barcode)
    val productPriceText: TextView = view.findViewById(R.id.text_product_price)
    val inStoreBadge: TextView = view.findViewById(R.id.badge_in_store)
    val addButton: MaterialButton = view.findViewById(R.id.button_add_product)
}

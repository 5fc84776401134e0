/*
 * Holds the name, quantity-and-price, total and image views of one sale detail row.
 */
package app.saledetail

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oblelin.pos.R

/**
 * The views are looked up once per holder, so binding code can reuse them.
 */
class SaleDetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val nameView: TextView = view.findViewById(R.id.item_sale_detail_name)
    val qtyPriceView: TextView = view.findViewById(R.id.item_sale_detail_qty_price)
    val totalView: TextView = view.findViewById(R.id.item_sale_detail_total)
    val imageView: ImageView = view.findViewById(R.id.item_sale_detail_image)
}

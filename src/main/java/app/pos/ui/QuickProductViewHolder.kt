/*
 * Holds the name, detail and image views of one quick-add product row, together with the add
 * callback. A tap anywhere on the row goes to DispatchingClickListener with code 15. product is
 * lateinit, so it must be assigned before anything reads it.
 */
package app.pos.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.auth.DispatchingClickListener
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.pos.R

class QuickProductViewHolder(view: View, onAdd: Function1<*, *>) : RecyclerView.ViewHolder(view) {

    val onAdd: Function1<*, *> = onAdd
    lateinit var product: ProductEntity
    val nameText: TextView = itemView.findViewById(R.id.item_quick_product_name)
    val detailText: TextView = itemView.findViewById(R.id.item_quick_product_detail)
    val imageView: ImageView = itemView.findViewById(R.id.item_quick_product_image)

    init {
        view.setOnClickListener(DispatchingClickListener(this, 15))
    }
}

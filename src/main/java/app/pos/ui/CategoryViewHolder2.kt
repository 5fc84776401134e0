/*
 * Holds the views of one category row for the category drawer. It looks up the card, emoji, name
 * and image once, when the holder is built, and keeps a reference to its adapter.
 */
package app.pos.ui

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.oblelin.pos.R
import com.google.android.material.card.MaterialCardView

class CategoryViewHolder2(
    val adapter: CategoryDrawerAdapter,
    view: View,
) : RecyclerView.ViewHolder(view) {
    val categoryCard: MaterialCardView = view.findViewById(R.id.category_card)
    val categoryEmoji: TextView = view.findViewById(R.id.category_emoji)
    val categoryName: TextView = view.findViewById(R.id.category_name)
    val categoryImage: ImageView = view.findViewById(R.id.category_image)
}

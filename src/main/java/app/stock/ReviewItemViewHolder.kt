/*
 * Looks up the row's thumbnail and three text views once when the holder is created, so binding
 * code reuses them. A layout missing any of these ids fails here with a null pointer exception.
 */
package app.stock

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oblelin.pos.R
import com.google.android.material.imageview.ShapeableImageView

/**
 * ViewHolder for an individual discrepancy item row in the Audit Review list.
 */
class ReviewItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val thumbnailView: ShapeableImageView = itemView.findViewById(R.id.image_review_thumb)
    val nameText: TextView = itemView.findViewById(R.id.text_review_item_name)
    val changeText: TextView = itemView.findViewById(R.id.text_review_item_change)
    val badgeText: TextView = itemView.findViewById(R.id.text_review_item_badge)
}

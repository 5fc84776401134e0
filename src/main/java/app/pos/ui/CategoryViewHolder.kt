/*
 * Holds the views of one category row, looked up once by id when the holder is built, plus the
 * owning CategoryAdapter that the row's listeners are given. Every id must be present in the
 * inflated layout: a missing one makes findViewById return null, and assigning that to these
 * non-null fields throws at construction.
 */
package app.pos.ui

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.oblelin.pos.R
import com.google.android.material.card.MaterialCardView

class CategoryViewHolder(
    val adapter: CategoryAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    val dragHandle: ImageView = itemView.findViewById(R.id.btn_drag_handle)
    val avatarCard: MaterialCardView = itemView.findViewById(R.id.card_category_avatar)
    val iconView: ImageView = itemView.findViewById(R.id.img_category_icon)
    val emojiView: TextView = itemView.findViewById(R.id.txt_category_emoji)
    val nameView: TextView = itemView.findViewById(R.id.txt_category_name)
    val countView: TextView = itemView.findViewById(R.id.txt_product_count)
    val activeSwitch: SwitchCompat = itemView.findViewById(R.id.switch_active)
    val editButton: ImageButton = itemView.findViewById(R.id.btn_edit)
    val moreButton: ImageButton = itemView.findViewById(R.id.btn_more)
}

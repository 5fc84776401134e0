/*
 * Holds the views of one purchase line row: a thumbnail, name, details and total texts, and edit
 * and remove buttons. The lookups happen once, when the holder is built.
 */
package purchase

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.oblelin.pos.R
import m2.y1_2

/**
 * ViewHolder for purchase line rows.
 */
class PurchaseLineViewHolder(
    view: View
) : y1_2(view) {
    val thumbnail: ImageView = view.findViewById(R.id.image_purchase_line_thumb)
    val name: TextView = view.findViewById(R.id.text_purchase_line_name)
    val details: TextView = view.findViewById(R.id.text_purchase_line_details)
    val total: TextView = view.findViewById(R.id.text_purchase_line_total)
    /**
     * This holder sets no click handling, so whoever binds the row must attach it to both buttons.
     */
    val editButton: ImageButton = view.findViewById(R.id.button_edit_purchase_line)
    val removeButton: ImageButton = view.findViewById(R.id.button_remove_purchase_line)
}

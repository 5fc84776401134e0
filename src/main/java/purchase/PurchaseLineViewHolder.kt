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
import androidx.recyclerview.widget.RecyclerView

/**
 * ViewHolder for purchase line rows.
 */
class PurchaseLineViewHolder(
    view: View
) : RecyclerView.ViewHolder(view) {
    val thumbnail: ImageView = view.requireViewById(R.id.image_purchase_line_thumb)
    val name: TextView = view.requireViewById(R.id.text_purchase_line_name)
    val details: TextView = view.requireViewById(R.id.text_purchase_line_details)
    val total: TextView = view.requireViewById(R.id.text_purchase_line_total)
    /**
     * This holder sets no click handling, so whoever binds the row must attach it to both buttons.
     */
    val editButton: ImageButton = view.requireViewById(R.id.button_edit_purchase_line)
    val removeButton: ImageButton = view.requireViewById(R.id.button_remove_purchase_line)
}

/*
 * Holds the views of one order-mode card. They are looked up once when the holder is built, so
 * binding code can set the image, check mark, title, description and three tags without searching
 * the view tree again.
 */
package app.onboarding.coroutines

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.oblelin.pos.R
import com.google.android.material.card.MaterialCardView
import androidx.recyclerview.widget.RecyclerView

class OrderModeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Each ID must exist in the inflated layout, or the non-null property throws when it is
     * initialised.
     */
    val cardOrderMode: MaterialCardView = view.findViewById(R.id.card_order_mode)
    val imageMode: ImageView = view.findViewById(R.id.image_mode)
    val iconCheck: ImageView = view.findViewById(R.id.icon_check)
    val textTitle: TextView = view.findViewById(R.id.text_title)

    init {
        // The chevron is resolved but not kept.
        val iconChevron: ImageView = view.findViewById(R.id.icon_chevron)
    }

    val textDescription: TextView = view.findViewById(R.id.text_description)
    val tag1: TextView = view.findViewById(R.id.tag_1)
    val tag2: TextView = view.findViewById(R.id.tag_2)
    val tag3: TextView = view.findViewById(R.id.tag_3)
}

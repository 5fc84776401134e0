/*
 * Holds a business-type card's views. They are looked up once at construction, so binding can set
 * the card, image, check mark, title and description directly.
 */
package app.onboarding.coroutines

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.oblelin.pos.R
import com.google.android.material.card.MaterialCardView
import androidx.recyclerview.widget.RecyclerView

class BusinessTypeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Each ID must exist in the inflated layout, or the non-null property throws when it is
     * initialised.
     */
    val cardBusinessType: MaterialCardView = view.findViewById(R.id.card_business_type)
    val imageCategory: ImageView = view.findViewById(R.id.image_category)
    val iconCheck: ImageView = view.findViewById(R.id.icon_check)
    val textTitle: TextView = view.findViewById(R.id.text_title)

    init {
        // The chevron is resolved but not kept.
        val iconChevron: ImageView = view.findViewById(R.id.icon_chevron)
    }

    val textDescription: TextView = view.findViewById(R.id.text_description)
}

/*
 * The RecyclerView.ViewHolder that the app's row holders extend (product, audit, order, expense and
 * category rows), so drag helpers and adapters can handle any of them as one type.
 */
package recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view)

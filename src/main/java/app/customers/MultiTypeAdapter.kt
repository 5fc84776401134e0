/*
 * The product list's add-on rows: built with a dismiss callback it shows the help banner (one row
 * while the banner is set, tapping it dismisses); built from adapters it shows them one after the
 * other (a ConcatAdapter).
 */
package app.customers

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import app.stock.ListItem
import com.oblelin.pos.R

class MultiTypeAdapter private constructor(
    private val onDismiss: (() -> Unit)?,
    private val parts: List<RecyclerView.Adapter<out RecyclerView.ViewHolder>>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    constructor(onDismiss: () -> Unit) : this(onDismiss, emptyList())

    constructor(vararg adapters: RecyclerView.Adapter<out RecyclerView.ViewHolder>) : this(null, adapters.toList())

    private val concat = ConcatAdapter(parts)

    init {
        // No list observes the inner ConcatAdapter, so its changes are passed on as this adapter's own.
        concat.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) = notifyItemRangeChanged(positionStart, itemCount, payload)
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = notifyItemRangeInserted(positionStart, itemCount)
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = notifyItemRangeRemoved(positionStart, itemCount)
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = notifyItemMoved(fromPosition, toPosition)
        })
    }
    private var banner: ListItem.BannerState? = null

    fun updateBanner(state: ListItem.BannerState) {
        banner = state.takeIf { it.banner != null }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = if (onDismiss == null) concat.itemCount else if (banner != null) 1 else 0

    override fun getItemViewType(position: Int): Int = if (onDismiss == null) concat.getItemViewType(position) else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (onDismiss == null) return concat.onCreateViewHolder(parent, viewType)
        val text = TextView(parent.context).apply { setText(R.string.products_help_banner) }
        return object : RecyclerView.ViewHolder(text) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (onDismiss == null) return concat.onBindViewHolder(holder, position)
        holder.itemView.setOnClickListener { onDismiss.invoke() }
    }
}

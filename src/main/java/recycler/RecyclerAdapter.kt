/*
 * The list adapter base the multi-mode rows (expenses, notifications, variants) build on.
 */
package recycler

import androidx.recyclerview.widget.RecyclerView

typealias RecyclerAdapter<VH> = RecyclerView.Adapter<VH>

/*
 * Binds category rows for a management sheet: name, product count, active switch, drag handle,
 * icon and buttons. categories and productCounts are filled from outside this class. The icon
 * comes from the first available source: an existing local file, then a remote URL, then a catalog
 * template found by icon key or resolved from the category name. Each source is loaded through the
 * same request setup.
 */
package app.pos.ui

import androidx.recyclerview.widget.RecyclerView
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.dashboard.ActionHandler
import app.menu.CategoryCatalog
import com.oblelin.datafleepos.data.local.entity.CategoryEntity
import com.oblelin.pos.R
import java.io.File

class CategoryAdapter(
    val fragment: CategoryFragment,
    val onEdit: CategoryActionHandler,
    val onMore: CategoryActionHandler,
    val onSelect: CategoryActionHandler,
    val iconLoader: ActionHandler
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Row order and item count follow this list.
     */
    var categories: ArrayList<CategoryEntity> = ArrayList()

    /**
     * Keyed by CategoryEntity.id. A category missing here shows 0 products.
     */
    val productCounts: LinkedHashMap<String, Int> = LinkedHashMap()

    override fun getItemCount(): Int = categories.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as CategoryViewHolder
        val category = categories[position]
        val avatarCard = vh.avatarCard
        val emojiView = vh.emojiView
        val switch = vh.activeSwitch
        val iconImageView = vh.iconView
        val name = vh.nameView
        name.setText(category.name)

        // Bind product count
        val count = productCounts[category.id] ?: 0
        // Example: 1 gives "1 product", while 0 and 3 give "0 products" and "3 products".
        vh.countView.setText("$count product${if (count == 1) "" else "s"}")


        // Active switch
        switch.setOnCheckedChangeListener(null)
        switch.isChecked = category.isActive
        switch.setOnCheckedChangeListener(CategorySwitchListener(0, vh.adapter, category))

        vh.dragHandle.setOnTouchListener(DragHandleTouchListener(vh.adapter, vh))

        val imagePath = category.localImagePath
        val remoteUrl = category.imageUrl

        when {
            // A local path counts only if the file exists at bind time; otherwise the remote URL
            // is tried.
            !imagePath.isNullOrEmpty() && File(imagePath).exists() -> {
                iconImageView.visibility = View.VISIBLE
                emojiView.visibility = View.GONE
                avatarCard.setCardBackgroundColor(Color.WHITE)
                val file = File(imagePath)
                val imageLoader = x3.a_2.a(iconImageView.context)
                val request = h4.i_2(iconImageView.context)
                // Across the branches only the value given to c changes: a File here, the URL
                // string next, and a resource id in the template branch, which also sets f.
                request.c = file
                request.d(iconImageView)
                request.b(true)
                imageLoader.b(request.a())
            }
            !remoteUrl.isNullOrEmpty() -> {
                iconImageView.visibility = View.VISIBLE
                emojiView.visibility = View.GONE
                avatarCard.setCardBackgroundColor(Color.WHITE)
                val imageLoader = x3.a_2.a(iconImageView.context)
                val request = h4.i_2(iconImageView.context)
                request.c = remoteUrl
                request.d(iconImageView)
                request.b(true)
                imageLoader.b(request.a())
            }
            else -> {
                val template = CategoryCatalog.findByKey(category.iconName)
                    ?: CategoryCatalog.resolveCategory(category.name)
                iconImageView.visibility = View.VISIBLE
                emojiView.visibility = View.GONE
                // A tint that Color.parseColor can't parse falls back to a fixed colour instead of
                // failing the bind.
                val bgColor = try {
                    Color.parseColor(template.bgTintHex)
                } catch (e: Exception) {
                    Color.parseColor("#FFF7ED")
                }
                avatarCard.setCardBackgroundColor(bgColor)
                val imageLoader = x3.a_2.a(iconImageView.context)
                val request = h4.i_2(iconImageView.context)
                request.c = template.illustrationResId
                request.d(iconImageView)
                request.b(true)
                request.f = rc.c_2.F0(arrayOf<k4.c_2>(k4.a_2()).toList())
                imageLoader.b(request.a())
            }
        }

        // The edit button uses kind 0, vh.a uses kind 2, and the more button uses the two-argument
        // constructor.
        vh.editButton.setOnClickListener(CategoryClickListener(vh.adapter, category, 0))
        vh.moreButton.setOnClickListener(CategoryClickListener(category, vh.adapter))
        vh.a.setOnClickListener(CategoryClickListener(vh.adapter, category, 2))
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflate =
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_category_manage_row,
                parent,
                false
            )
        return CategoryViewHolder(this, inflate)
    }
}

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
import coil.Coil
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import coil.transform.Transformation
import app.menu.CategoryCatalog
import com.oblelin.datafleepos.data.local.entity.CategoryEntity
import com.oblelin.pos.R
import java.io.File

class CategoryAdapter(
    val fragment: CategoryFragment,
    @JvmField val onEdit: CategoryActionHandler,
    @JvmField val onMore: CategoryActionHandler,
    @JvmField val onDelete: CategoryActionHandler,
    @JvmField val onActiveToggle: (CategoryEntity, Boolean) -> Unit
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

    /** Shows the given categories in their order (the sheet's collector calls it on each change). */
    fun submitList(list: List<CategoryEntity>) {
        categories = ArrayList(list)
        notifyDataSetChanged()
    }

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
        switch.setOnCheckedChangeListener(SettingsToggleListener(0, vh.adapter, category))

        vh.dragHandle.setOnTouchListener(ActionDownListener(vh.adapter, vh))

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
                val imageLoader = Coil.imageLoader(iconImageView.context)
                val request = ImageRequest.Builder(iconImageView.context)
                // Across the branches only the value given to c changes: a File here, the URL
                // string next, and a resource id in the template branch, which also sets f.
                request.data(file)
                request.target(iconImageView)
                request.crossfade(true)
                imageLoader.enqueue(request.build())
            }
            !remoteUrl.isNullOrEmpty() -> {
                iconImageView.visibility = View.VISIBLE
                emojiView.visibility = View.GONE
                avatarCard.setCardBackgroundColor(Color.WHITE)
                val imageLoader = Coil.imageLoader(iconImageView.context)
                val request = ImageRequest.Builder(iconImageView.context)
                request.data(remoteUrl)
                request.target(iconImageView)
                request.crossfade(true)
                imageLoader.enqueue(request.build())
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
                val imageLoader = Coil.imageLoader(iconImageView.context)
                val request = ImageRequest.Builder(iconImageView.context)
                request.data(template.illustrationResId)
                request.target(iconImageView)
                request.crossfade(true)
                request.transformations(arrayOf<Transformation>(CircleCropTransformation()).toList())
                imageLoader.enqueue(request.build())
            }
        }

        // The edit button uses kind 0, vh.a uses kind 2, and the more button uses the two-argument
        // constructor.
        vh.editButton.setOnClickListener(CategoryClickListener2(vh.adapter, category, 0))
        vh.moreButton.setOnClickListener(CategoryClickListener2(category, vh.adapter))
        vh.itemView.setOnClickListener(CategoryClickListener2(vh.adapter, category, 2))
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

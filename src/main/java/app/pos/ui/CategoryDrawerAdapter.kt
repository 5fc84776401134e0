/*
 * Binds the category chips of a drawer. Each row is either the all filter or a category whose
 * picture comes from a local file, a cloud URL or a built-in icon, tried in that order.
 * selectedCategoryId alone decides which row is highlighted: onBindViewHolder compares each item
 * id with it, and setSelectedCategoryId changes it and redraws only the old and new rows. Click
 * and long-press listeners are rebuilt on every bind, so a recycled row always acts on the item it
 * currently shows.
 */
package app.pos.ui

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.TooltipCompat
import app.customers.ClickHandler
import app.dispatch.DispatchingFunction
import app.menu.CategoryCatalog
import coil.imageLoader
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import com.oblelin.pos.R
import java.io.File

class CategoryDrawerAdapter(val listener: CategorySelectListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var onCategoryClick: PosProductEventHandler? = null
    @JvmField var onAllLongClick: PosProductEventHandler? = null
    @JvmField var onItemLongClick: DispatchingFunction? = null
    /** Receives the category ids in their new order after a drag (CategoryDragCallback). */
    var itemDecoration: ((List<String>) -> Unit)? = null
    /**
     * getItemCount and onBindViewHolder read this list; after it changes, the RecyclerView redraws
     * only once an adapter notify method is called.
     */
    val items = ArrayList<CategoryItemUiModel>()
    /**
     * Starts on the all-filter id; the private setter means only setSelectedCategoryId changes it,
     * and that method also triggers the row redraws.
     */
    var selectedCategoryId: String = "__FILTER_ALL__"
        private set
    var isExpanded: Boolean = false

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_category_drawer, parent, false)
        return CategoryViewHolder2(this, view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val categoryViewHolder = holder as CategoryViewHolder2
        val item = items[position]

        val textView = categoryViewHolder.categoryName
        val emojiTv = categoryViewHolder.categoryEmoji
        val imageView = categoryViewHolder.categoryImage
        val card = categoryViewHolder.categoryCard
        val displayNameText: String = item.displayName
        val idText: String = item.id

        // A row is selected only when its id equals selectedCategoryId exactly, as a plain string
        // comparison.
        val isSelected = if (idText == categoryViewHolder.adapter.selectedCategoryId) {
            true
        } else {
            false
        }
        // The all filter shows a glyph in the text view and hides the image, with card and glyph
        // colours switched by selection; visibility 0 is VISIBLE and 8 is GONE.
        if (item.isAllFilter) {
            emojiTv.setText("☰")
            emojiTv.setTextSize(18.0f)
            val allBgColor = if (isSelected) "#FFF3E0" else "#F1F5F9"
            card.setCardBackgroundColor(Color.parseColor(allBgColor))
            val allTextColor = if (isSelected) "#FF5722" else "#475569"
            emojiTv.setTextColor(Color.parseColor(allTextColor))
            emojiTv.setVisibility(0)
            imageView.setVisibility(8)
        } else {
            val localPath = item.localImagePath
            val cloudUrl = item.imageUrl
            val catalog = CategoryCatalog.categories
            // The icon lookup tries the iconName key first and falls back to resolving by the
            // item's name; the fallback result is used without a null check, so it is never null
            // here.
            var category = CategoryCatalog.findByKey(item.iconName)
            if (category == null) {
                category = CategoryCatalog.resolveCategory(item.name)
            }
            val placeholderRes = category.vectorResId
            // A local path counts only when it is non-blank and the file still exists, so a
            // deleted local image falls back to the cloud URL and then to the icon.
            val isLocalValid = if (localPath == null || localPath.isBlank()) {
                false
            } else {
                File(localPath).exists()
            }
            if (isLocalValid) {
                val localFile = File(localPath)
                val imageLoader = imageView.getContext().imageLoader
                val builder = ImageRequest.Builder(imageView.getContext())
                builder.data(localFile)
                builder.target(imageView)
                builder.crossfade(true)
                val circleCrop = CircleCropTransformation()
                builder.transformations(circleCrop)
                // The category icon is the placeholder while Coil loads, and the card turns opaque
                // white (-1) behind the circular image.
                builder.placeholder(placeholderRes)
                imageLoader.enqueue(builder.build())
                imageView.setVisibility(0)
                emojiTv.setVisibility(8)
                card.setCardBackgroundColor(-1)
                // Unselected images are dimmed to 0.88 alpha, the same rule in all three image
                // branches.
                imageView.setAlpha(if (isSelected) 1.0f else 0.88f)
            } else {
                val isNetworkValid = if (cloudUrl == null || cloudUrl.isBlank()) {
                    false
                } else {
                    true
                }
                if (isNetworkValid) {
                    val imageLoader = imageView.getContext().imageLoader
                    val builder = ImageRequest.Builder(imageView.getContext())
                    builder.data(cloudUrl)
                    builder.target(imageView)
                    builder.crossfade(true)
                    val circleCrop = CircleCropTransformation()
                    builder.transformations(circleCrop)
                    builder.placeholder(placeholderRes)
                    imageLoader.enqueue(builder.build())
                    imageView.setVisibility(0)
                    emojiTv.setVisibility(8)
                    card.setCardBackgroundColor(-1)
                    imageView.setAlpha(if (isSelected) 1.0f else 0.88f)
                } else {
                    // No image available: show the category icon on its own colour
                    val imageLoader = imageView.getContext().imageLoader
                    val builder = ImageRequest.Builder(imageView.getContext())
                    // Here the icon resource itself is the image data, so no placeholder is set.
                    builder.data(placeholderRes)
                    builder.target(imageView)
                    builder.crossfade(true)
                    val circleCrop = CircleCropTransformation()
                    builder.transformations(circleCrop)
                    imageLoader.enqueue(builder.build())
                    imageView.setVisibility(0)
                    emojiTv.setVisibility(8)
                    // A colour string that Color.parseColor rejects falls back to -1, opaque
                    // white, so the bind does not crash.
                    val colorInt = try {
                        Color.parseColor(category.bgTintHex)
                    } catch (e: Exception) {
                        -1
                    }
                    card.setCardBackgroundColor(colorInt)
                    imageView.setAlpha(if (isSelected) 1.0f else 0.88f)
                }
            }
        }
        textView.setText(displayNameText)
        val resources = categoryViewHolder.itemView.getResources()
        val displayMetrics = resources.getDisplayMetrics()
        val density = displayMetrics.density
        // Stroke widths in pixels are truncated and then clamped: bw is at least 2 and iw at least
        // 1. At density 0.75, bw computes to 1 and becomes 2; at density 3, bw is 7 and iw is 4.
        var tempPx = (2.5f * density).toInt()
        val bw = if (tempPx < 2) 2 else tempPx
        tempPx = (1.5f * density).toInt()
        val iw = if (tempPx < 1) 1 else tempPx
        if (isSelected) {
            card.setStrokeColor(Color.parseColor("#FF5722"))
            card.setStrokeWidth(bw)
            textView.setTextColor(Color.parseColor("#1E293B"))
            // Typeface style 1 is bold for the selected name; style 0 is normal.
            textView.setTypeface(null, 1)
        } else {
            card.setStrokeColor(Color.parseColor("#CBD5E1"))
            card.setStrokeWidth(iw)
            textView.setTextColor(Color.parseColor("#475569"))
            textView.setTypeface(null, 0)
        }
        card.setContentDescription(displayNameText)
        TooltipCompat.setTooltipText(card, displayNameText)
        val adapterRef = categoryViewHolder.adapter
        card.setOnClickListener(ClickHandler(9, adapterRef, item))
        val longPressListener = LongClickDispatcher(item, adapterRef, categoryViewHolder, 0)
        card.setOnLongClickListener(longPressListener)
    }

    fun setSelectedCategoryId(newCategoryId: String) {
        // Selecting the id that is already selected does nothing, and no rows are redrawn.
        if (selectedCategoryId != newCategoryId) {
            val oldId = selectedCategoryId
            selectedCategoryId = newCategoryId
            val allItems = items
            var oldPosition = -1
            var index = 0
            // Both searches keep the first matching index; an id not present in items leaves its
            // position at -1, and that row is not notified.
            while (index < allItems.size) {
                if (allItems[index].id == oldId) {
                    oldPosition = index
                    break
                }
                index++
            }
            var newPosition = -1
            for (i in allItems.indices) {
                if (allItems[i].id == newCategoryId) {
                    newPosition = i
                    break
                }
            }
            // Only the previously and newly selected rows need to be redrawn
            if (oldPosition != -1) {
                // A null payload asks for a full rebind of this one row through onBindViewHolder.
                notifyItemRangeChanged(oldPosition, 1, null)
            }
            if (newPosition != -1) {
                notifyItemRangeChanged(newPosition, 1, null)
            }
        }
    }
}

/*
 * Reacts to a pick in the category dropdown. A special entry opens the category management sheet,
 * while any other non-blank entry becomes the field's text.
 */
package app.stock

import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import app.pos.ui.CategoryEditSheet as CategoryManagementSheet
import com.oblelin.datafleepos.ui.products.ProductEditFragment

internal class CategoryItemClickListener(
    private val dropdownView: AutoCompleteTextView,
    private val fragment: ProductEditFragment
) : AdapterView.OnItemClickListener {
    override fun onItemClick(
        parent: AdapterView<*>,
        view: View?,
        position: Int,
        id: Long
    ) {
        // Items that are not strings become null and fall through both branches, as do blank
        // names.
        val selectedItem = parent.getItemAtPosition(position) as? String
        if (selectedItem == "+ Manage Categories...") {
            // Clears the sentinel label from the field; passing false keeps the dropdown from
            // filtering and reopening.
            dropdownView.setText("", false)
            CategoryManagementSheet().show(
                fragment.parentFragmentManager,
                "CategoryManagementBottomSheet"
            )
        } else if (!selectedItem.isNullOrBlank()) {
            dropdownView.setText(selectedItem, false)
            dropdownView.setSelection(selectedItem.length)
        }
    }
}

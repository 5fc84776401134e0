/*
 * Runs one of three deferred UI actions, chosen by kind, after casting its untyped constructor
 * slots to the views and fragments that action needs. Kind 0 posts a delayed task to a scroll view
 * with a pixel target computed from the layout. Kind 1 launches a coroutine on a product-edit
 * fragment's view lifecycle scope, and every other kind launches printer discovery on a
 * printer-setup fragment's view lifecycle scope. Callers must fill the slots to match the kind,
 * because each cast fails at run time if the types do not line up.
 */
package app.pos.ui

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import app.settings.ui.PrinterDiscoveryLauncher
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import com.oblelin.datafleepos.ui.settings.PrinterSetupFragment
import com.oblelin.pos.R
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import kotlinx.coroutines.launch

class DeferredViewAction(
    val owner: Any?,
    val view: TextView?,
    val target: Any?,
    val secondView: View?,
    val extra: Any?,
    val kind: Int
) : () -> Any {
    override fun invoke(): Any {
        when (kind) {
            0 -> {
                val root = owner as View
                val field = view as MaterialAutoCompleteTextView
                val fragment = target as PosFragment
                val scroll = secondView as NestedScrollView
                val list = extra as List<*>
                val customRow = root.findViewById<View>(R.id.layout_custom_name)
                // Anchors on the custom-name row when the layout has one, and on the field's own
                // top otherwise.
                val anchorTop = if (customRow != null) customRow.top else field.top
                // Subtracts 12 dp converted to pixels as a margin; for example, density 2.0 and
                // anchorTop 400 give 400 - 24 = 376.
                val scrollTarget = anchorTop - (fragment.resources.displayMetrics.density * 12).toInt()
                // Returns the Boolean from postDelayed, so kind 0 never reaches the Unit return
                // below.
                return scroll.postDelayed(
                    // Scrolls the field into view, then opens its suggestions when there are any.
                    { scroll.smoothScrollTo(0, scrollTarget); if (list.isNotEmpty()) field.showDropDown() },
                    200
                )
            }
            1 -> {
                val fragment = owner as ProductEditFragment
                val file = view as EditText
                val width = target as EditText
                val height = secondView as EditText
                val removeButton = extra as Button
                val rotations = ProductEditFragment.ROTATIONS
                // lifecycleScope ties the coroutine to the fragment's view, so it is cancelled
                // when that view is destroyed.
                // The tour's save step: the first empty field of name, price and stock takes the
                // focus; with all three filled the save button is pressed.
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    val empty = listOf(file, width, height).firstOrNull { it.text.isNullOrBlank() }
                    if (empty != null) empty.requestFocus() else removeButton.performClick()
                }
            }
            else -> {
                // Any kind other than 0 or 1 lands here, so an unexpected kind is treated as
                // printer setup.
                val fragment = owner as PrinterSetupFragment
                val typeGroup = target as RadioGroup
                val portSpinner = secondView as Spinner
                val availablePorts = extra as List<*>
                fragment.viewLifecycleOwner.lifecycleScope.launch(
                    block = PrinterDiscoveryLauncher(fragment, view!!, typeGroup, portSpinner, availablePorts, null, 0)
                )
            }
        }
        // Kinds other than 0 return Unit once their coroutine has been launched.
        return Unit
    }
}

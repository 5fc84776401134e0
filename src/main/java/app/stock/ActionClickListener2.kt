/*
 * Routes clicks from three unrelated screens through one View.OnClickListener. Each public
 * constructor packs its arguments into the same nine untyped slots plus a mode number, and onClick
 * casts the slots back by position before acting. Mode 0 starts a ProductEditScanLambda coroutine
 * for the product edit form. Mode 1 validates the quick stock inward form and starts a
 * QuickStockUpdate coroutine. Mode 2 (premium plan cards) is built by nothing and does nothing here;
 * mode 1 is built by nothing either (both constructors and the mode 1 body are in the Unbuilt file);
 * its body is in ActionClickListener2Unbuilt.kt. Both coroutines run in the fragment's view lifecycle scope, so they are cancelled when that view
 * is destroyed.
 */
package app.stock

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import kotlinx.coroutines.launch

/**
 * Click handler shared by the product edit form, the quick stock inward form and the
 * premium plan cards; [mode] selects which of them it serves.
 */
class ActionClickListener2 private constructor(
    private val mode: Int,
    private val autoCompleteField: Any?,
    private val primaryInput: Any?,
    private val owner: Any?,
    private val secondaryInput: Any?,
    private val tertiaryInput: Any?,
    private val button: Any?,
    private val label: Any?,
    private val checkBox: Any?,
    private val extraView: Any?
) : View.OnClickListener {

    /**
     * Product edit form: the fragment goes into primaryInput and the root view into checkBox, so
     * slot names say nothing about their content. Any reordering here must be mirrored in branch 0
     * of onClick, or the casts there throw ClassCastException.
     */
    constructor(
        view: View,
        view2: AutoCompleteTextView,
        content: AutoCompleteTextView,
        action: EditText,
        category: EditText,
        disposition: EditText,
        selectAction: EditText,
        imageView: ImageView,
        order: ProductEditFragment
    ) : this(0, view2, order, action, category, disposition, selectAction, content, view, imageView)

    /**
     * Dispatches on mode. Every branch relies on the slot types fixed by the matching constructor,
     * and any mode value other than 0 or 1 falls into the premium branch.
     */
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                val order = primaryInput as ProductEditFragment
                val action = owner as EditText
                val category = secondaryInput as EditText
                val disposition = tertiaryInput as EditText
                val view2 = autoCompleteField as AutoCompleteTextView
                val selectAction = button as EditText
                val content = label as AutoCompleteTextView
                val imageView = extraView as ImageView
                val list = ProductEditFragment.ROTATIONS
                // The scan work runs inside ProductEditScanLambda. Launching on the view lifecycle
                // scope ties that work to the current view, and the click itself returns
                // immediately.
                order.getViewLifecycleOwner().lifecycleScope.launch(
                    block = ProductEditScanLambda(
                        order,
                        action,
                        category,
                        disposition,
                        view2,
                        selectAction,
                        content,
                        checkBox as View,
                        imageView
                    )
                )
            }

            // Mode 2 (premium plan cards): PremiumUpgradeFragment draws and selects its plan cards
            // itself, so nothing builds this mode; the premium body is kept in
            // ActionClickListener2Unbuilt.kt (it calls the fragment's local renderPlanCards).
            // Mode 1 (quick stock inward) is there too: QuickStockInwardFragment runs its own save.
            else -> Unit
        }
    }
}

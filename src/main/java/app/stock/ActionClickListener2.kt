/*
 * Routes clicks from three unrelated screens through one View.OnClickListener. Each public
 * constructor packs its arguments into the same nine untyped slots plus a mode number, and onClick
 * casts the slots back by position before acting. Mode 0 starts a ProductEditScanLambda coroutine
 * for the product edit form. Mode 1 validates the quick stock inward form and starts a
 * QuickStockUpdate coroutine. Mode 2 (premium plan cards) is built by nothing and does nothing here;
 * its body is in ActionClickListener2Unbuilt.kt. Both coroutines run in the fragment's view lifecycle scope, so they are cancelled when that view
 * is destroyed.
 */
package app.stock

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.settings.ui.PremiumPlan
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import com.oblelin.datafleepos.ui.settings.PremiumUpgradeFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText
import kotlin.jvm.internal.Ref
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
     * Quick stock inward form: sourceType, a plain String, is stored in the label slot and is cast
     * back to String in branch 1.
     */
    constructor(
        inventoryEntry: TextInputEditText,
        viewModel: QuickStockInwardFragment,
        amount: TextInputEditText,
        onOrderType: AutoCompleteTextView,
        enforceAmData: TextInputEditText,
        materialButton: MaterialButton,
        sourceType: String,
        notifyAppRestart: MaterialCheckBox,
        materialButton2: MaterialButtonToggleGroup
    ) : this(
        1,
        onOrderType,
        inventoryEntry,
        viewModel,
        amount,
        enforceAmData,
        materialButton,
        sourceType,
        notifyAppRestart,
        materialButton2
    )

    /**
     * Premium plan card: the ObjectRef arguments are mutable holders, so a write to one in onClick
     * is visible to anything else holding the same holder, including renderPlanCards.
     */
    constructor(
        ref: Ref.ObjectRef<Any?>,
        option: PremiumPlan,
        linearLayout: LinearLayout,
        list: ArrayList<*>,
        list2: List<*>,
        view: View,
        obj3: PremiumUpgradeFragment,
        objectRef: Ref.ObjectRef<Any?>,
        objectRef2: Ref.ObjectRef<Any?>
    ) : this(2, obj3, ref, option, linearLayout, list, list2, objectRef, view, objectRef2)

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

            1 -> {
                val inventoryEntry = primaryInput as TextInputEditText
                val viewModel = owner as QuickStockInwardFragment
                val amount = secondaryInput as TextInputEditText
                val onOrderType = autoCompleteField as AutoCompleteTextView
                val enforceAmData = tertiaryInput as TextInputEditText
                val materialButton = button as MaterialButton
                val sourceType = label as String
                val notifyAppRestart = checkBox as MaterialCheckBox
                val materialButton2 = extraView as MaterialButtonToggleGroup
                // Blank or non-numeric text parses to null and falls back to 0.0, so it is
                // rejected along with zero and negative values: "abc", "" and "-2" all show the
                // toast, while "2.5" goes on.
                val number = inventoryEntry.text?.toString()?.toDoubleOrNull() ?: 0.0
                if (number <= 0.0) {
                    // Duration 0 is Toast.LENGTH_SHORT. Nothing is launched on this path, and the
                    // button stays enabled.
                    Toast.makeText(
                        viewModel.context,
                        "Please enter a valid inward quantity",
                        0
                    ).show()
                } else {
                    // Unlike the quantity, an unparseable or blank amount stays null instead of
                    // becoming 0.0, and that null is what gets passed on.
                    val parseAmount = amount.text?.toString()?.toDoubleOrNull()
                    val charSequence = onOrderType.text?.toString()
                    val obj = charSequence?.trim()
                    val obj2 = enforceAmData.text?.toString()?.trim()
                    // The button is disabled before launching so that a second tap cannot start
                    // another update; the same button is also handed to QuickStockUpdate.
                    materialButton.isEnabled = false
                    viewModel.getViewLifecycleOwner().lifecycleScope.launch(
                        block = { viewModel.run(
                            sourceType,
                            number,
                            parseAmount,
                            obj.orEmpty(),
                            obj2.orEmpty(),
                            notifyAppRestart,
                            materialButton2,
                            materialButton
                        ) }
                    )
                }
            }

            // Mode 2 (premium plan cards): PremiumUpgradeFragment draws and selects its plan cards
            // itself, so nothing builds this mode; the premium body is kept in
            // ActionClickListener2Unbuilt.kt (it calls the fragment's local renderPlanCards).
            else -> Unit
        }
    }
}

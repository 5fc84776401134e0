/*
 * Out of the build: the premium plan card branch (mode 2) of ActionClickListener2.onClick. It calls
 * PremiumUpgradeFragment.renderPlanCards, a local function of that fragment's onViewCreated that is
 * no member, and nothing builds an ActionClickListener2 in mode 2: the fragment handles its plan
 * cards itself.
 * Also out: the quick stock inward branch (mode 1), which nothing builds (QuickStockInwardFragment
 * saves through PurchaseRepository.quickInward itself), and the mode 1 and mode 2 constructors.
 */
package app.stock

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.launch
import android.widget.LinearLayout
import app.settings.ui.PremiumPlan
import com.oblelin.datafleepos.ui.settings.PremiumUpgradeFragment
import kotlin.jvm.internal.Ref

private fun premiumPlanClick(primaryInput: Any?, owner: Any?, secondaryInput: Any?, tertiaryInput: Any?, button: Any?, autoCompleteField: Any?, label: Any?, extraView: Any?, checkBox: Any?) {
    when (2) {
            else -> {
                val ref = primaryInput as Ref.ObjectRef<Any?>
                val option = owner as PremiumPlan
                val linearLayout = secondaryInput as LinearLayout
                val list = tertiaryInput as ArrayList<*>
                val list2 = button as List<*>
                val obj3 = autoCompleteField as PremiumUpgradeFragment
                val objectRef = label as Ref.ObjectRef<Any?>
                val objectRef2 = extraView as Ref.ObjectRef<Any?>
                // The tapped plan's id is stored first, so the ref already holds the new selection
                // when renderPlanCards receives it.
                ref.element = option.id
                PremiumUpgradeFragment.renderPlanCards(
                    linearLayout,
                    list,
                    list2,
                    checkBox as View,
                    obj3,
                    objectRef,
                    objectRef2,
                    ref
                )
            }
    }
}

private class ActionClickListener2Constructors {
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
}

private fun quickStockInwardClick(primaryInput: Any?, owner: Any?, secondaryInput: Any?, tertiaryInput: Any?, button: Any?, autoCompleteField: Any?, label: Any?, extraView: Any?, checkBox: Any?) {
    when (1) {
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
    }
}

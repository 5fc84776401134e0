/*
 * The add-expense sheet of the expenses screen: amount, category, paid from (cash or bank) and an
 * optional note. Save hands a draft to the caller and closes; a missing or non-positive amount
 * keeps the sheet open with a message.
 */
package com.oblelin.datafleepos.ui.expenses

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import app.currency.CurrencyFormatter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.oblelin.datafleepos.data.local.entity.ExpenseEntity
import com.oblelin.pos.R

/**
 * The sheet builds its views in code rather than from a layout, and it hands its result back only
 * through onSave, which show sets before the sheet appears.
 */
class ExpenseBottomSheet : BottomSheetDialogFragment() {

    /** What the sheet hands back: the note, the amount, CASH or BANK, and a category of ExpenseEntity.EXPENSE_CATEGORIES. */
    data class Draft(val description: String, val amount: Double, val paymentMethod: String, val category: String)

    /**
     * This is a plain field, not a fragment argument, so a sheet the system recreates has it null;
     * Save then only dismisses.
     */
    var onSave: ((Draft) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // This is 16 dp in pixels: at density 2.0 it is 32 px, at 1.5 it is 24 px, and toInt
        // truncates any fraction.
        val pad = (16 * resources.displayMetrics.density).toInt()
        // The spinner's position indexes EXPENSE_CATEGORIES directly, so the order of these labels
        // decides which category each one saves.
        val labels = listOf(
            R.string.expenses_category_tea_snacks, R.string.expenses_category_supplier, R.string.expenses_category_utilities,
            R.string.expenses_category_staff_advance, R.string.expenses_category_rent, R.string.expenses_category_other,
        ).map { getString(it) }
        val amount = EditText(context).apply {
            // The currency symbol is trimmed of surrounding spaces before it goes into the hint.
            hint = "Amount (${CurrencyFormatter.currencySymbol().trim()})"
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        }
        val category = Spinner(context).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, labels)
        }
        // Both buttons get generated ids so the group can report the checked one and it can be
        // compared with bank.id. Cash starts checked.
        val cash = RadioButton(context).apply { id = View.generateViewId(); text = getString(R.string.expenses_source_cash); isChecked = true }
        val bank = RadioButton(context).apply { id = View.generateViewId(); text = CurrencyFormatter.createProfile().bankTransferLabel }
        val source = RadioGroup(context).apply { orientation = RadioGroup.HORIZONTAL; addView(cash); addView(bank) }
        val note = EditText(context).apply { hint = getString(R.string.expenses_note_hint) }
        val save = Button(context).apply { text = getString(R.string.expenses_save) }
        save.setOnClickListener {
            // A null parse result counts as 0.0, so it fails the check below just as zero or a
            // negative amount does.
            val value = CurrencyFormatter.parseAmount(amount.text?.toString()) ?: 0.0
            if (value <= 0.0) {
                Toast.makeText(context, R.string.expenses_amount_required, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // A position outside the list, such as -1 when nothing is selected, falls back to
            // OTHER.
            val picked = ExpenseEntity.EXPENSE_CATEGORIES.getOrElse(category.selectedItemPosition) { "OTHER" }
            // Any checked id other than the bank button's gives CASH.
            val method = if (source.checkedRadioButtonId == bank.id) "BANK" else "CASH"
            // A missing note is passed as an empty string, and the callback runs before the sheet
            // is dismissed.
            onSave?.invoke(Draft(note.text?.toString().orEmpty(), value, method, picked))
            dismiss()
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            addView(TextView(context).apply { text = getString(R.string.expenses_add_title); textSize = 20f })
            addView(amount)
            addView(TextView(context).apply { text = getString(R.string.expenses_category_label) })
            addView(category)
            addView(TextView(context).apply { text = getString(R.string.expenses_source_label) })
            addView(source)
            addView(note)
            addView(save)
        }
    }

    companion object {
        /**
         * The sheet is added under the tag add_expense.
         */
        fun show(fragmentManager: FragmentManager, onSave: (Draft) -> Unit) {
            ExpenseBottomSheet().also { it.onSave = onSave }.show(fragmentManager, "add_expense")
        }
    }
}

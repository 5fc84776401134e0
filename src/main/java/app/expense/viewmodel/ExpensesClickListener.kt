/*
 * Handles two clicks on the expenses screen, chosen by mode: mode 0 navigates up, and any other
 * mode builds an add-expense dialog. The dialog stacks an amount field, a category spinner, a
 * cash/bank toggle and a note field in a vertical layout. The Save button hands these views to
 * SaveExpenseClickListener, which reads their values only when Save is pressed.
 */
package app.expense.viewmodel

import android.content.DialogInterface
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.oblelin.datafleepos.data.local.entity.ExpenseEntity
import com.oblelin.datafleepos.ui.expenses.ExpensesFragment
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import androidx.core.content.ContextCompat as ContextColors
import app.currency.CurrencyFormatter
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import app.navigation.NavigationHelper
import app.ui.common.TextColors

class ExpensesClickListener(
    val fragment: ExpensesFragment,
    val mode: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                NavigationHelper.findNavController(fragment).navigateUp()
                return
            }
            else -> {
                val context = fragment.requireContext()

                val layout = LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    // setPadding takes raw pixels, so this spacing does not scale with screen
                    // density.
                    setPadding(48, 24, 48, 0)
                }

                val amountInput = EditText(context).apply {
                    hint =
                        "Amount (${CurrencyFormatter.currencySymbol().trim()})"
                    inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                    // The key listener limits typing to digits, '.' and ','. The text handed to
                    // CurrencyFormatter.parseAmount can therefore contain either separator.
                    keyListener = DigitsKeyListener.getInstance("0123456789.,")
                    maxLines = 1
                }
                TextColors.setEditTextColors(amountInput)
                layout.addView(amountInput)

                // Spinner entries follow the order of EXPENSE_CATEGORIES, because
                // SaveExpenseClickListener maps the selected position back into that list.
                // Reordering or filtering only here would save the wrong category. The label
                // mapping must match the one in ExpenseRowAdapter.
                val categorySpinner = Spinner(context).apply {
                    adapter = ArrayAdapter(
                        context,
                        android.R.layout.simple_spinner_dropdown_item,
                        ExpenseEntity.EXPENSE_CATEGORIES.map { categoryCode ->
                            fragment.getString(
                                when (categoryCode) {
                                    "TEA_SNACKS" -> R.string.expenses_category_tea_snacks
                                    "SUPPLIER" -> R.string.expenses_category_supplier
                                    "UTILITIES" -> R.string.expenses_category_utilities
                                    "RENT" -> R.string.expenses_category_rent
                                    "STAFF_ADVANCE" -> R.string.expenses_category_staff_advance
                                    else -> R.string.expenses_category_other
                                },
                            )
                        },
                    )
                }
                layout.addView(ExpensesFragment.createSpacer(context))
                layout.addView(
                    TextView(context).apply {
                        text = fragment.getString(R.string.expenses_category_label)
                        setTextColor(ContextColors.getColor(context, R.color.color_on_surface_muted))
                        textSize = 12.0f
                    },
                )
                layout.addView(categorySpinner)

                layout.addView(ExpensesFragment.createSpacer(context))
                layout.addView(
                    TextView(context).apply {
                        text = fragment.getString(R.string.expenses_source_label)
                        setTextColor(ContextColors.getColor(context, R.color.color_on_surface_muted))
                        textSize = 12.0f
                    },
                )
                val sourceGroup = MaterialButtonToggleGroup(context, null).apply {
                    // With single selection, checking one source button unchecks the other.
                    isSingleSelection = true
                }
                val cashButton = MaterialButton(context, null, R.attr.materialButtonOutlinedStyle).apply {
                    // Generated ids are needed because check() and checkedButtonId work by view
                    // id. SaveExpenseClickListener compares the checked id with bankButton.id.
                    id = View.generateViewId()
                    text = fragment.getString(R.string.expenses_source_cash)
                }
                val bankButton = MaterialButton(context, null, R.attr.materialButtonOutlinedStyle).apply {
                    id = View.generateViewId()
                    text = CurrencyFormatter.createProfile().bankTransferLabel
                }
                sourceGroup.addView(cashButton)
                sourceGroup.addView(bankButton)
                // Cash is preselected, so an untouched dialog saves the expense as CASH.
                sourceGroup.check(cashButton.id)
                layout.addView(sourceGroup)

                val noteInput = EditText(context).apply {
                    hint = fragment.getString(R.string.expenses_note_hint)
                    inputType = InputType.TYPE_CLASS_TEXT
                    maxLines = 2
                }
                TextColors.setEditTextColors(noteInput)
                layout.addView(ExpensesFragment.createSpacer(context))
                layout.addView(noteInput)

                val dialog = AlertDialogBuilder(context).apply {
                    setTitle(R.string.expenses_add_title)
                    setView(layout)
                    // The listener holds references to the input views, not their values, so it
                    // saves whatever they contain when Save is tapped.
                    setPositiveButton(
                        R.string.expenses_save,
                        SaveExpenseClickListener(
                            amountInput,
                            categorySpinner,
                            sourceGroup,
                            bankButton,
                            fragment,
                            noteInput,
                        ),
                    )
                    // With a null listener, Cancel only dismisses the dialog.
                    setNegativeButton(android.R.string.cancel, null as DialogInterface.OnClickListener?)
                }.create()
                TextColors.applyDialogColors(dialog)
                dialog.show()
            }
        }
    }
}

/*
 * Handles clicks on the sale detail screen, and the action code given at construction decides what
 * a click does. Action 0 opens the receipt preview to print, action 1 opens it to share once the
 * sale detail has loaded, action 2 opens a searchable customer picker, and any other code opens a
 * dialog for editing the sale note. Each branch reads the fragment's view model at click time, so
 * it acts on the latest state.
 */
package app.saledetail

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.auth.MultiActionClickListener
import app.customers.DialogClickListener
import app.dashboard.DialogDismissClickListener
import app.license.SortComparator
import app.navigation.navigateSafely
import app.pos.ui.FilterTextWatcher
import app.pos.ui.PosSelectorAdapter
import app.repository.SortComparator2
import app.ui.common.applyDialogColors
import app.ui.common.setEditTextColors
import com.oblelin.datafleepos.ui.sales.SaleDetailFragment
import com.oblelin.pos.R
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class SaleDetailClickListener(
    private val fragment : SaleDetailFragment,
    private val saleId : String,
    private val action : Int) : View.OnClickListener{
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                val navController: NavController = NavHostFragment.findNavController(fragment)
                // The preview receives the sale id with auto_print on and from_register off.
                navController.navigateSafely(
                    R.id.receiptPreviewFragment,
                    bundleOf(
                        "sale_id" to saleId,
                        "auto_print" to true,
                        "from_register" to false
                    )
                )
            }
            1 -> {
                // Sharing needs the loaded detail; until it arrives, a toast is shown instead of
                // navigating.
                if (fragment.viewModel.uiState.value.detail != null) {
                    val navController: NavController = NavHostFragment.findNavController(fragment)
                    // Same destination as printing, but auto_share is on and auto_print is off.
                    navController.navigateSafely(
                        R.id.receiptPreviewFragment,
                        bundleOf(
                            "sale_id" to saleId,
                            "auto_print" to false,
                            "auto_share" to true,
                            "from_register" to false
                        )
                    )
                } else {
                    android.widget.Toast.makeText(
                        fragment.requireContext(),
                        "Sale details not ready yet.",
                        android.widget.Toast.LENGTH_SHORT
                    ).show()
                }
            }
            2 -> {
                // The list is read once when the picker opens, and sortedWith makes a new list, so
                // later changes do not reach an open picker.
                val customers = fragment.viewModel.customers

                // Customer picker dialog
                val dialogView = fragment.layoutInflater.inflate(R.layout.dialog_customer_selector, null, false)
                val searchInput: EditText = dialogView.findViewById(R.id.input_customer_search)
                val recycler: RecyclerView = dialogView.findViewById(R.id.recycler_customer_choices)
                val emptyText: TextView = dialogView.findViewById(R.id.text_customer_empty)
                val addNewButton: Button = dialogView.findViewById(R.id.button_customer_add_new)
                val cancelButton: Button = dialogView.findViewById(R.id.button_customer_cancel)

                val builder = MaterialAlertDialogBuilder(fragment.requireContext())
                builder.setView(dialogView)
                val dialog = builder.create()

                // Picking a customer closes the picker before showCustomerDialog runs for that
                // customer.
                val adapter = PosSelectorAdapter { customer ->
                    dialog.dismiss()
                    fragment.showCustomerDialog(saleId, customer)
                }
                // Sorted once here; the text watcher and the first filter call both work on this
                // same sorted list.
                val sortedCustomers = customers.sortedWith(SortComparator2(SortComparator(20), 12))

                recycler.layoutManager = LinearLayoutManager(fragment.requireContext())
                recycler.adapter = adapter
                recycler.setHasFixedSize(false)
                searchInput.addTextChangedListener(FilterTextWatcher(sortedCustomers, adapter, recycler, emptyText, 2))
                // Filtering with an empty query fills the list, or shows the empty text, before
                // anything is typed.
                SaleDetailFragment.applyCustomerFilter(sortedCustomers, adapter, recycler, emptyText, "")

                addNewButton.setOnClickListener(MultiActionClickListener(dialog, fragment, saleId, 5))
                cancelButton.setOnClickListener(DialogDismissClickListener(dialog, 7))

                dialog.applyDialogColors()
                // With a transparent window background, only the inflated layout's own background
                // is drawn.
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // The size is set after show(); e.g. a screen 1080 px wide gives a dialog 972 px
                // wide, and the height wraps the content.
                dialog.show()
                // 90% of the screen width
                dialog.window?.setLayout(
                    (fragment.resources.displayMetrics.widthPixels * 0.9f).toInt(),
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            else -> {
                // Falls back to an empty string when the detail, its sale or its note is null, so
                // the field then opens empty.
                val currentNote = fragment.viewModel.uiState.value.detail?.sale?.note.orEmpty()

                // Edit note dialog
                val editText = EditText(fragment.requireContext()).apply {
                    hint = "Enter note for sale"
                    setText(currentNote)
                    // Places the cursor after the existing note so typing continues it.
                    setSelection(currentNote.length)
                    setEditTextColors()
                }

                val container = LinearLayout(fragment.requireContext()).apply {
                    orientation = LinearLayout.VERTICAL
                    // These values are raw pixels, not dp, so the spacing looks different on
                    // screens of different density.
                    setPadding(48, 16, 48, 0) // for dialog padding
                    addView(editText)
                }

                MaterialAlertDialogBuilder(fragment.requireContext()).apply {
                    val params = this
                    params.setTitle("Edit Note")
                    params.setView(container)

                    // Save button
                    setPositiveButton(R.string.save, DialogClickListener(editText, fragment, saleId, 6))

                    setNegativeButton(android.R.string.cancel, null)
                }.show().applyDialogColors()
            }
        }
    }
}

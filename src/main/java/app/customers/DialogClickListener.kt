/*
 * Handles clicks for several dialogs, with kind choosing the branch and target, arg and extra
 * holding that branch's objects. The branches check customer payment amounts, open the customer
 * add or product edit screens with prefilled arguments, pick or add the staff member for a sale,
 * rename a stored table, and start background updates for a sale reason or a customer. The staff
 * picker builds a second dialog whose positive button is another instance with kind 3, so adding
 * staff flows from one branch into the next. Work that changes data is launched as tasks on a view
 * model or view lifecycle scope.
 */
package app.customers

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import androidx.lifecycle.w0_2

import com.oblelin.datafleepos.ui.customers.CustomersFragment
import com.oblelin.datafleepos.ui.orders.OrdersFragment
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.datafleepos.ui.sales.SaleDetailFragment
import com.oblelin.pos.R
import com.google.android.material.textfield.TextInputEditText

import app.support.SupportRequestDetailFragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

import dialogs.DialogHelper

import app.model.CustomerBalance
import app.model.StaffMember

import saledetail.SaleDetailCallback
import saledetail.SaleDetailState

import screens.TableManagerFragment

import tasks.SuspendTask

import util.NumberParser

/**
 * The fields are cast per kind inside onClick. Kinds 0 to 6 each have their own branch, and any
 * other value runs the support-ticket archive branch.
 */
class DialogClickListener(
    @JvmField val target: Any?,
    @JvmField val arg: Any?,
    @JvmField val extra: Any?,
    @JvmField val kind: Int
) : DialogInterface.OnClickListener {

    /**
     * Stores the fragment as target, the view as arg and the barcode as extra, with kind 4.
     */
    constructor(fragment: PosFragment, view: View, scope: ze.b0_2, barcode: String) : this(fragment, view, barcode, 4)

    /**
     * which is read only by kind 2, where it is the index of the chosen list option.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> {
                val editText = target as EditText
                val fragment = arg as CustomersFragment
                val customer = extra as CustomerBalance

                val text = editText.text
                // Text that NumberParser cannot turn into a number becomes 0.0, so it lands in the
                // amount-required toast.
                val amount = NumberParser.parseDouble(text?.toString()) ?: 0.0

                if (amount <= 0.0) {
                    Toast.makeText(fragment.requireContext(), R.string.payment_amount_required, Toast.LENGTH_SHORT).show()
                } else if (amount > customer.balance + 0.009) {
                    Toast.makeText(fragment.requireContext(), R.string.payment_amount_exceeds_balance, Toast.LENGTH_SHORT).show()
                } else {
                    val context = fragment.requireContext()
                    // Nothing is saved in this branch. The fragment, customer and amount go to
                    // PaymentConfirmedAction, which is handed to DialogHelper.confirm with an
                    // empty string.
                    DialogHelper.confirm(context, "", PaymentConfirmedAction(fragment, customer, amount))
                }
            }
            1 -> {
                val fragment = target as OrdersFragment
                var customerName: String? = arg as String
                val customerPhone = extra as String
                val bundle = Bundle()
                // The literal name Customer is treated as no name, so the add form gets an empty
                // customer_name.
                if (customerName == "Customer") {
                    customerName = null
                }
                bundle.putString("customer_name", customerName ?: "")
                bundle.putString("customer_phone", customerPhone)

                // Navigation failures are printed and not rethrown.
                try {
                    a5.l_2.t(q9.c_2.A(fragment), R.id.customerAddFragment, bundle, null, 12)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            2 -> {
                val fragment = target as PosFragment
                val options = arg as ArrayList<*>
                val staffMembers = extra as List<*>

                // Option 0 clears the staff choice, the last option opens the add dialog, and any
                // index in between maps to staffMembers[which - 1]. For example, with options
                // none, A, B, add, which 2 selects staff index 1, which is B.
                if (which == 0) {
                    fragment.viewModel.selectStaff(null)
                } else if (which == options.size - 1) {
                    // last option opens a dialog to add a new staff member
                    val context = fragment.requireContext()
                    val layout = LinearLayout(context)
                    layout.orientation = LinearLayout.VERTICAL
                    layout.setPadding(50, 20, 50, 10)

                    val etName = TextInputEditText(context, null)
                    etName.hint = "Staff Name (e.g. Rahul)"
                    etName.setSingleLine(true)

                    val etCode = TextInputEditText(context, null)
                    etCode.hint = "Staff Code / ID (e.g. 01)"
                    etCode.setSingleLine(true)

                    layout.addView(etName)
                    layout.addView(etCode)

                    val dialogBuilder = ua.b_2(context)
                    val params = dialogBuilder.c as i.b_2
                    params.e = "Add Staff Member"
                    params.u = layout
                    // The positive button is a kind 3 listener holding both inputs and the
                    // fragment. It reads the fields only when pressed.
                    dialogBuilder.D("Add & Select", DialogClickListener(etName, etCode, fragment, 3))
                    dialogBuilder.A("Cancel", null)
                    dialogBuilder.v()
                } else {
                    fragment.viewModel.selectStaff(staffMembers[which - 1] as StaffMember)
                }
            }
            3 -> {
                val nameInput = target as TextInputEditText
                val codeInput = arg as TextInputEditText
                val fragment = extra as PosFragment

                // Missing text becomes an empty string before trimming.
                val nameText = nameInput.text?.toString() ?: ""
                val nameStr = nameText.trim()

                val codeText = codeInput.text?.toString() ?: ""
                val codeStr = codeText.trim()

                // A blank name aborts with no feedback, while an empty code is still passed to
                // SuspendTask.
                if (!nameStr.isBlank()) {
                    val viewModel = fragment.viewModel
                    ze.d0_2.v(w0_2.f(viewModel), null, null, SuspendTask(viewModel, nameStr, codeStr, null, 18), 3)
                }
            }
            4 -> {
                val fragment = target as PosFragment
                val barcode = extra as String

                // Navigation runs only while the fragment is added, and anything it throws is
                // passed to sb.b_2.i instead of propagating.
                if (fragment.isAdded) {
                    try {
                        a5.l_2.t(
                            q9.c_2.A(fragment),
                            R.id.action_posFragment_to_productEditFragment,
                            bc.d0_2.h(Pair("prefill_barcode", barcode)),
                            null,
                            12
                        )
                    } catch (e: Throwable) {
                        sb.b_2.i(e)
                    }
                }
            }
            5 -> {
                val editText = target as EditText
                val oldName = arg as String
                val manager = extra as TableManagerFragment

                val newName = a0.f_2.i(editText)

                // Skips empty and unchanged input. The checks inside the lock work on trimmed
                // copies.
                if (newName.length > 0 && newName != oldName) {
                    val prefs = manager.tablePreferences
                    val tableGroup = manager.tableGroup

                    // false when another table already has the new name or either name is blank
                    val renamed = synchronized(prefs) {
                        val newNameTrimmed = newName.trim()
                        val oldNameTrimmed = oldName.trim()

                        // Names that differ only in case count as the same name, so renaming table
                        // 1 to Table 1 returns true without saving anything.
                        if (newNameTrimmed.length == 0 || oldNameTrimmed.length == 0) {
                            false
                        } else if (newNameTrimmed.equals(oldNameTrimmed, ignoreCase = true)) {
                            true
                        } else {
                            val names = prefs.getTables(tableGroup).toMutableList()

                            // The taken check skips the entry that matches the old name, so only a
                            // different table already using the new name blocks the rename.
                            var taken = false
                            for (element in names) {
                                if (element.equals(newNameTrimmed, ignoreCase = true) &&
                                    !element.equals(oldNameTrimmed, ignoreCase = true)
                                ) {
                                    taken = true
                                    break
                                }
                            }

                            if (taken) {
                                false
                            } else {
                                // The first stored name equal to the old one, ignoring case, is
                                // replaced in place. If none matches, the new name is appended
                                // instead.
                                var index = -1
                                for ((idx, storedName) in names.withIndex()) {
                                    if (storedName.equals(oldNameTrimmed, ignoreCase = true)) {
                                        index = idx
                                        break
                                    }
                                }
                                if (index >= 0) {
                                    names[index] = newNameTrimmed
                                } else {
                                    names.add(newNameTrimmed)
                                }
                                prefs.saveTables(tableGroup, names, true)
                                true
                            }
                        }
                    }

                    // Every false result shows the already-exists message, including the case
                    // where a name is blank after trimming.
                    if (!renamed) {
                        Toast.makeText(manager.requireContext(), "A table named '$newName' already exists", Toast.LENGTH_SHORT).show()
                        return
                    }

                    // The selection follows the rename only when the renamed table was the
                    // selected one, and the listener, if set, receives the new name.
                    if (manager.selectedTable == oldName) {
                        manager.selectedTable = newName
                        manager.onSelectedTableRenamed?.invoke(newName)
                    }

                    Toast.makeText(manager.requireContext(), "Renamed to $newName", Toast.LENGTH_SHORT).show()
                    // Reloading afterwards makes the list show the saved names.
                    manager.reloadTables()
                }
            }
            6 -> {
                val editText = target as EditText
                val fragment = arg as SaleDetailFragment
                val saleId = extra as String

                val newReason = editText.text?.toString()?.trim()

                val viewModel = fragment.viewModel
                // A blank or missing reason is sent as null rather than as an empty string.
                val finalReason = if (newReason != null && !newReason.isBlank()) newReason else null
                val callback = SaleDetailCallback(fragment, 1)

                // The sale number comes from the current state and is null when no sale with items
                // is loaded. It is passed along with the id, the reason and a SaleDetailCallback
                // of mode 1.
                val saleNumber = (viewModel.state.h() as SaleDetailState).saleWithItems?.sale?.saleNumber

                ze.d0_2.v(
                    w0_2.f(viewModel),
                    null,
                    null,
                    androidx.lifecycle.o0_2(viewModel, saleId, saleNumber, finalReason, callback, null, 7),
                    3
                )
            }
            else -> {
                // Any other kind (7 from the ticket sheet) archives the support request, with the
                // two strings as its document id and message, on the fragment's view lifecycle
                // scope, then reports it and closes the sheet.
                val fragment = target as SupportRequestDetailFragment
                val first = arg as String
                val second = extra as String
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    val shopId = fragment.authRepository.licensePreferences.first()?.shopId ?: ""
                    val createdAt = fragment.arguments?.getLong("arg_created_at") ?: 0L
                    fragment.supportRequestRemoteDataSource.archiveRequest(shopId, first, createdAt, second)
                    Toast.makeText(fragment.requireContext(), "Ticket archived.", Toast.LENGTH_SHORT).show()
                    fragment.callback?.invoke()
                    fragment.dismiss()
                }
            }
        }
    }
}

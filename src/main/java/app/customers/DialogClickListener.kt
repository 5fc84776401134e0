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
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast


import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.pos.R
import com.google.android.material.textfield.TextInputEditText

import app.support.SupportRequestDetailFragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.first
import androidx.lifecycle.viewModelScope
import app.datastore.parseStaffMembers
import app.pos.ui.PosCartViewModel
import app.pos.ui.TableGridSheet
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject


import app.model.StaffMember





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
     * which is read only by kind 2, where it is the index of the chosen list option.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            2 -> {
                val fragment = target as PosFragment
                val options = arg as ArrayList<*>
                val staffMembers = extra as List<*>

                // Option 0 clears the staff choice, the last option opens the add dialog, and any
                // index in between maps to staffMembers[which - 1]. For example, with options
                // none, A, B, add, which 2 selects staff index 1, which is B.
                if (which == 0) {
                    fragment.viewModel.setSelectedStaff(null)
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

                    val dialogBuilder = MaterialAlertDialogBuilder(context)
                    dialogBuilder.setTitle("Add Staff Member")
                    dialogBuilder.setView(layout)
                    // The positive button is a kind 3 listener holding both inputs and the
                    // fragment. It reads the fields only when pressed.
                    dialogBuilder.setPositiveButton("Add & Select", DialogClickListener(etName, etCode, fragment, 3))
                    dialogBuilder.setNegativeButton("Cancel", null)
                    dialogBuilder.show()
                } else {
                    fragment.viewModel.setSelectedStaff(staffMembers[which - 1] as StaffMember)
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
                    viewModel.viewModelScope.launch { addStaffAndSelect(viewModel, nameStr, codeStr) }
                }
            }
            5 -> {
                val editText = target as EditText
                val oldName = arg as String
                val manager = extra as TableGridSheet

                val newName = editText.text.toString()

                // Skips empty and unchanged input. The checks inside the lock work on trimmed
                // copies.
                if (newName.length > 0 && newName != oldName) {
                    val prefs = manager.tablePreferences
                    val tableGroup = manager.shopId ?: ""

                    // false when another table already has the new name or either name is blank
                    val renamed = synchronized(prefs) {
                        val newNameTrimmed = newName.trim()
                        val oldNameTrimmed = oldName.trim()

                        // Names that are equal after trimming count as the same name, so renaming
                        // table 1 to "table 1 " returns true without saving anything.
                        if (newNameTrimmed.length == 0 || oldNameTrimmed.length == 0) {
                            false
                        } else if (newNameTrimmed == oldNameTrimmed) {
                            true
                        } else {
                            val names = prefs.loadTables(tableGroup).toMutableList()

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
                        manager.selectedTable = newName.trim()
                        manager.host?.invoke(newName.trim())
                    }

                    Toast.makeText(manager.requireContext(), "Renamed to $newName", Toast.LENGTH_SHORT).show()
                    // Reloading afterwards makes the list show the saved names.
                    manager.refreshAdapter()
                }
            }
            0, 1, 4, 6 -> throw IllegalStateException("DialogClickListener kind $kind stands in DialogClickListenerUnbuilt")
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

/**
 * Kind 3's task: appends the new staff member to the shop's stored staff list
 * (SettingsEntity.staffMembersJson, as app.datastore.parseStaffMembers reads it) and selects them
 * for the current sale.
 */
private suspend fun addStaffAndSelect(viewModel: PosCartViewModel, name: String, code: String) {
    val settings = viewModel.settingsRepository.getSettings()
    val member = StaffMember(name = name, code = code)
    val array = JSONArray()
    for (staff in parseStaffMembers(settings.staffMembersJson) + member) {
        array.put(JSONObject().put("id", staff.id).put("name", staff.name).put("code", staff.code).put("role", staff.role))
    }
    viewModel.settingsRepository.saveSettings(settings.copy(staffMembersJson = array.toString(), updatedAt = System.currentTimeMillis()))
    viewModel.setSelectedStaff(member)
}

/*
 * Handles clicks for a table grid sheet's table menu and for its delete confirmation. With kind 0,
 * item 0 opens a rename prompt, item 1 checks for parked orders before asking to confirm, and
 * other items do nothing. The confirmation's Delete button is a new instance with kind 1. That
 * instance takes the else branch, removes the table from the shop's saved list, clears a matching
 * selection and refreshes the grid.
 */
package app.pos.ui

import android.content.DialogInterface
import android.widget.EditText
import android.widget.Toast
import app.customers.DialogClickListener
import app.data.dao.CartTextAction
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import app.helpers.AppHelpers

class TableDialogClickListener(
    private val owner: TableGridSheet,
    private val tableName: String,
    private val kind: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (kind == 0) {
                when (which) {
                    0 -> {
                // The field starts with the current name fully selected, so typing replaces it.
                val editText = EditText(owner.requireContext())
                editText.setText(tableName)
                editText.setSelectAllOnFocus(true)
                val renameDialog = AlertDialogBuilder(owner.requireContext())
                renameDialog.setTitle("Rename Table")
                renameDialog.setMessage("Update the name of '$tableName'. This will be saved permanently.")
                renameDialog.setView(editText)
                renameDialog.setPositiveButton("Save", DialogClickListener(editText, tableName, owner, 5))
                renameDialog.setNegativeButton("Cancel", null)
                renameDialog.show()
            }
            1 -> {
                // A table counts as busy if any local sale matches it or a remote order is keyed
                // by its exact name. Either case replaces the confirmation with an explanation.
                val hasActiveOrder = owner.saleEntities.any { sale ->
                    AppHelpers.isTicketForTable(sale, tableName)
                }
                val hasRemoteOrder = owner.remoteOrders.containsKey(tableName)

                if (hasActiveOrder || hasRemoteOrder) {
                    val alert = AlertDialogBuilder(owner.requireContext())
                    alert.setTitle("Cannot Delete Table")
                    alert.setMessage("'$tableName' has an active order parked. Please settle or clear the order before deleting this table.")
                    alert.setPositiveButton(android.R.string.ok, null)
                    alert.show()
                    return
                }

                val confirmDialog = AlertDialogBuilder(owner.requireContext())
                confirmDialog.setTitle("Delete Table")
                confirmDialog.setMessage("Are you sure you want to delete '$tableName'? This will remove it from your dining layout.")
                confirmDialog.setPositiveButton("Delete", TableDialogClickListener(owner, tableName, 1))
                confirmDialog.setNegativeButton("Cancel", null)
                confirmDialog.show()
            }
        }
        } else {
        val shopId = owner.shopId
        // Locking on the preferences object keeps the read, removal and write of the list together
        // against other code that locks the same object. The returns inside leave onClick
        // entirely, so a blank name or no match skips the toast and the refresh.
        synchronized(owner.tablePreferences) {
            val trimmedName = tableName.trim()
            if (trimmedName.isEmpty()) return
            val currentTables = owner.tablePreferences.getTables(shopId).toMutableList()
            if (!currentTables.removeAll { CartTextAction(trimmedName, 26).invoke(it) as Boolean }) return
            // A shop is never left without tables. Deleting the only entry, for example from
            // ["Table 1"], empties the list, so "Table 1" is put back.
            if (currentTables.isEmpty()) {
                currentTables.add("Table 1")
            }
            owner.tablePreferences.setTables(shopId, currentTables, true)
        }
        // This compares the untrimmed name, and the host is told with an empty string only if it
        // is set.
        if (owner.selectedTable == tableName) {
            owner.selectedTable = null
            owner.host?.invoke("")
        }
        Toast.makeText(owner.requireContext(), "Deleted $tableName", Toast.LENGTH_SHORT).show()
        owner.refreshAdapter()
        }
    }
}

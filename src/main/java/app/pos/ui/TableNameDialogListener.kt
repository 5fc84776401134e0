/*
 * Handles the positive button of a table-name dialog, trimming the typed name and ignoring it when
 * empty. Mode 0 passes the name to the host and closes the sheet, while other modes report the
 * result and refresh the list.
 */
package app.pos.ui

import android.content.DialogInterface
import android.widget.EditText
import android.widget.Toast

class TableNameDialogListener(
    private val input: EditText,
    private val owner: TableGridSheet,
    private val mode: Int,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            0 -> { // Adds the table, hands its name to the host and dismisses
                val name = input.text.toString().trim()
                if (name.isNotEmpty()) {
                    owner.tablePreferences.addTable(name, owner.shopId)
                    // host may be null, in which case the name is not passed on.
                    owner.host?.invoke(name)
                    owner.dismissSheet()
                }
            }
            else -> { // Adds the table and refreshes the list
                val name = input.text.toString().trim()
                if (name.isNotEmpty()) {
                    val added = owner.tablePreferences.addTable(name, owner.shopId)
                    // When addTable returns false, the toast reports the table as already existing
                    // and the list is not refreshed.
                    if (added) {
                        Toast.makeText(owner.requireContext(), "Added $name", Toast.LENGTH_SHORT).show()
                        owner.refreshAdapter()
                    } else {
                        Toast.makeText(owner.requireContext(), "Table already exists", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}

/*
 * Handles a table name according to kind. Kind 0 passes it to the sheet's host callback, if one is
 * set, then refreshes the sheet. Any other kind opens a dialog offering rename or delete for that
 * table, plus a cancel button with no listener.
 */
package app.pos.ui

import com.google.android.material.dialog.MaterialAlertDialogBuilder

internal class TableActionListener(
    private val fragment: TableGridSheet,
    private val kind: Int,
) : (String) -> Unit {
    override fun invoke(p1: String) {
        when (kind) {
            0 -> {
                val name = p1
                fragment.host?.invoke(name)
                fragment.refreshAfterAction()
            }
            else -> {
                val name = p1
                val ops = arrayOf("Rename Table", "Delete Table")
                val builder = MaterialAlertDialogBuilder(fragment.requireContext())
                builder.setTitle(name)
                builder.setItems(ops, TableDialogClickListener(fragment, name, 0))
                builder.setNegativeButton("Cancel", null)
                builder.show()
            }
        }
    }
}

/*
 * Handles the stock audit screen's callbacks: an activity result carrying a Uri, the toolbar menu,
 * and a second menu whose numbered items set the audit list filter. Reset and mark-all first show
 * a confirmation dialog whose positive button passes the fragment and an action code to
 * StockAuditDialogClickListener. CSV export launches the fragment's exportCsvLauncher directly.
 */
package app.stock

import android.net.Uri
import android.view.MenuItem
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.widget.PopupMenu
import com.oblelin.datafleepos.ui.products.StockAuditFragment
import com.oblelin.pos.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class StockAuditMenuHandler(
    private val fragment: StockAuditFragment
) : ActivityResultCallback<Uri?>, PopupMenu.OnMenuItemClickListener {
    override fun onActivityResult(uri: Uri?) {
        // A null Uri means no document came back, and nothing is done. The export runs in the
        // view model's scope, so it is not tied to the fragment's view.
        if (uri != null) {
            fragment.auditViewModel.exportCsv(uri)
        }
    }

    /**
     * Returns true only for the three ids handled here, which leaves every other item to other
     * handlers.
     */
    fun onMenuItemClick_2(item: MenuItem): Boolean {
        val itemId = item.itemId
        val fragment = this.fragment

        when (itemId) {
            R.id.action_audit_reset -> {
                val builder = MaterialAlertDialogBuilder(fragment.requireContext())
                builder.setTitle("Reset Audit Draft")
                builder.setMessage("Clear all in-progress audit counts and start fresh?")
                builder.setPositiveButton("Reset", StockAuditDialogClickListener(fragment, 0))
                // A null listener makes Cancel simply dismiss the dialog.
                builder.setNegativeButton("Cancel", null)
                builder.show()
                return true
            }

            R.id.action_audit_mark_all_matched -> {
                val builder = MaterialAlertDialogBuilder(fragment.requireContext())
                builder.setTitle("Mark All as Matched")
                builder.setMessage("Set counted quantity equal to system stock for all items currently listed?")
                builder.setPositiveButton("Mark All", StockAuditDialogClickListener(fragment, 1))
                builder.setNegativeButton("Cancel", null)
                builder.show()
                return true
            }

            R.id.action_audit_export_csv -> {
                // The millisecond timestamp gives each export a distinct suggested file name.
                fragment.exportCsvLauncher.launch("stock_audit_${System.currentTimeMillis()}.csv")
                return true
            }

            else -> return false
        }
    }

    /**
     * The ids here are the plain numbers 1 to 4, not resource ids, and any other id changes
     * nothing.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            1 -> fragment.auditViewModel.setFilter(LedgerFilterMode.ALL)
            2 -> fragment.auditViewModel.setFilter(LedgerFilterMode.NOT_COUNTED)
            3 -> fragment.auditViewModel.setFilter(LedgerFilterMode.DISCREPANCIES)
            4 -> fragment.auditViewModel.setFilter(LedgerFilterMode.COUNTED)
            else -> return false
        }
        return true
    }
}

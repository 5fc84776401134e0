/*
 * Bundles two unrelated callbacks into one function object chosen by kind: kinds 0 to 2 refresh
 * the printer setup screen, and any other kind updates a sale row. The UI constructor fills only
 * the view fields and the sale constructor fills only the sale fields, so each branch
 * force-unwraps just the fields its own constructor sets; pairing a kind with the other
 * constructor fails with a NullPointerException. Kind 0 restores controls from saved settings,
 * kinds 1 and 2 apply a freshly picked device, and the shared ObjectRef hands the current
 * connection type back to whoever holds it.
 */
package app.settings.ui

import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.sqlite.SQLiteConnection
import com.oblelin.datafleepos.ui.settings.PrinterSetupFragment
import kotlin.jvm.internal.Ref.ObjectRef
import app.printer.PrinterDeviceOption

class PrinterSetupHandler private constructor(
    private val kind: Int,
    private val fragment: PrinterSetupFragment?,
    private val ref: ObjectRef<String>?,
    private val view: TextView?,
    private val spinner: Spinner?,
    private val list: List<String>?,
    private val toggle: SwitchCompat?,
    private val status: String?,
    private val paymentStatus: String?,
    private val paymentMode: String?,
    private val billedByStaffName: String?,
    private val shopId: String?,
    private val saleId: String?,
) : (Any?) -> Any {

    /**
     * Used for the screen-refresh kinds; every sale field is left null.
     */
    constructor(
        fragment: PrinterSetupFragment,
        ref: ObjectRef<String>,
        view: TextView,
        spinner: Spinner,
        list: List<String>,
        toggle: SwitchCompat,
        kind: Int,
    ) : this(kind, fragment, ref, view, spinner, list, toggle, null, null, null, null, null, null)

    // Marks a sale for sync with its new status and payment details.
    constructor(
        status: String,
        paymentStatus: String,
        paymentMode: String,
        billedByStaffName: String?,
        shopId: String,
        saleId: String,
        kind: Int,
    ) : this(kind, null, null, null, null, null, null, status, paymentStatus, paymentMode, billedByStaffName, shopId, saleId)

    /**
     * The argument's expected type depends on kind: a message String for 0, a PrinterDeviceOption
     * for 1 and 2, an SQLiteConnection otherwise; a mismatch throws ClassCastException. The result
     * is always Unit.
     */
    override fun invoke(argument: Any?): Any {
        when (kind) {
            0 -> {
                val fragment = this.fragment!!
                val ref = this.ref!!
                val list = this.list!!
                val spinner = this.spinner!!
                val view = this.view!!
                val toggle = this.toggle!!
                val message = argument as String
                Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show()
                val settings = fragment.viewModel.uiState.value.settings
                // Before settings are loaded only the toast appears, and the controls keep their
                // current values.
                if (settings != null) {
                    val printerName = settings.printerDisplayName
                    val connectionType = settings.printerConnectionType
                    ref.element = connectionType
                    // A saved width missing from the list gives indexOf -1, which takeIf turns
                    // into null, so the spinner falls back to the first entry; with a list of "58"
                    // and "80" and "80" saved, the index is 1.
                    val index = list.indexOf(settings.printerPaperWidthMm).takeIf { it >= 0 } ?: 0
                    spinner.setSelection(index)
                    view.text = fragment.`buildSelectedPrinterLabel`(printerName, connectionType)
                    fragment.`syncGapModeSwitch`(toggle, printerName)
                }
            }
            1,
            2 -> {
                val fragment = this.fragment!!
                val ref = this.ref!!
                val view = this.view!!
                val spinner = this.spinner!!
                val list = this.list!!
                val toggle = this.toggle!!
                val selection = argument as PrinterDeviceOption
                // The label, paper width and gap switch then follow the chosen device's own name
                // and connection type, not the stored settings.
                fragment.viewModel.selectPrinter(selection)
                val connectionType = selection.connectionType
                ref.element = connectionType
                val printerName = selection.displayName
                view.text = fragment.`buildSelectedPrinterLabel`(printerName, connectionType)
                fragment.`selectPaperWidthForName`(printerName, spinner, list)
                fragment.`syncGapModeSwitch`(toggle, printerName)
            }
            else -> {
                val connection = argument as SQLiteConnection
                val statement = connection.prepare("UPDATE sales SET status = ?, paymentStatus = ?, paymentMode = ?, billedByStaffName = COALESCE(?, billedByStaffName), syncStatus = 'PENDING' WHERE shopId = ? AND id = ?")
                // The try makes sure the statement is closed even if a bind or the step throws.
                try {
                    statement.bindText(1, status!!)
                    statement.bindText(2, paymentStatus!!)
                    statement.bindText(3, paymentMode!!)
                    // A null staff name binds SQL NULL, and COALESCE then keeps the column's
                    // current value instead of clearing it.
                    billedByStaffName?.let { statement.bindText(4, it) } ?: statement.bindNull(4)
                    statement.bindText(5, shopId!!)
                    statement.bindText(6, saleId!!)
                    // Indexes 1 to 6 follow the placeholders in order; when no row matches the
                    // shopId and id pair, nothing changes and no error is raised.
                    statement.step()
                } finally { statement.close() }
            }
        }
        return Unit
    }
}

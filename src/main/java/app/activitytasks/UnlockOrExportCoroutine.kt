/*
 * Holds two coroutine tasks started from MainActivity. UnlockTask checks a store password through
 * authRepository. On success it clears the PIN lockout counters, sets navigation locking,
 * dismisses the dialog and reports true. On failure it restores the verify button and shows an
 * error. ExportTask writes report bytes for the selected period to a user-chosen document URI,
 * then posts a result message to the view model's messages.
 */
package app.activitytasks

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import reports.ReportsViewModel2
import reports.ReportPeriod
import app.repository.DataExporter
import app.currency.CurrencyFormatter
import com.oblelin.datafleepos.MainActivity

/**
 * UnlockOrExportCoroutine.kt - Suspendable coroutine classes for UnlockOrExport logic in MainActivity.
 */

/**
 * Coroutine task to verify store password and unlock kiosk navigation.
 */
class UnlockTask(
    private val activity: MainActivity,
    private val storePass: String,
    private val dialog: AlertDialog,
    private val onSuccess: (Boolean) -> Unit,
    private val verifyBtn: com.google.android.material.button.MaterialButton,
    private val errorView: android.widget.TextView,
    private val isUpgrade: Boolean
) {
    suspend fun run() {
        val shopResult = activity.authRepository.fetchOnIoDispatcher(storePass)
        if (shopResult.isSuccess) {
            // Both counters are reset, so a later PIN prompt starts with no recorded failures and
            // no active lockout.
            activity.prefs.edit().putInt("failed_pin_attempts", 0).apply()
            activity.prefs.edit().putLong("lockout_until_ms", 0L).apply()
            activity.setNavLocked(true)
            dialog.dismiss()
            Toast.makeText(
                activity,
                if (isUpgrade) "Password verified. Kiosk Mode Unlocked!" else "Password verified. Terminal Unlocked!",
                Toast.LENGTH_SHORT
            ).show()
            onSuccess(true)
        } else {
            // The button is re-enabled and its label restored so the user can try again, and the
            // dialog stays open.
            verifyBtn.isEnabled = true
            verifyBtn.text = "Verify & Unlock"
            errorView.visibility = android.view.View.VISIBLE
            errorView.text = "Incorrect store password. Please check and try again."
        }
    }
}

/**
 * Coroutine task to export tax/GST report using SAF to a chosen output stream.
 */
class ExportTask(
    private val context: Context,
    private val uri: Uri,
    private val viewModel: ReportsViewModel2,
    private val dataExporter: DataExporter
) {
    suspend fun run() {
        val isGst = CurrencyFormatter.isIndianContext("", "")
        runCatching {
            val range = viewModel.periodRange(viewModel.selectedPeriod)
            // ALL_TIME passes null for both bounds so the exporter gets no range. Every other
            // period uses the start and end computed for it.
            val startTime = if (viewModel.selectedPeriod == ReportPeriod.ALL_TIME) null else range.startTime
            val endTime = if (viewModel.selectedPeriod == ReportPeriod.ALL_TIME) null else range.endTime
            val fileBytes = dataExporter.exportGstReport(startTime, endTime)
            // A null stream becomes an error inside runCatching, so it reaches onFailure the same
            // way an exporter exception does.
            context.contentResolver.openOutputStream(uri)?.use { stream ->
                stream.write(fileBytes)
            } ?: error("Unable to open output file.")
        }.onSuccess {
            // On failure, the exception's own message is emitted when it has one. Otherwise a
            // generic message is used, worded as GST or tax by isGst.
            viewModel.messages.emit(if (isGst) "GST report exported successfully." else "Tax report exported successfully.")
        }.onFailure { err ->
            viewModel.messages.emit(
                err.message ?: if (isGst) "Failed to export GST report." else "Failed to export tax report."
            )
        }
    }
}

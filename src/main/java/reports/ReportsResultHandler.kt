/*
 * Sends a document Uri returned to the reports screen into a coroutine started in the fragment's
 * view model scope. Both branches read the view model's calendarSource and do nothing when the Uri
 * or that source is null. They differ only in the coroutine block they launch.
 */
package reports

import android.net.Uri
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.viewModelScope
import app.activitytasks.ExportTask
import com.oblelin.datafleepos.ui.reports.ReportsFragment
import kotlinx.coroutines.launch

/**
 * Handles a picked document Uri for the reports screen; [kind] selects which task is launched.
 */
class ReportsResultHandler(
    val fragment: ReportsFragment,
    val kind: Int
) : ActivityResultCallback<Uri?> {
    override fun onActivityResult(obj: Uri?) {
        // Kind 0 exports the tax report (ExportTask), and any other value the sales history.
        when (this.kind) {
            0 -> {
                val uri = obj
                if (uri != null) {
                    val viewModel = fragment.viewModel
                    val context = fragment.requireContext()
                    val source = viewModel.calendarSource
                    // The launched block receives the context, the Uri, a null third argument, the
                    // source and the view model, in that order.
                    if (source != null) {
                        viewModel.viewModelScope.launch {
                            ExportTask(
                                context,
                                uri,
                                viewModel,
                                source
                            ).run()
                        }
                    } else {
                        return
                    }
                }
            }
            else -> {
                // Makes the same checks as kind 0.
                val uri = obj
                if (uri != null) {
                    val viewModel = fragment.viewModel
                    val context = fragment.requireContext()
                    val source = viewModel.calendarSource
                    if (source != null) {
                        // The sales history register: every receipt as CSV, written to the chosen
                        // document; the outcome goes to the screen as a message.
                        viewModel.viewModelScope.launch {
                            runCatching {
                                val bytes = source.exportReceiptsCsv()
                                context.contentResolver.openOutputStream(uri)?.use { it.write(bytes) }
                                    ?: error("Unable to open output file.")
                            }.onSuccess {
                                viewModel.messages.emit("Sales history exported successfully.")
                            }.onFailure { err ->
                                viewModel.messages.emit(err.message ?: "Failed to export sales history.")
                            }
                        }
                    } else {
                        return
                    }
                }
            }
        }
    }
}

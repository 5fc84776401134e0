/*
 * Sends a document Uri returned to the reports screen into a coroutine started in the fragment's
 * view model scope. Both branches read the view model's calendarSource and do nothing when the Uri
 * or that source is null. They differ only in the coroutine block they launch.
 */
package reports

import android.net.Uri
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.o0_2
import androidx.lifecycle.viewModelScope
import app.activitytasks.UnlockOrExportCoroutine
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
        // Kind 0 launches UnlockOrExportCoroutine, and any other value goes to the else branch.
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
                        viewModel.viewModelScope.launch(
                            block = UnlockOrExportCoroutine(
                                context,
                                uri,
                                null,
                                source,
                                viewModel
                            )
                        )
                    } else {
                        return
                    }
                }
            }
            else -> {
                // Makes the same checks as kind 0, but launches o0_2 with the same arguments.
                val uri = obj
                if (uri != null) {
                    val viewModel = fragment.viewModel
                    val context = fragment.requireContext()
                    val source = viewModel.calendarSource
                    if (source != null) {
                        viewModel.viewModelScope.launch(
                            block = o0_2(
                                context,
                                uri,
                                null,
                                source,
                                viewModel
                            )
                        )
                    } else {
                        return
                    }
                }
            }
        }
    }
}

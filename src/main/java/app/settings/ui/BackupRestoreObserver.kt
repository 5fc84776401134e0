/*
 * Forwards the fragment view model's navigation events (variant 0) or toast events (any other
 * variant) to a collector. The collector restarts whenever a newer event arrives.
 */
package app.settings.ui

import com.oblelin.datafleepos.ui.settings.BackupRestoreFragment
import kotlinx.coroutines.flow.collectLatest

class BackupRestoreObserver(
    private val variant: Int,
    private val fragment: BackupRestoreFragment
) {
    suspend fun run() {
        when (variant) {
            0 -> fragment.viewModel.navEvents.collectLatest(BackupToastContinuation(fragment, null, 0) as suspend (Any) -> Unit)
            else -> fragment.viewModel.toastEvents.collectLatest(BackupToastContinuation(fragment, null, 1) as suspend (Any) -> Unit)
        }
    }
}

/*
 * Keeps swMonitorSyncGo in step with backup state. Mode 0 collects viewModel.uiState with
 * collectLatest, cancelling unfinished handling when a newer state arrives. Any other mode runs
 * the block whenever the view lifecycle is at least STARTED, restarting it after each stop.
 */
package app.settings.ui

import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import com.oblelin.datafleepos.ui.settings.BackupRestoreFragment
import kotlinx.coroutines.flow.collectLatest

suspend fun BackupRestoreFragment.backupRestoreCollector(swMonitorSyncGo: SwitchCompat, mode: Int) {
    if (mode == 0) {
                        viewModel.uiState.collectLatest(BackupSwitchSyncContinuation(swMonitorSyncGo, this, null) as suspend (SettingsUiState) -> Unit)
                    } else {
                        viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED, BackupSwitchSyncContinuation(this, swMonitorSyncGo, null) as suspend CoroutineScope.() -> Unit)
                    }
}

/*
 * Translates Play install-state callbacks into InAppUpdater's shared updateStatus flow, so
 * download progress and completion reach observers.
 */
package app.update

import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus

internal class InstallStateListener(private val manager: InAppUpdater) : InstallStateUpdatedListener {
    override fun onStateUpdate(state: InstallState) {
        when (state.installStatus()) {
            // Progress carries bytes downloaded so far and the total, both as the Play API reports
            // them.
            InstallStatus.DOWNLOADING -> 
                manager.updateStatus.value = Downloading(state.bytesDownloaded(), state.totalBytesToDownload())
            InstallStatus.DOWNLOADED -> 
                manager.updateStatus.value = Downloaded.instance
            // Only this listener maps FAILED; the collector in InAppUpdater ignores that status.
            InstallStatus.FAILED ->
                manager.updateStatus.value = UpdateIdle.idle
            // Statuses not named here, such as pending or installing, leave updateStatus
            // unchanged.
            InstallStatus.INSTALLED, InstallStatus.CANCELED -> {
                manager.updateStatus.value = UpdateIdle.upToDate
            }
        }
    }
}

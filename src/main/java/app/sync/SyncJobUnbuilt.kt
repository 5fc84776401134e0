/*
 * OUT OF THE BUILD (README names it): the SyncJob kinds that no file of the app constructs (only
 * ClosingSummaryWorker builds SyncJob, with LOAD_DUES). Their bodies call members that no class of the
 * tree declares (AuthRepository.logout(Boolean), AppDatabase2.destroy(), InAppUpdater.updateController
 * and handleUpdateState). Kept as they stood, as branches of SyncJob.run()'s when (kind).
 */
package app.sync

import kotlinx.coroutines.withContext

private suspend fun SyncJob.unbuiltKinds(): Any? = when (kind) {
        Kind.LOGOUT -> {
            val runtimeSyncManager = input as RealtimeSyncManager
            val repository = runtimeSyncManager.repository
            // The logout runs on the repository's io dispatcher, and the caller's context resumes
            // afterwards.
            withContext(repository.dispatchers.io) {
                repository.logout(false)
            }
            Unit
        }
        Kind.DESTROY_DB -> (input as AppDatabase2).destroy()
        // Collecting a state flow never completes.
        Kind.REFRESH_UPDATE -> {
            val updater = input as InAppUpdater
            // Runs until the calling coroutine is cancelled, handling states in the order they are
            // emitted.
            updater.updateController.updateState.collect { state ->
                updater.handleUpdateState(state)
            }
        }
        else -> null
}

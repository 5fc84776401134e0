package app.sync

import android.widget.TextView
import app.activitytasks.AppComponentImpl
import app.alerts.ClosingSummaryEntryPoint
import app.update.InAppUpdater
import app.about.ReleaseNotesSheet
import com.oblelin.datafleepos.common.notification.ClosingSummaryWorker
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * One background coroutine job of the sync layer.
 *
 * @property kind Identifier for which body [run] executes.
 * @property stage Number of offline bills still uploading; only read by
 *   [Kind.RuntimeWatchdog].
 * @property input Object the body works on; its type depends on [kind].
 */
data class SyncJob(
    val kind: Kind,
    var stage: Int,
    val input: Any?,
) {
    /**
     * Identifier enumerating every sync job body.
     */
    enum class Kind {
        /**
         * Signs the user out of the repository passed in a RealtimeSyncManager input.
         */
        LOGOUT,
        /**
         * Destroys the AppDatabase2 passed as input.
         */
        DESTROY_DB,

        /** Reads the current dues for the closing summary worker. */
        LOAD_DUES,
        /**
         * Forwards every update state from the InAppUpdater input to its handler.
         */
        REFRESH_UPDATE,

        /** Shows the cloud sync status in a text view. */
        RuntimeWatchdog,
        /**
         * Waits on the release notes data source of the ReleaseNotesSheet input.
         */
        FIREBASE_READY,
    }

    /**
     * Runs the body selected by [kind] and returns its result.
     *
     * @return Result of the body; [Unit] when the body has no value.
     */
    suspend fun run(): Any? = when (kind) {
        // Each branch casts input to the type it expects, so a null or wrongly typed input throws
        // before any work is done.
        // Returns the first dues value emitted, suspending until the flow emits once.
        Kind.LOAD_DUES -> {
            val worker = input as ClosingSummaryWorker
            val entryPoint = worker.componentLazy.value as ClosingSummaryEntryPoint
            // Depends on the entry point being an AppComponentImpl; any other implementation makes
            // this cast throw.
            val customerManager = (entryPoint as AppComponentImpl).customerManagerProvider.get()
            customerManager.observeDues().first()
        }
        Kind.FIREBASE_READY -> {
            val releaseNotesSheet = input as ReleaseNotesSheet
            releaseNotesSheet.releaseNotesRepository.awaitFirebaseReady()
        }
        Kind.RuntimeWatchdog -> {
            val view = input as TextView
            val queueSize = stage
            // Zero or a negative stage both show the synced message; a stage of 3 shows "Cloud
            // Sync: 3 offline bills uploading...".
            if (queueSize > 0) {
                view.text = "Cloud Sync: $queueSize offline bills uploading..."
            } else {
                view.text = "Cloud Sync: All sales synced"
            }
            Unit
        }
        // LOGOUT, DESTROY_DB and REFRESH_UPDATE stand in SyncJobUnbuilt.kt, out of the build.
        else -> throw IllegalStateException("SyncJob kind $kind")
    }
}

/*
 * Checks for a configured FirebaseApp before fetching, so ReleaseNotesFetcher.fetchReleaseNotes is never
 * called without one.
 */
package app.remote

import android.content.Context
import app.flow.ReleaseNotesFetcher
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.withTimeout

/**
 * Loads the release notes config once Firebase is configured.
 * Gives null when Firebase is not configured, or when loading fails or takes longer than five seconds.
 */
class FirebaseReadinessChecker(val context: Context) {

 suspend fun awaitFirebaseReady(): ReleaseNotesConfig? {
        if (FirebaseApp.getApps(context).isEmpty()) return null
        // runCatching also catches the TimeoutCancellationException thrown by withTimeout. This is
        // why a slow fetch yields null instead of failing the caller.
        return runCatching {
            withTimeout(5_000L) {
                ReleaseNotesFetcher().fetchReleaseNotes()
            }
        }.getOrNull()
    }
}

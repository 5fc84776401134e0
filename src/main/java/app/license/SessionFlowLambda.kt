/*
 * Lets a flow of Preferences recover from an error by emitting one empty snapshot.
 */
package app.license

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import kotlinx.coroutines.flow.FlowCollector

// Error handler for preference flows: any failure is replaced by empty preferences.
suspend fun FlowCollector<Preferences>.emitSessionRow(cause: Throwable) {
    val row = emptyPreferences()
    // The cause is never read, so every kind of failure yields the same empty row.
    emit(row)
}

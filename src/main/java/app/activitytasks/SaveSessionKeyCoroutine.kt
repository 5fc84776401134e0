/*
 * Stores the given session key in the session data store by running SetUppercaseAction inside
 * the store's edit transaction; being suspend, it must be called from a coroutine.
 */
package app.activitytasks

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import app.license.SetUppercaseAction
import app.license.getSessionDataStore
import com.oblelin.datafleepos.MainActivity

suspend fun saveSessionKey(activity: MainActivity, sessionKey: String) {
    val dataStore = activity.sessionPreferences.context.getSessionDataStore()
    @Suppress("UNCHECKED_CAST")
    dataStore.edit(SetUppercaseAction(0, null, sessionKey) as suspend (MutablePreferences) -> Unit)
}

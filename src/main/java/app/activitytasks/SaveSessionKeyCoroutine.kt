/*
 * Stores the given session key in the session data store by running SetUppercaseAction inside
 * CompatUtils.runInTransaction; being suspend, it must be called from a coroutine.
 */
package app.activitytasks

import app.compat.CompatUtils
import app.license.SetUppercaseAction
import app.license.getSessionDataStore2
import com.oblelin.datafleepos.MainActivity

suspend fun saveSessionKey(activity: MainActivity, sessionKey: String) {
    val dataStore = getSessionDataStore2(activity.sessionPreferences.context)
    CompatUtils.runInTransaction(dataStore, SetUppercaseAction(0, null, sessionKey))
}

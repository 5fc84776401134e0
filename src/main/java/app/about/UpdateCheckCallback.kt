/*
 * A callback whose kind picks one of two unrelated jobs, casting receiver, extra and the incoming
 * value to what that job needs. Kind 0 handles a Play update lookup result for the About screen,
 * either starting Play's flexible flow or falling back to the fragment's own check. Any other kind
 * runs a lookup through a resolver and returns the original entry, a rebuilt result or null.
 */
package app.about

import com.oblelin.datafleepos.ui.about.AboutFragment
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavOptions
import androidx.navigation.Navigator

class UpdateCheckCallback(
    val kind: Int,
    val receiver: Any,
    val extra: Any
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        // If receiver, extra or value has the wrong type for the chosen kind, the casts fail with
        // ClassCastException.
        when (kind) {
            0 -> {
                val fragment = receiver as AboutFragment
                val appUpdateManager = extra as AppUpdateManager
                val info = value as AppUpdateInfo
                // Both conditions must hold. For example, an available update that permits only
                // the immediate type skips Play's flow and runs the fragment's own check.
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                    info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
                ) {
                    val result = runCatching {
                        // This launches Play's flexible update UI against the hosting activity,
                        // and anything it throws is caught here rather than reaching the Task's
                        // failure listener.
                        appUpdateManager.startUpdateFlowForResult(
                            info,
                            fragment.requireActivity(),
                            AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE),
                            2401
                        )
                    }
                    // Google Play flow could not start: fall back to the app's own update check
                    if (result.exceptionOrNull() != null) {
                        fragment.checkForUpdates()
                    }
                } else {
                    fragment.checkForUpdates()
                }
                // Kind 0 returns Unit because its caller in the Task success listener ignores the
                // result.
                return Unit
            }
            else -> {
                val resolver = receiver as Navigator<*>
                val options = extra as NavOptions
                val backStackEntry = value as NavBackStackEntry
                val entryState = backStackEntry.s
                val nodeId = backStackEntry.destination
                // A null id or a null lookup result both end in null.
                if (nodeId != null) {
                    val route = resolver.c(nodeId, entryState.a(), options)
                    if (route != null) {
                        // When the lookup returns the same id, the incoming entry is returned
                        // unchanged and nothing new is built.
                        if (route == nodeId) return backStackEntry
                        val matchedRoute = route
                        // Otherwise a new result is built from the matched route and the entry
                        // state.
                        return resolver.b().createBackStackEntry(matchedRoute, matchedRoute.addInDefaultArgs(entryState.a()))
                    }
                }
                return null
            }
        }
    }
}

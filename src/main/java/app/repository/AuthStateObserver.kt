/*
 * Listens for Firebase auth changes. When the user becomes null while the device is online, it
 * runs AuthSessionJob's one-shot logout check on the IO dispatcher.
 */
package app.repository

import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AuthStateObserver(
    val repository: AuthRepository
) : FirebaseAuth.AuthStateListener {
    override fun onAuthStateChanged(auth: FirebaseAuth) {
        if (auth.currentUser == null) {
            if (repository.networkMonitor.isOnline()) {
                // A new scope is created for each event and is not tied to any lifecycle.
                CoroutineScope(repository.dispatchers.io).launch {
                    AuthSessionJob(repository, 1).run()
                }
            }
        }
    }
}

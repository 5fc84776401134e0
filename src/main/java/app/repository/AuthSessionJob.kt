/*
 * Runs one of two session tasks chosen by mode. Mode 0 collects license preferences into a
 * UiEventCollector for as long as the flow emits. Any other mode reads them once and forces a
 * logout when an active local session exists.
 */
package app.repository

import app.checkout.UiEventCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

class AuthSessionJob(
    private val repository: AuthRepository,
    private val mode: Int
) {
    suspend fun run() {
        if (mode == 0) {
            repository.licensePreferences.collect(UiEventCollector(repository, 5))
        } else {
            val shop = repository.licensePreferences.first()
            // A missing shop or explore mode skips the logout.
            if (shop != null && !shop.isExploreMode()) {
                repository.logger.logWarning("AuthRepository", "Firebase auth user became null while online and local session was active. Forcing logout.", null)
                withContext(repository.dispatchers.io) {
                    LogoutAction(false, repository).invoke(this)
                }
            }
        }
    }
}

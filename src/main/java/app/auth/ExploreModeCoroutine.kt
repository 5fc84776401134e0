/*
 * Runs demo-store work off the main thread via Dispatchers.IO; startDemoStore swallows every
 * failure, while loadExploreMode writes success or failure into the login UI state.
 */
package app.auth

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Activates the demo store on the IO dispatcher; any failure is ignored.
 */
suspend fun AuthViewModel.startDemoStore() {
    runCatching {
        withContext(Dispatchers.IO) { demoStoreManager.createDemoStore() }
    }
}

/**
 * Loads the demo store for explore mode on the IO dispatcher and reports the outcome in the UI state.
 */
suspend fun AuthViewModel.loadExploreMode() {
    val state = uiState
    val result = runCatching {
        withContext(Dispatchers.IO) { demoStoreManager.createDemoStore() }
    }
    if (result.isSuccess)
        state.value = state.value.copy(loading = false, loginSucceeded = true, routeToWizard = false)
    // On failure, the other state fields are kept, loading is set to false, and a fixed message is
    // used when the exception has none.
    result.exceptionOrNull()?.let {
        state.value = state.value.copy(loading = false, errorMessage = it.message ?: "Failed to start explore mode.")
    }
}

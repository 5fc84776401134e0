/*
 * Checks an emailed verification code and chooses where the user goes next. On success it runs
 * best-effort syncs, reads refreshed settings and the product count, and clears the stored
 * unverified credentials. On failure it chooses which dialog shows the error.
 */
package app.auth

import app.auth2.StoreSetupIncompleteException

suspend fun AuthViewModel.completeVerification(email: String, password: String, code: String) {
    // Loading is shown before the suspending repository call; clearing errorMessage removes an
    // error left from an earlier attempt.
    uiState.value = uiState.value.copy(
        loading = true,
        loadingMessage = "Verifying code…",
        errorMessage = null
    )
    // Example: flag unset with 3 products gives hasAccess true, saves the flag and routes past the
    // wizard; flag unset with 0 products sets routeToWizard. The settings and product reads are
    // not wrapped, so their exceptions leave this function.
    authRepository.verifyEmail(email, password, code).fold(
        onSuccess = {
            // Best-effort sync; failures are ignored.
            runCatching { syncManager.syncAll() }
            runCatching { syncManager.syncPending() }
            runCatching { settingsRepository.syncPendingOrgSettings() }

            val settings = settingsRepository.refreshSettings()
            val products = productRepository.countProducts()

            // Setup is complete if explicitly flagged OR if products already exist.
            val hasAccess = settings.hasCompletedSetup || products > 0
            if (hasAccess && !settings.hasCompletedSetup) {
                // Products exist but the flag is unset — fix it locally.
                settingsRepository.saveSettings(settings.copy(hasCompletedSetup = true))
            }
            val needsSetup = !hasAccess

            uiState.value = uiState.value.copy(
                loading = false,
                routeToWizard = needsSetup,
                showVerificationDialog = false,
                unverifiedEmail = null,
                unverifiedPassword = null
            )
        },
        onFailure = { throwable ->
            // A verified e-mail whose store setup could not finish switches to the
            // setup-incomplete dialog; any other error, such as a wrong or expired code, keeps
            // the verification dialog open so the error is shown there.
            val isSetupIncomplete = throwable is StoreSetupIncompleteException
            uiState.value = uiState.value.copy(
                loading = false,
                errorMessage = throwable.message ?: "Invalid verification code or code has expired.",
                showVerificationDialog = !isSetupIncomplete,
                showSetupIncompleteDialog = isSetupIncomplete
            )
        }
    )
}

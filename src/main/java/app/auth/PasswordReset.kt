/*
 * The password reset of the sign-in screen: asks the auth repository to send the reset mail and
 * shows the outcome as a banner or an error.
 */
package app.auth

import app.auth2.FirebaseNotConfiguredException
import firebase.UnregisteredEmailException

/**
 * The reset always ends with a new LoginUiState that carries only a banner or an error message, so
 * the loading flag and progress text set first fall back to that class's defaults.
 */
suspend fun AuthViewModel.sendPasswordReset(email: String) {
    uiState.value = uiState.value.copy(loading = true, loadingMessage = "Sending reset link\u2026")
    val result = authRepository.sendPasswordResetEmail(email)
    val error = result.exceptionOrNull()
    val newState = if (error == null) {
        LoginUiState(bannerText = "Password reset email sent. Check your inbox.")
    } else {
        // Two known exception types get fixed wording. Any other error shows its own message or
        // the generic fallback.
        val message = when (error) {
            is FirebaseNotConfiguredException ->
                "Firebase is not configured yet. Password reset cannot be sent from this build."
            is UnregisteredEmailException -> "Enter the registered shop email address and try again."
            is IllegalStateException -> error.message ?: "Unable to send password reset email."
            else -> error.message ?: "Unable to send password reset email."
        }
        LoginUiState(errorMessage = message)
    }
    uiState.value = newState
}

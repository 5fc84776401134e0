/*
 * Immutable registration screen state; the view model replaces it with copies or fresh instances,
 * so each field defaults to an idle value.
 */
package app.auth

data class RegisterUiState(
    val loading: Boolean = false,
    val awaitingVerification: Boolean = false,
    val waitingForEmailLink: Boolean = false,
    val verificationComplete: Boolean = false,
    val verificationStatusMessage: String = "",
    val successMessage: String? = null,
    val errorMessage: String? = null,
    val emailCheckPassed: Boolean = false,
    val conflictDialog: ConflictDialogState? = null
)
